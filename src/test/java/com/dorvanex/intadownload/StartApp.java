/*
 * Launches the app the way a launcher would, under Robolectric. It asks the package manager for
 * the package's launcher activities and loads the first one's class by name. It builds that class
 * with the launcher intent, grants the permission request if one was started, and prints whether
 * the first-use panel and the saved list are visible and how many posts the list holds.
 */
package com.dorvanex.intadownload;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start: launches the manifest's launcher activity and prints what the first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) throws IndexOutOfBoundsException if the manifest declares no launcher activity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends android.app.Activity> activityClass =
                Class.forName(info.activityInfo.name).asSubclass(android.app.Activity.class);
        System.out.println("Launching " + activityClass.getName() + " through " + RuntimeEnvironment.getApplication().getClass().getName());

        android.app.Activity main = Robolectric.buildActivity(activityClass, launcher).setup().get();
        // Peek leaves the request on the queue; an activity started for a result during setup is
        // taken as the permission request.
        if (shadowOf(main).peekNextStartedActivityForResult() != null) {
            System.out.println("The app asks for the storage permissions: granted");
            AppTest.answerPermissions(main, PackageManager.PERMISSION_GRANTED);
        }
        View panel = main.findViewById(R.id.intadownload3_layoutFirstUse);
        RecyclerView list = main.findViewById(R.id.intadownload3_rcvImageSave);
        System.out.println("First-use panel: " + (panel.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        System.out.println("Saved list: " + (list.getVisibility() == View.VISIBLE ? "visible" : "hidden")
                + ", " + list.getAdapter().getItemCount() + " posts");
    }
}
