/*
 * Robolectric tests of the video player screen: whether it plays the saved file or the post's
 * link, and what its save and delete buttons do. The first two tests reach the player the way a
 * user does, through play(), after storing a post so that the main list has a first row to click.
 * The third builds the player from a hand-made intent, presses save, and waits for the background
 * save to fill in the post's image path.
 */
package com.dorvanex.intadownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvanex.intadownload.intadownload3_model.intadownload3_ItemSave;
import com.dorvanex.intadownload.intadownload3_ui.intadownload3_MainActivity;
import com.dorvanex.intadownload.intadownload3_ui.intadownload3_PlayVideoActivity;
import com.dorvanex.intadownload.pages.InstagramPages;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class PlayVideoTest extends AppTest {

    /** The player as the main list starts it for the first post. */
    private intadownload3_PlayVideoActivity play() {
        intadownload3_MainActivity main = Robolectric.buildActivity(intadownload3_MainActivity.class).setup().get();
        // Takes whatever the main screen started during setup off the queue, so that the next call
        // returns the intent from the row click.
        shadowOf(main).getNextStartedActivity();
        row((RecyclerView) main.findViewById(R.id.intadownload3_rcvImageSave), 0).itemView.findViewById(R.id.rltPlay).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails here if the click started some other screen, before the player is built from that
        // intent.
        assertEquals(intadownload3_PlayVideoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(intadownload3_PlayVideoActivity.class, intent).setup().get();
    }

    private static String videoUri(intadownload3_PlayVideoActivity player) {
        // Reads, through the VideoView's shadow, the URI the player handed to it; nothing is
        // decoded or played.
        return shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString();
    }

    @Test
    public void savedFilePlaysAndDeleteRemovesIt() throws Exception {
        // An empty file is enough, because only its existence is checked: with a path to an
        // existing file the player plays that path and hides save.
        File saved = new File(app.getFilesDir(), "v1.mp4");
        assertTrue(saved.createNewFile());
        store("v1", "http://127.0.0.1:9/v1.jpg", "http://127.0.0.1:9/v1.mp4", saved.getPath(), "2026/01/01 10:00:00");

        intadownload3_PlayVideoActivity player = play();
        assertEquals(saved.getPath(), videoUri(player));
        assertEquals(View.GONE, player.findViewById(R.id.imgSave).getVisibility());

        player.findViewById(R.id.imgDelete).performClick();
        assertFalse(saved.exists());
        // get(0) expects this broadcast to be the first one the app sent during the test.
        assertEquals("delete_video", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(player.isFinishing());
    }

    @Test
    public void withoutSavedFileTheLinkPlaysAndDeleteIsHidden() {
        // The saved path names no file, so the player falls back to the video link and offers save
        // instead of delete.
        store("v1", "http://127.0.0.1:9/v1.jpg", "http://127.0.0.1:9/v1.mp4", "/gone/v1.mp4", "2026/01/01 10:00:00");

        intadownload3_PlayVideoActivity player = play();

        assertEquals("http://127.0.0.1:9/v1.mp4", videoUri(player));
        assertEquals(View.GONE, player.findViewById(R.id.imgDelete).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.imgSave).getVisibility());
        // A positive height shows that the button was actually laid out, not only flagged VISIBLE.
        assertTrue(player.findViewById(R.id.imgSave).getHeight() > 0);
    }

    @Test
    public void playerSaveOfAnImagePostKeepsThePath() throws Exception {
        InstagramPages pages = InstagramPages.start();
        pages.add("p1", "alice", jpeg(4, 4, Color.RED), jpeg(8, 6, Color.BLUE), null);
        intadownload3_ItemSave post = store("p1", pages.address() + "/img/p1.jpg", "", "", "2026/01/01 10:00:00");
        // The video link and image path are empty, so the player gets an image post that has not
        // been saved yet.
        Intent intent = new Intent(app, intadownload3_PlayVideoActivity.class)
                .putExtra("id", "p1").putExtra("link_image", post.getLinkImage()).putExtra("link_video", "")
                .putExtra("path_image", "").putExtra("position", 0);
        intadownload3_PlayVideoActivity player = Robolectric.buildActivity(intadownload3_PlayVideoActivity.class, intent).setup().get();

        player.findViewById(R.id.imgSave).performClick();
        // Saving finishes in the background, so the test idles until the post's image path is no
        // longer empty.
        idleUntil(() -> !post.getPathImage().isEmpty());

        // The file is named after the post id plus ".jpg" and lands in the "Inta Save Pro" folder.
        assertTrue(post.getPathImage().endsWith("/Inta Save Pro/p1.jpg"));
        assertTrue(new File(post.getPathImage()).exists());
    }
}
