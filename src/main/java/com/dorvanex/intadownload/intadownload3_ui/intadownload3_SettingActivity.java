/*
 * Settings screen with a cover image, an hour-based greeting, a collapsing toolbar, rows for
 * guide, rating, album, clearing history and the policy page, plus a switch for the clipboard
 * service. onCreate sets the cover from the "path_image" extra before calling findViews, which
 * binds views, creates the rate dialog and TinyDB, registers listeners and adds a native ad. After
 * that it hooks the toolbar to the app bar offset, sets the switch from the service's static
 * instance, and sets the greeting. Each switch change is saved under "is_service_on" and starts or
 * stops the service.
 */
package com.dorvanex.intadownload.intadownload3_ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.myadmob.AdMob;
import com.dorvanex.intadownload.R;
import com.dorvanex.intadownload.intadownload3_realm.intadownload3_RealmController;
import com.dorvanex.intadownload.intadownload3_service.intadownload3_ClipBroadService;
import com.dorvanex.intadownload.intadownload3_tinydb.intadownload3_TinyDB;
import com.dorvanex.intadownload.intadownload3_view.intadownload3_BillabongTextView;

import company.librate.RateDialog;

import io.realm.Realm;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class intadownload3_SettingActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * One intent is used for both startService and stopService, so both calls address the same
     * service component.
     */
    private Intent intadownload3_intentService;
    private AppBarLayout intadownload3_appBarLayout;
    private ImageView intadownload3_imgCover;
    private ImageView intadownload3_imgTitle;
    private intadownload3_BillabongTextView intadownload3_tvHello;
    private LinearLayout intadownload3_lnlService;
    private LinearLayout intadownload3_lnlGuide;
    private LinearLayout intadownload3_lnlPolicy;
    private LinearLayout intadownload3_lnlRate;
    private LinearLayout intadownload3_lnlPAds;
    private LinearLayout intadownload3_lnlAlbum;
    private LinearLayout intadownload3_lnlClearHistory;
    private RelativeLayout rltToolbar;
    private Switch intadownload3_switchService;

    // TinyDB
    private intadownload3_TinyDB intadownload3_tinyDB;

    private Realm intadownload3_realm;
    private RateDialog intadownload3_fiveStarsDialog;

    private void findViews() {
        rltToolbar = findViewById(R.id.rltToolbar);
        // Created once here and reused each time the Rate row is clicked.
        intadownload3_fiveStarsDialog = new RateDialog(this, "", false);
        intadownload3_tinyDB = new intadownload3_TinyDB(this);
        intadownload3_lnlAlbum = findViewById(R.id.intadownload3_lnlAlbum);
        intadownload3_lnlGuide = findViewById(R.id.intadownload3_lnlGuide);
        intadownload3_lnlRate = findViewById(R.id.intadownload3_lnlRate);
        intadownload3_lnlService = findViewById(R.id.intadownload3_lnlService);
        intadownload3_lnlPolicy = findViewById(R.id.intadownload3_lnlPolicy);
        intadownload3_lnlPAds = findViewById(R.id.intadownload3_lnlPAds);
        intadownload3_switchService = findViewById(R.id.intadownload3_switchService);
        intadownload3_lnlClearHistory = findViewById(R.id.intadownload3_lnlClearHistory);
        intadownload3_imgTitle = findViewById(R.id.intadownload3_tvTitle);
        intadownload3_tvHello = findViewById(R.id.intadownload3_tvHello);
        intadownload3_appBarLayout = findViewById(R.id.intadownload3_main_appbar);
        intadownload3_realm = intadownload3_RealmController.with(this).getRealm();
        intadownload3_intentService = new Intent(intadownload3_SettingActivity.this, intadownload3_ClipBroadService.class);

        // Set listener
        intadownload3_lnlPolicy.setOnClickListener(this);
        intadownload3_lnlGuide.setOnClickListener(this);
        intadownload3_lnlRate.setOnClickListener(this);
        intadownload3_lnlService.setOnClickListener(this);
        intadownload3_lnlClearHistory.setOnClickListener(this);
        intadownload3_lnlAlbum.setOnClickListener(this);
        // Registered before onCreate sets the switch state, so that setChecked call runs
        // onCheckedChanged whenever it changes the state, which rewrites the saved flag.
        intadownload3_switchService.setOnCheckedChangeListener(this);

        // Init ads
        AdMob adMob = new AdMob.Builder().build();
        RelativeLayout nativeAdView = adMob.getNativeView();
        intadownload3_lnlPAds.addView(nativeAdView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intadownload3_activity_setting);
        intadownload3_imgCover = findViewById(R.id.intadownload3_imgCover);
        String pathImg = getIntent().getStringExtra("path_image");
        // An empty "path_image" leaves the cover unset; otherwise the file is decoded and shown as
        // a bitmap.
        if (!pathImg.equals("")) {
            Bitmap bitmap = BitmapFactory.decodeFile(pathImg);
            intadownload3_imgCover.setImageBitmap(bitmap);
        }
        findViews();

        // Set Layout Toolbar Follow Scroll
        intadownload3_appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Example: with a scroll range of 300, any offset of -270 or beyond shows the
                // title and toolbar background. Smaller offsets leave the toolbar transparent, so
                // the switch happens 30 pixels before the bar fully collapses.
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() - 30) {
                    intadownload3_imgTitle.setVisibility(View.VISIBLE);
                    rltToolbar.setBackgroundResource(R.drawable.bg_toolbar);
                } else {
                    intadownload3_imgTitle.setVisibility(View.GONE);
                    rltToolbar.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        // The service's static instance field being non-null is taken to mean the service is
        // running.
        if (intadownload3_ClipBroadService.intadownload3ClipBroadService == null) {
            intadownload3_switchService.setChecked(false);
        } else {
            intadownload3_switchService.setChecked(true);
        }
        setHello();
    }

    private void setHello() {
        Calendar calendar = Calendar.getInstance();
        // "HH" gives the 24-hour hour. Example: 17 gives afternoon, 22 and 4 both give night. The
        // last condition covers 22–23 and 0–4, so every hour from 0 to 23 sets a greeting.
        DateFormat sdf = new SimpleDateFormat("HH");
        String time = sdf.format(calendar.getTime());
        int gio = Integer.parseInt(time);
        if (gio >= 5 && gio < 12)
            intadownload3_tvHello.setText(R.string.good_morning);

        else if (gio >= 12 && gio < 18)
            intadownload3_tvHello.setText(R.string.good_afternoon);

        else if (gio >= 18 && gio < 22)
            intadownload3_tvHello.setText(R.string.good_evening);

        else if (gio >= 22 || gio < 5)
            intadownload3_tvHello.setText(R.string.have_a_good_night);
    }

    @Override
    public void onClick(View v) {
        if (v == intadownload3_lnlGuide) {
            Intent intent = new Intent(this, intadownload3_GuideActivity.class);
            startActivity(intent);
        } else if (v == intadownload3_lnlRate) {
            intadownload3_fiveStarsDialog.show();
        } else if (v == intadownload3_lnlService) {
            // No action on the row itself; the switch toggles the service
        } else if (v == intadownload3_lnlClearHistory) {
            // A full-screen ad is requested, then every stored item is cleared through the Realm
            // controller before the toast.
            AdMob adMob = new AdMob.Builder().build();
            adMob.showAdsFull(3);
            intadownload3_RealmController.getInstance().clearAll();
            Toast.makeText(this, R.string.done, Toast.LENGTH_SHORT).show();
        } else if (v == intadownload3_lnlAlbum) {
            Intent intent = new Intent(this, intadownload3_AlbumActivity.class);
            startActivity(intent);
        } else if (v == intadownload3_lnlPolicy) {
            AdMob adMob = new AdMob.Builder().build();
            adMob.showAdsFull(3);
            // The policy page opens in whatever app handles ACTION_VIEW for the URL string
            // resource.
            Uri uri = Uri.parse(getString(R.string.url_policy));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saved on every change, before the service is started or stopped.
        intadownload3_tinyDB.putBoolean("is_service_on", isChecked);
        if (isChecked) {
            // Start is skipped when an instance already exists; unchecking always calls
            // stopService.
            if (intadownload3_ClipBroadService.intadownload3ClipBroadService == null) {
                startService(intadownload3_intentService);
            }
        } else {
            stopService(intadownload3_intentService);
        }
    }
}
