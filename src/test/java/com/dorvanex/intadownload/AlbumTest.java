/*
 * Runs Robolectric tests of the album screen, which shows files from the Inta Save Pro folder on
 * external storage on two ViewPager pages: images on page 0 and videos on page 1. Each test mounts
 * storage and creates that folder, writes small JPEG files into it, and only then builds the
 * activity, so the screen reads the files at setup. The helpers reach a page by its position and
 * that page's list by id. The tests check the empty messages, the slideshow fragment that an image
 * row opens along with its delete action, and the player activity that a video row opens with its
 * stored post.
 */
package com.dorvanex.intadownload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvanex.intadownload.intadownload3_ui.intadownload3_AlbumActivity;
import com.dorvanex.intadownload.intadownload3_ui.intadownload3_PlayVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

public class AlbumTest extends AppTest {
    private File folder;

    @Before
    public void mountStorage() {
        // Storage is marked mounted before the folder is made and before any activity is built in
        // the test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(Environment.getExternalStorageDirectory(), "Inta Save Pro");
        folder.mkdirs();
    }

    private void save(File folder, String name) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            // Content is always a JPEG, even for names ending in .mp4; in the video test a JPEG
            // written as v1.mp4 is still counted on the video page.
            out.write(jpeg(6, 6, Color.MAGENTA));
        }
    }

    private static View page(intadownload3_AlbumActivity album, int position) {
        // Relies on the ViewPager having created both pages as children, in position order, during
        // setup.
        return ((ViewPager) album.findViewById(R.id.intadownload3_viewPager)).getChildAt(position);
    }

    private static RecyclerView files(intadownload3_AlbumActivity album, int page) {
        return page(album, page).findViewById(R.id.rcvItemSave);
    }

    @Test
    public void emptyTabsSayNoImageAndNoVideo() {
        intadownload3_AlbumActivity album = Robolectric.buildActivity(intadownload3_AlbumActivity.class).setup().get();

        assertEquals("No Image", ((TextView) page(album, 0).findViewById(R.id.tvMes)).getText().toString());
        assertEquals("No Video", ((TextView) page(album, 1).findViewById(R.id.tvMes)).getText().toString());
    }

    @Test
    public void imageOpensTheSlideshowWhereDeleteRefreshesTheAlbum() throws Exception {
        save(folder, "a.jpg");
        save(folder, "b.jpg");
        intadownload3_AlbumActivity album = Robolectric.buildActivity(intadownload3_AlbumActivity.class).setup().get();
        assertEquals(2, files(album, 0).getAdapter().getItemCount());

        // Clicking the second row (index 1) opens the slideshow at that image, which is why the
        // counter reads "2 of 2".
        row(files(album, 0), 1).itemView.performClick();
        // The fragment is added through the main looper, so the test idles until it can be found
        // by its tag.
        idleUntil(() -> album.getFragmentManager().findFragmentByTag("slide show") != null);
        View slideshow = album.getFragmentManager().findFragmentByTag("slide show").getView();
        TextView count = slideshow.findViewById(R.id.lbl_count);
        assertEquals("2 of 2", count.getText().toString());

        slideshow.findViewById(R.id.imgDelete).performClick();
        // A condition that is already true still idles the main looper once, which lets the delete
        // and the refresh run.
        idleUntil(() -> true);

        // Both the open slideshow and the album beneath it are refreshed from the folder: the
        // counter drops to "1 of 1" and the image list loses a row.
        assertEquals("1 of 1", count.getText().toString());
        assertEquals(1, folder.list().length);
        assertEquals(1, files(album, 0).getAdapter().getItemCount());
    }

    @Test
    public void videoOpensThePlayerWithItsPost() throws Exception {
        save(folder, "v1.mp4");
        save(folder, "p1.jpg");
        // The post stored for v1 records the video file's path; the player's id and link_video
        // extras checked below come from this post.
        store("v1", "http://127.0.0.1:9/v1.jpg", "http://127.0.0.1:9/v1.mp4", new File(folder, "v1.mp4").getPath(), "2026/01/01 10:00:00");
        intadownload3_AlbumActivity album = Robolectric.buildActivity(intadownload3_AlbumActivity.class).setup().get();
        // p1.jpg lands on the image page and v1.mp4 on the video page.
        assertEquals(1, files(album, 0).getAdapter().getItemCount());
        assertEquals(1, files(album, 1).getAdapter().getItemCount());

        row(files(album, 1), 0).itemView.performClick();

        // Robolectric records the started intent instead of launching the player, so its target
        // and extras can be read back.
        Intent player = shadowOf(album).getNextStartedActivity();
        assertEquals(intadownload3_PlayVideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("v1", player.getStringExtra("id"));
        assertEquals("http://127.0.0.1:9/v1.mp4", player.getStringExtra("link_video"));
    }
}
