/*
 * Checks the guide screen: its ViewPager has six pages, the dot for the current page uses
 * ic_dot_current_page while the others use ic_dot, and the Got it button finishes the activity.
 */
package com.dorvanex.intadownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.viewpager.widget.ViewPager;

import com.dorvanex.intadownload.intadownload3_ui.intadownload3_GuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuideTest extends AppTest {

    private static int dot(intadownload3_GuideActivity guide, int id) {
        // Reads which drawable resource the dot's background was created from, so the test
        // compares resource ids rather than pixels.
        return shadowOf(guide.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void sixPagesMarkTheirDotAndGotItCloses() {
        intadownload3_GuideActivity guide = Robolectric.buildActivity(intadownload3_GuideActivity.class).setup().get();
        ViewPager pages = guide.findViewById(R.id.intadownload3_viewPager);
        assertEquals(6, pages.getAdapter().getCount());
        assertEquals(R.drawable.ic_dot_current_page, dot(guide, R.id.intadownload3_page0));

        // Jumping straight to the last page without animation must still move the highlight from
        // page0 to page5.
        pages.setCurrentItem(5, false);

        assertEquals(R.drawable.ic_dot_current_page, dot(guide, R.id.intadownload3_page5));
        assertEquals(R.drawable.ic_dot, dot(guide, R.id.intadownload3_page0));
        guide.findViewById(R.id.intadownload3_btnGotit).performClick();
        assertTrue(guide.isFinishing());
    }
}
