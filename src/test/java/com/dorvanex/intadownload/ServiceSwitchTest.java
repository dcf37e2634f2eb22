/*
 * Checks that the service switch on each of three screens (the main first-use panel, settings and
 * the first guide page) starts intadownload3_ClipBroadService and stores is_service_on as true on
 * the first click, then stops it and stores false on the second. It also checks that settings and
 * main show the switch checked when the service is already running when they open.
 */
package com.dorvanex.intadownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Switch;

import androidx.viewpager.widget.ViewPager;

import com.dorvanex.intadownload.intadownload3_service.intadownload3_ClipBroadService;
import com.dorvanex.intadownload.intadownload3_tinydb.intadownload3_TinyDB;
import com.dorvanex.intadownload.intadownload3_ui.intadownload3_GuideActivity;
import com.dorvanex.intadownload.intadownload3_ui.intadownload3_MainActivity;
import com.dorvanex.intadownload.intadownload3_ui.intadownload3_SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ServiceSwitchTest extends AppTest {

    /**
     * Builds settings directly, with an empty path_image extra instead of the intent the main
     * screen would pass.
     */
    private intadownload3_SettingActivity settings() {
        return Robolectric.buildActivity(intadownload3_SettingActivity.class, new Intent().putExtra("path_image", "")).setup().get();
    }

    /**
     * Expects the switch to start off. The next-started and next-stopped calls take from queues on
     * the app's shadow, so each screen's check sees its own start and stop as long as nothing else
     * queues a service.
     */
    private void assertSwitchDrivesTheService(Switch serviceSwitch) {
        serviceSwitch.performClick();
        assertEquals(intadownload3_ClipBroadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A fresh TinyDB reads the value that was stored, not an object the screen holds.
        assertTrue(new intadownload3_TinyDB(app).getBoolean("is_service_on"));

        serviceSwitch.performClick();
        assertEquals(intadownload3_ClipBroadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(new intadownload3_TinyDB(app).getBoolean("is_service_on"));
    }

    @Test
    public void switchesOnMainSettingsAndGuideStartAndStopTheService() {
        assertSwitchDrivesTheService(Robolectric.buildActivity(intadownload3_MainActivity.class).setup().get()
                .findViewById(R.id.intadownload3_switchServiceFirstUse));
        assertSwitchDrivesTheService(settings().findViewById(R.id.intadownload3_switchService));
        ViewPager guidePages = Robolectric.buildActivity(intadownload3_GuideActivity.class).setup().get()
                .findViewById(R.id.intadownload3_viewPager);
        // Child 0 is the first page the ViewPager laid out; its switch is the one tested.
        assertSwitchDrivesTheService(guidePages.getChildAt(0).findViewById(R.id.swGuide));
    }

    @Test
    public void screensShowTheRunningService() {
        // The service has to be running before the screens are built, because the switches are
        // read right after setup.
        Robolectric.buildService(intadownload3_ClipBroadService.class).create().startCommand(0, 1);

        assertTrue(((Switch) settings().findViewById(R.id.intadownload3_switchService)).isChecked());
        assertTrue(((Switch) Robolectric.buildActivity(intadownload3_MainActivity.class).setup().get()
                .findViewById(R.id.intadownload3_switchServiceFirstUse)).isChecked());
    }
}
