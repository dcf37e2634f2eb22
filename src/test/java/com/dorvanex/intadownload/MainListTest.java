/*
 * Tests the actions on a row of the main screen's list. Saving an image post writes a JPEG into
 * the save folder. Saving a video post queues a download with the system DownloadManager and
 * records the downloaded path when the completion broadcast arrives. Sharing sends a link or an
 * image, and the row menu either deletes the post or opens Instagram. The main activity is built
 * by the first row click, after the test has stored its posts. Two shadows supply the system's
 * side of downloads: the file name that a finished download reports, and a destination folder made
 * under external storage.
 */
package com.dorvanex.intadownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvanex.intadownload.intadownload3_model.intadownload3_ItemSave;
import com.dorvanex.intadownload.intadownload3_realm.intadownload3_RealmController;
import com.dorvanex.intadownload.intadownload3_ui.intadownload3_MainActivity;
import com.dorvanex.intadownload.pages.InstagramPages;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;

public class MainListTest extends AppTest {
    private InstagramPages pages;
    private intadownload3_MainActivity main;

    @Before
    public void servePages() throws Exception {
        pages = InstagramPages.start();
        // Page p1 is served in every test, with owner alice and no video.
        pages.add("p1", "alice", jpeg(4, 4, Color.RED), jpeg(8, 6, Color.BLUE), null);
    }

    private View clickInRow(int viewId) {
        // The activity is built on the first click only, so posts stored before it are already in
        // the list when the screen opens; the guide start is drained at once.
        if (main == null) {
            main = Robolectric.buildActivity(intadownload3_MainActivity.class).setup().get();
            shadowOf(main).getNextStartedActivity();
        }
        // The click always lands on row 0, which holds the newest post.
        View view = row((RecyclerView) main.findViewById(R.id.intadownload3_rcvImageSave), 0).itemView.findViewById(viewId);
        view.performClick();
        return view;
    }

    @Test
    public void savingAnImagePostWritesTheFileAndKeepsItsPath() {
        // store returns the managed Realm object, so the path that the app writes after saving
        // shows on post.
        intadownload3_ItemSave post = store("p1", pages.address() + "/img/p1.jpg", "", "", "2026/01/01 10:00:00");

        clickInRow(R.id.imgSave);
        // The image has to be fetched before it can be written, so the test waits for a non-empty
        // path.
        idleUntil(() -> !post.getPathImage().isEmpty());

        // The file is named after the post id and sits in the Inta Save Pro folder.
        assertTrue(post.getPathImage().endsWith("/Inta Save Pro/p1.jpg"));
        assertTrue(new File(post.getPathImage()).length() > 0);
    }

