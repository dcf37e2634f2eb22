/*
 * Sets up every Robolectric test: before each one it takes the application, clears static
 * singletons so the Realm store is reopened from its file, grants both storage permissions and
 * builds the ad helper. Subclasses call its helpers to store posts in Realm and read them back, to
 * make small JPEG bytes, to pump the main looper until a condition holds, to answer the system
 * permission request, and to lay out a RecyclerView so that a row can be reached.
 */
package com.dorvanex.intadownload;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvanex.intadownload.intadownload3_model.intadownload3_ItemSave;
import com.dorvanex.intadownload.intadownload3_realm.intadownload3_RealmController;
import com.dorvanex.intadownload.intadownload3_service.intadownload3_ClipBroadService;
import com.myadmob.AdMob;

import io.realm.Realm;
import io.realm.RealmResults;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** What every test starts from: a fresh process with the storage permissions granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The statics are cleared before permissions are granted and before any screen is built,
        // so the first use of the controller in a test opens the store again.
        restartProcess();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        new AdMob.Builder(app).build();
    }

    /** Clears what a process holds in statics: the next screen reads the store from its file. */
    protected static void restartProcess() throws Exception {
        setStatic(intadownload3_RealmController.class, "instance", null);
        setStatic(Realm.class, "defaultInstance", null);
        setStatic(intadownload3_ClipBroadService.class, "intadownload3ClipBroadService", null);
    }

    private static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        // The fields are private, so they are reached by reflection; a wrong field name fails
        // setup with NoSuchFieldException.
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected RealmResults<intadownload3_ItemSave> posts() {
        return intadownload3_RealmController.with(app).getAllItemSave();
    }

    protected intadownload3_ItemSave store(String id, String linkImage, String linkVideo, String pathImage, String time) {
        // The write happens in one transaction on the controller's Realm; copyToRealm returns the
        // managed copy, so changes the app makes to the post later show on the returned object.
        Realm realm = intadownload3_RealmController.with(app).getRealm();
        realm.beginTransaction();
        intadownload3_ItemSave post = realm.copyToRealm(new intadownload3_ItemSave(id, "http://127.0.0.1:9/avatar.jpg",
                "user_" + id, "https://www.instagram.com/p/" + id + "/", linkImage, linkVideo, pathImage, time));
        realm.commitTransaction();
        return post;
    }

    /**
     * Produces a real JPEG of one flat colour, for example jpeg(4, 4, Color.RED) for a 4x4 red
     * image, which tests serve as page images or write as files.
     */
    protected static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Runs the main looper until the condition holds, as Volley, Glide and broadcasts deliver there. */
    protected static void idleUntil(BooleanSupplier condition) {
        // The loop runs at most 500 rounds with 20 ms sleeps, so about ten seconds pass before
        // "timed out"; the sleep gives work on other threads time to post its result.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        throw new AssertionError("timed out");
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt ends the test as a failure instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    /** Answers the app's permission request as the user would; the system then calls back the activity. */
    protected static void answerPermissions(Activity activity, int result) {
        // Robolectric turns requestPermissions into a start-for-result of an intent that carries
        // the permission names. The same start also appears in the plain started list, so it is
        // drained here; later getNextStartedActivity checks then see only later starts.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Every requested permission gets the same answer.
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // Only a grant changes the application's permission state, so a later checkSelfPermission
        // agrees with the answer given.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        // Delivering this result to the activity is what leads to its onRequestPermissionsResult
        // call.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** The row view of a laid-out list. */
    protected static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Measuring and laying out at a fixed 1080x1920 makes the list bind its visible rows;
        // without a layout, findViewHolderForAdapterPosition has no holder to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }
}
