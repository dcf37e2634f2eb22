/*
 * Robolectric tests of the settings screen: the cover shows a saved image post's picture, the
 * greeting follows the local hour, each row clears history or opens its screen or dialog, and the
 * title appears only while the app bar is collapsed. openSettings reaches the screen the way a
 * user does, from the main screen's setting button, so the screen gets the extras the main screen
 * puts in.
 */
package com.dorvanex.intadownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanex.intadownload.intadownload3_ui.intadownload3_AlbumActivity;
import com.dorvanex.intadownload.intadownload3_ui.intadownload3_GuideActivity;
import com.dorvanex.intadownload.intadownload3_ui.intadownload3_MainActivity;
import com.dorvanex.intadownload.intadownload3_ui.intadownload3_SettingActivity;
import com.google.android.material.appbar.AppBarLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

public class SettingsTest extends AppTest {

    /** Settings as the main screen's setting button starts it. */
    private intadownload3_SettingActivity openSettings() {
        intadownload3_MainActivity main = Robolectric.buildActivity(intadownload3_MainActivity.class).setup().get();
        // Takes what the main screen started during setup off the queue, so the next call returns
        // the intent from the setting click.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.intadownload3_imgSetting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(intadownload3_SettingActivity.class, intent).setup().get();
    }

    @Test
    public void coverShowsTheFirstSavedImage() throws Exception {
        File image = new File(app.getFilesDir(), "p1.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(jpeg(7, 5, Color.BLUE));
        }
        File video = new File(app.getFilesDir(), "v1.mp4");
        assertTrue(video.createNewFile());
        store("p1", "http://127.0.0.1:9/p1.jpg", "", image.getPath(), "2026/01/01 10:00:00");
        // The video post is dated one day later and its file is empty, so only the image post's
        // file can decode to a picture.
        store("v1", "http://127.0.0.1:9/v1.jpg", "http://127.0.0.1:9/v1.mp4", video.getPath(), "2026/01/02 10:00:00");

        ImageView cover = openSettings().findViewById(R.id.intadownload3_imgCover);

        // Width 7 matches only the JPEG written for p1, proving the cover came from the image
        // post's file.
        assertEquals(7, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void greetingFitsTheHour() {
        TimeZone zone = TimeZone.getDefault();
        // Each hour is paired with the greeting at the same index; 4 and 22 both expect the night
        // greeting.
        int[] hours = {4, 5, 12, 18, 22};
        String[] greetings = {"Have a good night", "Good morning", "Good afternoon", "Good evening", "Have a good night"};
        try {
            for (int i = 0; i < hours.length; i++) {
                int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
                // Java's % can be negative, so 24 is added before taking it again. For example,
                // wanting hour 4 at UTC hour 10: (4 - 10) % 24 = -6, then (-6 + 24) % 24 = 18, and
                // since 18 > 12 the zone is GMT-6, where it is 4 o'clock.
                int offset = ((hours[i] - utcHour) % 24 + 24) % 24;
                TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
                TextView hello = Robolectric.buildActivity(intadownload3_SettingActivity.class,
                        new Intent().putExtra("path_image", "")).setup().get().findViewById(R.id.intadownload3_tvHello);
                assertEquals(greetings[i], hello.getText().toString());
            }
        } finally {
            // Restores the default zone even after a failed assertion, so later tests don't run in
            // a shifted zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void rowsClearHistoryAndOpenTheirScreens() {
        // One stored post gives clear history something to remove.
        store("p1", "http://127.0.0.1:9/p1.jpg", "", "", "2026/01/01 10:00:00");
        intadownload3_SettingActivity settings = openSettings();

        settings.findViewById(R.id.intadownload3_lnlClearHistory).performClick();
        assertEquals(0, posts().size());
        // The toast confirms the clear; posts() shows the store itself is empty.
        assertEquals("Done", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.intadownload3_lnlAlbum).performClick();
        // Each click's intent is taken off the queue in turn, so every check sees the screen that
        // its own row started.
        assertEquals(intadownload3_AlbumActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.intadownload3_lnlGuide).performClick();
        assertEquals(intadownload3_GuideActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.intadownload3_lnlPolicy).performClick();
        Intent policy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // The policy row opens the url_policy string as the data of a view intent.
        assertEquals(settings.getString(R.string.url_policy), policy.getDataString());
        settings.findViewById(R.id.intadownload3_lnlRate).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void titleShowsWhenTheBarCollapses() {
        intadownload3_SettingActivity settings = openSettings();
        AppBarLayout bar = settings.findViewById(R.id.intadownload3_main_appbar);

        // The second false skips the animation, so the bar is collapsed at once. idleUntil then
        // runs before the checks so that the title reflects the change.
        bar.setExpanded(false, false);
        idleUntil(() -> true);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.intadownload3_tvTitle).getVisibility());
        // A positive height shows that the title was laid out, not only flagged VISIBLE.
        assertTrue(settings.findViewById(R.id.intadownload3_tvTitle).getHeight() > 0);

        bar.setExpanded(true, false);
        idleUntil(() -> true);
        assertEquals(View.GONE, settings.findViewById(R.id.intadownload3_tvTitle).getVisibility());
    }
}
