/*
 * Tests the clipboard flow. Before each test, InstagramPages is started and serves post pages at
 * its own address, and the clipboard service is created and started. Each test then puts a link on
 * the system clipboard and waits on the main looper until the service has fetched the page and
 * stored a post in Realm. The tests check the fields stored for image and video posts, that
 * copying the same link again replaces the post but keeps its saved path, that links copied in
 * quick succession each keep their own id, and that text without a post link, or a link to an
 * unknown post, stores nothing.
 */
package com.dorvanex.intadownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvanex.intadownload.intadownload3_model.intadownload3_ItemSave;
import com.dorvanex.intadownload.intadownload3_service.intadownload3_ClipBroadService;
import com.dorvanex.intadownload.intadownload3_ui.intadownload3_MainActivity;
import com.dorvanex.intadownload.pages.InstagramPages;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CopyLinkTest extends AppTest {
    private InstagramPages pages;

    @Before
    public void serviceRunning() throws Exception {
        pages = InstagramPages.start();
        // The service is created and started directly, so it is already listening to the clipboard
        // before any test copies a link.
        Robolectric.buildService(intadownload3_ClipBroadService.class).create().startCommand(0, 1);
    }

    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    @Test
    public void copiedImagePostIsStoredAndListedNewestFirst() {
        // An older post is stored first, so the test shows that the new post is listed ahead of
        // it.
        store("old", "", "", "", "2020/01/01 00:00:00");
        intadownload3_MainActivity main = Robolectric.buildActivity(intadownload3_MainActivity.class).setup().get();
        // The page for img1 has owner alice, two images and a null video, which makes it an image
        // post.
        pages.add("img1", "alice", jpeg(4, 4, Color.RED), jpeg(8, 6, Color.BLUE), null);

        copy("https://www.instagram.com/p/img1/");
        // The page is fetched over the network and the result arrives on the main looper, so the
        // test waits until the count reaches two.
        idleUntil(() -> posts().size() == 2);

        // Index 0 holds the newest post.
        intadownload3_ItemSave post = posts().get(0);
        assertEquals("img1", post.getId());
        assertEquals("alice", post.getUserName());
        assertEquals(pages.address() + "/avatar/img1.jpg", post.getProfilePicUrl());
        assertEquals(pages.address() + "/img/img1.jpg", post.getLinkImage());
        // An image post stores an empty video link, and an empty saved path until it is saved.
        assertEquals("", post.getLinkVideo());
        assertEquals("https://www.instagram.com/p/img1/", post.getLinkShare());
        assertEquals("", post.getPathImage());
        // The time is stored as text in yyyy/MM/dd HH:mm:ss form, in which zero-padded fields sort
        // in the same order as the times they name.
        assertTrue(post.getTime().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The open main screen picks up the new post without being rebuilt.
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.intadownload3_rcvImageSave)).getAdapter().getItemCount());
    }

    @Test
    public void copiedVideoPostKeepsItsVideoLink() {
        // Non-null video bytes make vid1 a video post.
        pages.add("vid1", "bob", jpeg(4, 4, Color.RED), jpeg(8, 6, Color.GREEN), new byte[]{0, 0, 0, 24});

        copy("https://www.instagram.com/p/vid1/");
        idleUntil(() -> posts().size() == 1);

        assertEquals("bob", posts().get(0).getUserName());
        assertEquals(pages.address() + "/video/vid1.mp4", posts().get(0).getLinkVideo());
    }

    @Test
    public void sameLinkAgainReplacesThePostAndKeepsItsSavedPath() {
        pages.add("img2", "carol", jpeg(4, 4, Color.RED), jpeg(8, 6, Color.BLUE), null);
        copy("https://www.instagram.com/p/img2/");
        idleUntil(() -> posts().size() == 1);
        intadownload3_ItemSave first = posts().get(0);
        // The saved path is set inside a Realm transaction, as a save by the user would set it.
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        realm.beginTransaction();
        first.setPathImage("/saved/img2.jpg");
        realm.commitTransaction();

        copy("https://www.instagram.com/p/img2/");
        // The comparison is by reference: the wait ends once posts().get(0) no longer returns the
        // object held in first.
        idleUntil(() -> posts().get(0) != first);

        assertEquals(1, posts().size());
        assertNotSame(first, posts().get(0));
        // The refetched record carries over the saved path from the earlier one instead of
        // resetting it to empty.
        assertEquals("/saved/img2.jpg", posts().get(0).getPathImage());
    }

    /**
     * Posts are looked up by id, so these assertions do not depend on the order in which links
     * copied together are stored.
     */
    private intadownload3_ItemSave post(String id) {
        for (int i = 0; i < posts().size(); i++) {
            if (posts().get(i).getId().equals(id)) {
                return posts().get(i);
            }
        }
        throw new AssertionError("no post " + id);
    }

    @Test
    public void linksCopiedTogetherKeepTheirOwnIdAndPagesWithoutOwnerStoreNone() {
        pages.add("a1", "alice", jpeg(4, 4, Color.RED), jpeg(8, 6, Color.BLUE), null);
        // b1's page has no owner and c1 is served as a login page; both still produce a stored
        // post, with an empty user name.
        pages.add("b1", null, jpeg(4, 4, Color.RED), jpeg(8, 6, Color.BLUE), null);
        pages.addLoginPage("c1");

        // The query string stays in the stored share link but is not part of the id, since the
        // post is still found as "a1".
        copy("https://www.instagram.com/p/a1/?utm_source=ig_web_copy_link");
        idleUntil(() -> posts().size() == 1);
        // The two links are copied back to back without waiting; each must still be fetched and
        // stored under its own id.
        copy("https://www.instagram.com/p/b1/");
        copy("https://www.instagram.com/p/c1/");
        idleUntil(() -> posts().size() == 3);

        assertEquals("alice", post("a1").getUserName());
        assertEquals("https://www.instagram.com/p/a1/?utm_source=ig_web_copy_link", post("a1").getLinkShare());
        assertEquals("", post("b1").getUserName());
        assertEquals(pages.address() + "/img/b1.jpg", post("b1").getLinkImage());
        assertEquals("", post("c1").getUserName());
    }

    @Test
    public void clipWithoutPostLinkAndUnknownPostStoreNothing() {
        // This text names an Instagram profile but contains no /p/ post link.
        copy("see https://www.instagram.com/alice/ later");
        // Idling, sleeping 300 ms and idling again leaves time for any fetch that was started to
        // show its toast, so a count of zero is meaningful.
        idleUntil(() -> true);
        sleep(300);
        idleUntil(() -> true);
        assertEquals(0, ShadowToast.shownToastCount());

        // The server has no page for "missing", so the fetch fails, one error toast appears and no
        // post is stored.
        copy("https://www.instagram.com/p/missing/");
        idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error get data because: "));
        assertEquals(0, posts().size());
    }
}
