/*
 * Tests the main screen's launch path and its lifecycle around the stored list. On launch the
 * screen asks for both storage permissions with request code 123 and asks again while the system
 * says a rationale should be shown. After the answer it shows the first-use panel and opens the
 * guide, but only on the first launch. Other tests check that a destroyed screen no longer reacts
 * to the store, that stored posts replace the panel with the list after a restart, that a stored
 * flag starts the clipboard service, and that back shows the rate dialog until the user rates.
 */
package com.dorvanex.intadownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;

import com.dorvanex.intadownload.intadownload3_service.intadownload3_ClipBroadService;
import com.dorvanex.intadownload.intadownload3_tinydb.intadownload3_TinyDB;
import com.dorvanex.intadownload.intadownload3_ui.intadownload3_GuideActivity;
import com.dorvanex.intadownload.intadownload3_ui.intadownload3_MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class LaunchTest extends AppTest {

    private intadownload3_MainActivity launch() {
        return Robolectric.buildActivity(intadownload3_MainActivity.class).setup().get();
    }

    @Test
    public void launchAsksForStorageThenShowsFirstUsePanelAndGuideOnce() {
        // The base class grants both permissions, so they are denied here to make the launch ask
        // for them.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        intadownload3_MainActivity main = launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(123, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(asked.requestedPermissions));

        // Granting lets the activity carry on with its setup on the same screen.
        answerPermissions(main, PackageManager.PERMISSION_GRANTED);

        // With no posts stored, the first-use panel is shown and laid out with a real height, and
        // the list is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.intadownload3_layoutFirstUse).getVisibility());
        assertTrue(main.findViewById(R.id.intadownload3_layoutFirstUse).getHeight() > 0);
        assertEquals(View.GONE, main.findViewById(R.id.intadownload3_rcvImageSave).getVisibility());
        assertEquals(intadownload3_GuideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A second launch starts no guide, so whatever marks the guide as seen must outlive the
        // first activity.
        assertNull(shadowOf(launch()).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionIsAskedAgainUntilTheUserSaysNever() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric answers shouldShowRequestPermissionRationale from this setting; true
        // corresponds to a user who denied without choosing never to be asked again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        intadownload3_MainActivity main = launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();

        answerPermissions(main, PackageManager.PERMISSION_DENIED);

        // A denial while a rationale is due makes the activity request again, so the last request
        // is a new object.
        assertNotSame(asked, shadowOf(main).getLastRequestedPermission());
        // The new request appears once in the started list, because answerPermissions drained the
        // earlier one; nothing else was started, so the guide has not opened yet.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once no rationale is due, a denial is final: the activity stops asking and goes on to
        // the guide and the first-use panel, as it would after a grant.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        answerPermissions(main, PackageManager.PERMISSION_DENIED);
        assertEquals(intadownload3_GuideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.intadownload3_layoutFirstUse).getVisibility());
    }

    @Test
    public void closedMainScreenNoLongerFollowsTheList() {
        // The activity is destroyed before a post is stored, and its panel stays visible, so the
        // stored post is not reflected on a closed screen.
        intadownload3_MainActivity closed = Robolectric.buildActivity(intadownload3_MainActivity.class).setup().destroy().get();

        store("a1", "", "", "", "2026/01/01 10:00:00");

        assertEquals(View.VISIBLE, closed.findViewById(R.id.intadownload3_layoutFirstUse).getVisibility());
    }

    @Test
    public void storedPostShowsTheListAgainAfterARestart() throws Exception {
        store("a1", "", "", "", "2026/01/01 10:00:00");
        // Statics are reset so that the launch reads the post from the Realm file, as a new
        // process would.
        restartProcess();

        intadownload3_MainActivity main = launch();

        assertEquals(View.GONE, main.findViewById(R.id.intadownload3_layoutFirstUse).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.intadownload3_rcvImageSave).getVisibility());
        assertTrue(main.findViewById(R.id.intadownload3_rcvImageSave).getHeight() > 0);
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.intadownload3_rcvImageSave)).getAdapter().getItemCount());
    }

    @Test
    public void storedSwitchOnStartsTheServiceOnLaunch() {
        // is_service_on is read at launch, and a true value must start the clipboard service.
        new intadownload3_TinyDB(app).putBoolean("is_service_on", true);

        launch();

        assertEquals(intadownload3_ClipBroadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void backShowsTheRateDialogUntilRated() {
        intadownload3_MainActivity main = launch();
        // The guide start is drained, so the later check sees only the market intent.
        shadowOf(main).getNextStartedActivity();

        // The first back press shows the rate dialog instead of finishing the activity.
        main.onBackPressed();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        assertFalse(main.isFinishing());

        // Rating dismisses the dialog and opens the app's market page; after that, back finishes
        // the activity.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !rate.isShowing());
        assertEquals("market://details?id=com.dorvanex.intadownload", shadowOf(main).getNextStartedActivity().getDataString());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