    /** The system's part: the download manager reports the file that it wrote. */
    @Implements(DownloadManager.class)
    public static class DownloadedFileShadow extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // Wraps the shadow's cursor so that a read of COLUMN_LOCAL_FILENAME returns the
            // decoded path of COLUMN_LOCAL_URI; every other column is read unchanged.
            return new CursorWrapper(super.query(query)) {
                @Override
                public String getString(int column) {
                    return column == getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)
                            ? Uri.parse(super.getString(getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath() : super.getString(column);
                }
            };
        }
    }

    /** Android's legacy external storage, which a target SDK 28 app has: the folder is made where the request names it. */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequestShadow extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // The directory type becomes a folder directly under external storage, so dirType and
            // subPath together must name Inta Save Pro/<id>.mp4 for the destination to match
            // saved().
            File folder = new File(Environment.getExternalStorageDirectory(), dirType);
            folder.mkdirs();
            setDestinationFromBase(folder, subPath);
            return request;
        }
    }

    /**
     * Gives the expected location of a saved file; for example, saved("v1.mp4") is <external
     * storage>/Inta Save Pro/v1.mp4.
     */
    private static String saved(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Inta Save Pro/" + name).getPath();
    }

    private void completeDownload(int status) {
        // The single-download tests require exactly one queued request before it is completed.
        assertEquals(1, ((ShadowDownloadManager) Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE))).getRequestCount());
        completeDownload(0, "v1", status);
    }

    /** The system's part for the n-th download asked for: it ends with the status given, or is removed (status 0). */
    private void completeDownload(int n, String id, int status) {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Row n of the cursor is the n-th download queued; in the overlapping test row 0 is v2,
        // because the newer post v2 is list row 0 and is clicked first.
        Cursor all = manager.query(new DownloadManager.Query());
        all.moveToFirst();
        for (int i = 0; i < n; i++) {
            all.moveToNext();
        }
        long download = all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = ((ShadowDownloadManager) Shadow.extract(manager)).getRequest(download);
        // Each request must fetch the post's video link and write to <id>.mp4 in the save folder.
        assertEquals(pages.address() + "/video/" + id + ".mp4", shadowOf(request).getUri().toString());
        assertEquals(saved(id + ".mp4"), shadowOf(request).getDestination().getPath());
        // Status 0 is not a DownloadManager status; here it means the download is removed, so the
        // app's later query finds no row for that id.
        if (status == 0) {
            manager.remove(download);
        } else {
            shadowOf(request).setStatus(status);
        }
        // The broadcast carries only the download id, which the app must map back to its post; the
        // overlapping test completes the downloads out of order to check that mapping.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download));
        // The looper is idled once so that the app's receiver runs before the assertions.
        idleUntil(() -> true);
    }

    @Test
    @Config(shadows = {DownloadedFileShadow.class, LegacyStorageRequestShadow.class})
    public void savingAVideoPostStoresTheDownloadedPath() {
        intadownload3_ItemSave post = store("v1", pages.address() + "/img/v1.jpg", pages.address() + "/video/v1.mp4", "", "2026/01/01 10:00:00");

        clickInRow(R.id.imgSave);
        completeDownload(DownloadManager.STATUS_SUCCESSFUL);

        // The local path of a successful download becomes the post's saved path, and a success
        // toast appears.
        assertEquals(saved("v1.mp4"), post.getPathImage());
        assertEquals("Download successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = {DownloadedFileShadow.class, LegacyStorageRequestShadow.class})
    public void overlappingVideoSavesEachKeepTheirOwnPath() {
        intadownload3_ItemSave v1 = store("v1", "", pages.address() + "/video/v1.mp4", "", "2026/01/01 10:00:00");
        intadownload3_ItemSave v2 = store("v2", "", pages.address() + "/video/v2.mp4", "", "2026/01/02 10:00:00");

        clickInRow(R.id.imgSave);
        // The second row's save is clicked on the screen already built, so both downloads are
        // pending at the same time.
        row((RecyclerView) main.findViewById(R.id.intadownload3_rcvImageSave), 1).itemView.findViewById(R.id.imgSave).performClick();
        // The downloads are completed in reverse order of their requests: v2 first, then v1.
        completeDownload(0, "v2", DownloadManager.STATUS_SUCCESSFUL);
        completeDownload(1, "v1", DownloadManager.STATUS_SUCCESSFUL);

        assertEquals(saved("v1.mp4"), v1.getPathImage());
        assertEquals(saved("v2.mp4"), v2.getPathImage());
    }

    @Test
    @Config(shadows = {DownloadedFileShadow.class, LegacyStorageRequestShadow.class})
    public void failedOrRemovedVideoDownloadStoresNothing() {
        intadownload3_ItemSave post = store("v1", pages.address() + "/img/v1.jpg", pages.address() + "/video/v1.mp4", "", "2026/01/01 10:00:00");

        clickInRow(R.id.imgSave);
        completeDownload(DownloadManager.STATUS_FAILED);

        // A failed status leaves the path empty and shows a failure toast.
        assertEquals("", post.getPathImage());
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());

        // The second attempt is download index 1, because the failed download stays listed, and it
        // is removed instead of completed.
        clickInRow(R.id.imgSave);
        completeDownload(1, "v1", 0);
        assertEquals("", post.getPathImage());
    }

    private Intent sharedIntent() {
        // Sharing goes through a chooser whose EXTRA_INTENT wraps the ACTION_SEND intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void sharingSendsTheVideoLinkOrTheImage() throws Exception {
        // A video post shares its video link as text.
        store("v1", "", pages.address() + "/video/v1.mp4", "", "2026/01/01 10:00:00");
        clickInRow(R.id.imgShare);
        assertEquals(pages.address() + "/video/v1.mp4", sharedIntent().getStringExtra(Intent.EXTRA_TEXT));

        // Clearing Realm between cases lets the next stored post take row 0.
        intadownload3_RealmController.getInstance().clearAll();
        File saved = new File(app.getFilesDir(), "saved.jpg");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            out.write(jpeg(5, 5, Color.GREEN));
        }
        // This post's image link is unreachable, yet it has a saved file, and an image stream is
        // shared at once without any wait.
        store("s1", "http://127.0.0.1:9/unreachable.jpg", "", saved.getPath(), "2026/01/01 10:00:00");
        clickInRow(R.id.imgShare);
        assertNotNull(sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM));

        intadownload3_RealmController.getInstance().clearAll();
        // With no saved path, the image is fetched from the page server first, so the chooser
        // starts only after the looper has delivered the image.
        store("p1", pages.address() + "/img/p1.jpg", "", "", "2026/01/01 10:00:00");
        clickInRow(R.id.imgShare);
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertNotNull(sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private void chooseInMenu(String title) {
        // Idling lets the popup menu's window be added before the test searches for it.
        idleUntil(() -> true);
        ShadowWindowManagerImpl windows = Shadow.extract(main.getWindowManager());
        // The menu is the most recently added window; walking down first children reaches its
        // ListView.
        View popup = windows.getViews().get(windows.getViews().size() - 1);
        while (!(popup instanceof ListView)) {
            popup = ((ViewGroup) popup).getChildAt(0);
        }
        ListView list = (ListView) popup;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by title text, so a title that is not in the menu clicks nothing.
            if (title.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void menuDeleteRemovesThePost() {
        store("p1", pages.address() + "/img/p1.jpg", "", "", "2026/01/01 10:00:00");

        clickInRow(R.id.imgMore);
        // Deleting the only post empties the list, which brings back the first-use panel.
        chooseInMenu("Delete");

        assertEquals(0, posts().size());
        idleUntil(() -> true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.intadownload3_layoutFirstUse).getVisibility());
        assertTrue(main.findViewById(R.id.intadownload3_layoutFirstUse).getHeight() > 0);
        assertEquals(View.GONE, main.findViewById(R.id.intadownload3_rcvImageSave).getVisibility());
    }

    @Test
    public void instagramOpensWhenInstalledElseToast() throws Exception {
        store("p1", pages.address() + "/img/p1.jpg", "", "", "2026/01/01 10:00:00");
        clickInRow(R.id.imgMore);
        // Without Instagram installed, the menu item, the Instagram icon and the open-Instagram
        // row each give the same toast and start nothing, hence three toasts.
        chooseInMenu("Open Instagram");
        main.findViewById(R.id.intadownload3_imgInsta).performClick();
        main.findViewById(R.id.intadownload3_lnlOpenInsta).performClick();
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Instagram is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Registers an activity with a launcher filter under com.instagram.android in the package
        // manager.
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(instagram);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(instagram, launcher);

        clickInRow(R.id.imgMore);
        chooseInMenu("Open Instagram");
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, post.getAction());
        assertEquals("com.instagram.android", post.getPackage());
        assertEquals("http://instagram.com/p/p1", post.getDataString());
        // Both the icon and the row start Instagram's launcher activity.
        main.findViewById(R.id.intadownload3_imgInsta).performClick();
        assertEquals(instagram, shadowOf(main).getNextStartedActivity().getComponent());
        main.findViewById(R.id.intadownload3_lnlOpenInsta).performClick();
        assertEquals(instagram, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void withoutNetworkSaveShareAndPlayOnlyShowAToast() {
        store("v1", pages.address() + "/img/v1.jpg", pages.address() + "/video/v1.mp4", "", "2026/01/01 10:00:00");
        // With a null active network, isConnected returns false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        clickInRow(R.id.imgSave);
        clickInRow(R.id.imgShare);
        clickInRow(R.id.rltPlay);

        // Each of the three actions shows the connection toast instead of acting: no activity
        // starts and no download is queued.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Check Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, ((ShadowDownloadManager) Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE))).getRequestCount());
    }
}
