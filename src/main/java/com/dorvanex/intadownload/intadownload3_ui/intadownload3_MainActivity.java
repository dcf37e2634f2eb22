/*
 * Main screen: it lists posts saved in a Realm database and lets the user save, share, play,
 * delete or open each one. onCreate binds the views. On API 23 and above it then asks for storage
 * permission, and setInsta runs only after the user grants it or refuses it for good. setInsta
 * gives the adapter the live results, starts the intadownload3_ClipBroadService service if the
 * stored flag asks for it, and registers a Realm change listener and a broadcast receiver. Row
 * actions arrive through the adapter's callback interface. Each write goes through a transaction
 * on the shared Realm, after which the change listener refreshes the list and the empty-state
 * layout. The switch, the stored "is_service_on" flag and the service's static instance are kept
 * in step with one another.
 */
package com.dorvanex.intadownload.intadownload3_ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.myadmob.AdMob;
import com.dorvanex.intadownload.R;
import com.dorvanex.intadownload.RequestPermissionHandler;
import com.dorvanex.intadownload.intadownload3_adapter.intadownload3_ItemSaveAdapter;
import com.dorvanex.intadownload.intadownload3_app.intadownload3_ConnectivityReceiver;
import com.dorvanex.intadownload.intadownload3_common.intadownload3_Common;
import com.dorvanex.intadownload.intadownload3_model.intadownload3_ItemSave;
import com.dorvanex.intadownload.intadownload3_realm.intadownload3_RealmController;
import com.dorvanex.intadownload.intadownload3_service.intadownload3_ClipBroadService;
import com.dorvanex.intadownload.intadownload3_tinydb.intadownload3_TinyDB;
import com.dorvanex.intadownload.intadownload3_utils.intadownload3_Downloader;
import com.dorvanex.intadownload.intadownload3_utils.intadownload3_MethodUtils;

import company.librate.RateDialog;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.File;

/**
 * The activity is itself the listener for view clicks, for the adapter's row actions and for the
 * service switch, so onClick tells its sources apart by comparing the view with the stored fields.
 */
public class intadownload3_MainActivity extends AppCompatActivity implements View.OnClickListener, intadownload3_ItemSaveAdapter.onClickListener, CompoundButton.OnCheckedChangeListener {

    private ImageView intadownload3_imgInsta;
    private ImageView intadownload3_imgSetting;
    private RecyclerView intadownload3_rcvItemSave;
    private Realm intadownload3_realm;
    /**
     * Live Realm results from the controller. The adapter, setFirstUse, the settings scan and the
     * video path receiver all read this one collection, so it reflects deletes and path writes
     * without being reloaded.
     */
    private RealmResults<intadownload3_ItemSave> intadownload3_listItemSave;
    private intadownload3_ItemSaveAdapter intadownload3_adapter;
    private LinearLayout intadownload3_lnlOpenInsta;
    /**
     * Kept in a field because a Realm listener is removed by reference, and onDestroy passes this
     * exact object back.
     */
    private RealmChangeListener<Realm> intadownload3_realmListener;
    private boolean intadownload3_isFirstUse;
    private Switch intadownload3_switchService;
    /**
     * Created in setInsta and reused by the switch handler, so starting and stopping name the same
     * service class.
     */
    private Intent intadownload3_intentService;
    private TextView intadownload3_tvGuide;
    private LinearLayout intadownload3_layoutFirstUse;
    private intadownload3_TinyDB intadownload3_tinyDB;
    private Typeface intadownload3_typeface;
    private boolean intadownload3_isServiceOn;
    private RequestPermissionHandler mRequestPermissionHandler;
    private RelativeLayout layoutAdsStart;
    /**
     * Built in findViews; onBackPressed consults it before letting the activity close.
     */
    private RateDialog intadownload3_fiveStarsDialog;


    private TextView intadownload3_tvTitle;

    /**
     * Runs first in onCreate because it creates the TinyDB instance and looks up every view that
     * setInsta, setFirstUse and onResume use. It also makes the activity the listener for the
     * settings icon, both open buttons, the guide text and the switch.
     */
    private void findViews() {
         intadownload3_fiveStarsDialog = new RateDialog(this, "", true);

        intadownload3_rcvItemSave = findViewById(R.id.intadownload3_rcvImageSave);
        intadownload3_rcvItemSave.setLayoutManager(new LinearLayoutManager(this));

        intadownload3_imgInsta = findViewById(R.id.intadownload3_imgInsta);
        intadownload3_imgSetting = findViewById(R.id.intadownload3_imgSetting);
        intadownload3_tinyDB = new intadownload3_TinyDB(this);

        intadownload3_imgSetting.setOnClickListener(this);

        intadownload3_imgInsta.setOnClickListener(this);
        intadownload3_lnlOpenInsta = findViewById(R.id.intadownload3_lnlOpenInsta);
        intadownload3_switchService = findViewById(R.id.intadownload3_switchServiceFirstUse);
        intadownload3_tvGuide = findViewById(R.id.intadownload3_tvGuide);
        intadownload3_layoutFirstUse = findViewById(R.id.intadownload3_layoutFirstUse);

        layoutAdsStart = findViewById(R.id.layoutAdsStart);

        intadownload3_lnlOpenInsta.setOnClickListener(this);
        intadownload3_switchService.setOnCheckedChangeListener(this);
        intadownload3_tvGuide.setOnClickListener(this);

        // Configures the ad library with app, banner, full-screen and native ids read from string
        // resources; the later builders in this class are built with no arguments.
        AdMob ads = new AdMob.Builder(this).setGoogleAppId(getString(R.string.google_admob_app_id))
                .setGoogleBannerId(getString(R.string.google_ads_banner_id))
                .setGoogleFullId(getString(R.string.google_ads_full_id))
                .setFacebookBannerId(getString(R.string.facebook_ads_banner_id))
                .setFacebookFullId(getString(R.string.facebook_ads_full_id))
                .setFacebookNativeId(getString(R.string.facebook_ads_native_id))
                .setAppNextBannerId(getString(R.string.app_next_ads_banner_id))
                .setAppNextFullId(getString(R.string.app_next_ads_full_id))
                .setAppNextNativeId(getString(R.string.app_next_ads_native_id))
                .build();

        // The native ad view fills layoutAdsStart in both directions.
        AdMob nativeAds = new AdMob.Builder().build();
        RelativeLayout nativeView = nativeAds.getNativeView();
        layoutAdsStart.addView(nativeView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intadownload3_activity_main);

        findViews();

        // Runtime permission requests exist from API 23 (M); below that, storage permissions are
        // granted at install, so the list is set up at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        } else setInsta();


    }

    /**
     * On denial, onFailed asks again while Android still shows the request. Once the user has
     * chosen not to be asked again, the list is shown without the permissions.
     */
    public void checkPermission() {
        // A new handler is made on each call because onFailed may call checkPermission again, and
        // onRequestPermissionsResult forwards results to whichever handler the field holds.
        mRequestPermissionHandler = new RequestPermissionHandler();
        mRequestPermissionHandler.requestPermission(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        }, 123, new RequestPermissionHandler.RequestPermissionListener() {
            @Override
            public void onSuccess() {
                setInsta();
            }

            @Override
            public void onFailed() {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    checkPermission();
                } else setInsta();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's result to the handler created in checkPermission, the same object
        // that was given the listener with onSuccess and onFailed.
        mRequestPermissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The adapter must be attached before update() is called on it. The Realm change listener
     * keeps the list and the empty-state layout in sync after any later write, such as a delete or
     * a saved path. The listener and the video path receiver are removed in onDestroy.
     */
    private void setInsta() {
        intadownload3_adapter = new intadownload3_ItemSaveAdapter(this, this);
        intadownload3_rcvItemSave.setAdapter(intadownload3_adapter);

        intadownload3_intentService = new Intent(this, intadownload3_ClipBroadService.class);

        // This reads the flag that onCheckedChanged writes. When the flag is set and the service's
        // static instance is null, the service is started here, so a stored "on" state brings the
        // service up when this screen opens.
        intadownload3_isServiceOn = intadownload3_tinyDB.getBoolean("is_service_on");

        if (intadownload3_isServiceOn) {

            if (intadownload3_ClipBroadService.intadownload3ClipBroadService == null) {
                Intent i = new Intent(this, intadownload3_ClipBroadService.class);
                startService(i);
            }
        }
        intadownload3_realm = intadownload3_RealmController.with(this).getRealm();
        intadownload3_listItemSave = intadownload3_RealmController.getInstance().getAllItemSave();

        // The adapter gets the results once here; the change listener later calls the no-argument
        // update() to redraw.
        intadownload3_adapter.update(intadownload3_listItemSave);

        // Sets the empty-state layout for the initial list before any change arrives.
        setFirstUse();


        // Fires after each committed write to this Realm, including those in clickDelete, save and
        // savePathVideo, and keeps the list and the empty-state layout current.
        intadownload3_realm.addChangeListener(intadownload3_realmListener = new RealmChangeListener<Realm>() {
            @Override
            public void onChange(Realm element) {
                intadownload3_adapter.update();

                setFirstUse();
            }
        });
        // Registered only after the Realm and the list exist, since onReceive writes through both.
        registerReceiver(savePathVideo, new IntentFilter("broadcast_save_path_video"));

        // The guide opens when the stored flag reads false. The flag is then set to true straight
        // away, so later launches skip the guide while the stored value stays.
        intadownload3_isFirstUse = intadownload3_tinyDB.getBoolean("is_first_use");

        if (!intadownload3_isFirstUse) {
            // first use app
            Intent intent = new Intent(this, intadownload3_GuideActivity.class);
            startActivity(intent);
            intadownload3_tinyDB.putBoolean("is_first_use",true);
        }

    }

    /**
     * Shows the first-use layout instead of the list when the results are empty. For example,
     * deleting the only item makes size() 0; the listener then calls this and the list is hidden.
     */
    private void setFirstUse() {
        if (intadownload3_listItemSave.size() == 0) {
            intadownload3_layoutFirstUse.setVisibility(View.VISIBLE);
            intadownload3_rcvItemSave.setVisibility(View.GONE);
        } else {
            intadownload3_layoutFirstUse.setVisibility(View.GONE);
            intadownload3_rcvItemSave.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resyncs the switch with whether the service's static instance exists.
     * CompoundButton.setChecked calls onCheckedChanged only when the state actually changes, so a
     * switch that flips here also rewrites "is_service_on" and starts or stops the service.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (intadownload3_ClipBroadService.intadownload3ClipBroadService == null) {
            intadownload3_switchService.setChecked(false);

        } else {
            intadownload3_switchService.setChecked(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Realm is the controller's, shared with the service and the other screens, so it stays
        // open; only what this screen added to it goes.
        if (intadownload3_realm != null) {
            // The Realm field is set only in setInsta, before the receiver is registered. If the
            // permission callbacks never reached setInsta, neither the listener nor the receiver
            // exists, and both removals are skipped.
            intadownload3_realm.removeChangeListener(intadownload3_realmListener);
            unregisterReceiver(savePathVideo);
        }
    }


    @Override
    public void onClick(View v) {
        // Views are matched by identity with the fields set in findViews; the icon and the open
        // layout both lead to openInsta.
        if (v == intadownload3_imgSetting) {
            // click setting

            AdMob ads = new AdMob.Builder().build();
            ads.showAdsFull(3);

            Intent intent = new Intent(this, intadownload3_SettingActivity.class);
            // Picks the first image post (one with an empty video link) whose saved path is
            // non-empty and whose file still exists, and passes that path as "path_image". For
            // items [video, image with a deleted file, image with a file at P], the loop skips the
            // first two and sends P. If no item qualifies, "" is sent.
            boolean exists = false;
            if (intadownload3_listItemSave.size() > 0) {
                for (int i = 0; i < intadownload3_listItemSave.size(); i++) {
                    if (intadownload3_listItemSave.get(i).getLinkVideo().equals("")) {
                        if (!intadownload3_listItemSave.get(i).getPathImage().equals("")) {
                            File file = new File(intadownload3_listItemSave.get(i).getPathImage());
                            if (file.exists()) {
                                exists = true;
                                intent.putExtra("path_image",intadownload3_listItemSave.get(i).getPathImage());
                                break;
                            }
                        }
                    }
                }
            }
            if(!exists){
                intent.putExtra("path_image","");
            }

            startActivity(intent);

        } else if (v == intadownload3_imgInsta) {
            // click open insta

            openInsta();
        } else if (v == intadownload3_lnlOpenInsta) {
            // click open insta

            openInsta();
        } else if (v == intadownload3_tvGuide) {
            Intent intent = new Intent(this, intadownload3_GuideActivity.class);
            startActivity(intent);
        }

    }


    @Override
    public void onBackPressed() {
        // Until the rate dialog reports that the user has rated, Back shows the dialog instead of
        // closing; after that, Back behaves normally.
        if(!intadownload3_fiveStarsDialog.isRate()){
            intadownload3_fiveStarsDialog.show();
        }else{
            super.onBackPressed();
        }
    }

    private void openInsta() {
        // The launch intent is fetched before the install check but started only when the check
        // passes, so the null intent returned for a missing package is never started.
        Intent i = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
        if (intadownload3_MethodUtils.intadownload3_isPackageInstalled("com.instagram.android", getPackageManager())) {
            // There is an installed application
            startActivity(i);
        } else {
            Toast.makeText(this, getString(R.string.dontinstall), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void clickSave(intadownload3_ItemSave intadownload3ItemSave, int position, ImageView img) {
        save(intadownload3ItemSave, position);

    }

    @Override
    public void clickShare(intadownload3_ItemSave intadownload3ItemSave, int position, ImageView img) {
        share(intadownload3ItemSave, position);

    }

    @Override
    public void clickPlayVideo(intadownload3_ItemSave intadownload3ItemSave, int position) {
        // A network connection is required because playback and the profile picture come from
        // remote links. All item fields go to the player as extras, and "type_video" TYPE_URL identifies
        // this caller.
        if (intadownload3_ConnectivityReceiver.isConnected()) {
            Intent intent = new Intent(this, intadownload3_PlayVideoActivity.class);
            intent.putExtra("type_video", intadownload3_Common.TYPE_URL);
            intent.putExtra("id", intadownload3ItemSave.getId());
            intent.putExtra("profile_pic_url", intadownload3ItemSave.getProfilePicUrl());
            intent.putExtra("user_name", intadownload3ItemSave.getUserName());
            intent.putExtra("link_share", intadownload3ItemSave.getLinkShare());
            intent.putExtra("link_image", intadownload3ItemSave.getLinkImage());
            intent.putExtra("link_video", intadownload3ItemSave.getLinkVideo());
            intent.putExtra("path_image", intadownload3ItemSave.getPathImage());
            intent.putExtra("time", intadownload3ItemSave.getTime());
            intent.putExtra("position", position);
            startActivity(intent);
        } else {
            Toast.makeText(this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void clickDelete(intadownload3_ItemSave intadownload3ItemSave, int position) {
        // The delete runs inside a transaction on the shared Realm. The commit triggers the change
        // listener, which refreshes the adapter and may switch to the empty-state layout.
        intadownload3_realm.beginTransaction();
        intadownload3ItemSave.deleteFromRealm();
        intadownload3_realm.commitTransaction();

    }

    @Override
    public void clickGoto(intadownload3_ItemSave intadownload3ItemSave, int position) {
        // The post URL is built from the item id. Setting the package makes the view intent open
        // in that app rather than another handler, and the intent is sent only when that app is
        // installed.
        Uri uri = Uri.parse("http://instagram.com/p/" + intadownload3ItemSave.getId());
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        if (intadownload3_MethodUtils.intadownload3_isPackageInstalled("com.instagram.android", getPackageManager())) {
            // There is an installed application
            i.setPackage("com.instagram.android");
            startActivity(i);
        } else {
            Toast.makeText(this, getString(R.string.dontinstall), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A non-empty video link marks the item as a video. Saving then goes through the downloader
     * and a broadcast; otherwise the image is loaded as a bitmap and saved onto the clicked item.
     */
    private void save(final intadownload3_ItemSave intadownload3ItemSave, final int position) {
        // Both branches need the network: the video is downloaded from its link, and the image is
        // loaded by Glide from its link.
        if (intadownload3_ConnectivityReceiver.isConnected()) {

            // TextUtils.isEmpty treats null and "" alike, so an item whose video link is missing
            // in either form is saved as an image.
            if (!TextUtils.isEmpty(intadownload3ItemSave.getLinkVideo())) {
                // save video


                intadownload3_Downloader intadownload3Downloader = new intadownload3_Downloader(this);
                intadownload3Downloader.intadownload3_startDownload(intadownload3ItemSave.getLinkVideo(), intadownload3ItemSave.getId());


            } else {
                // save image
                Glide.with(this).load(intadownload3ItemSave.getLinkImage()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The bitmap goes to the save helper before the transaction begins, so
                        // only storing the returned path happens inside it.
                        String path = intadownload3_MethodUtils.intadownload3_saveImage(intadownload3_MainActivity.this, resource, intadownload3ItemSave.getId());
                        intadownload3_realm.beginTransaction();
                        // The clicked item itself, not the row now at its position: a post added
                        // or deleted while the image loads shifts the rows. A deleted item keeps
                        // no path.
                        if (intadownload3ItemSave.isValid())
                            intadownload3ItemSave.setPathImage(path);
                        intadownload3_realm.commitTransaction();
                    }
                });

            }
        } else {
            Toast.makeText(this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Receives the path of each finished video download and stores it in the pathImage field of
     * the post whose id the download reports, so downloads that overlap each keep their own path.
     * It is registered in setInsta and unregistered in onDestroy.
     */
    BroadcastReceiver savePathVideo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String pathVideo = intent.getStringExtra("path_video");
            String id = intent.getStringExtra("id");
            intadownload3_realm.beginTransaction();
            // Realm objects can only be changed inside a transaction, which is why the write sits
            // between begin and commit.
            for (int index = 0; index < intadownload3_listItemSave.size(); index++) {
                // Every item whose id equals the reported one gets the path, so duplicate entries
                // of one post all receive it. An id that matches nothing leaves the list unchanged
                // and commits an empty transaction.
                if (intadownload3_listItemSave.get(index).getId().equals(id)) {
                    intadownload3_listItemSave.get(index).setPathImage(pathVideo);
                }
            }
            intadownload3_realm.commitTransaction();
        }
    };


    /**
     * Video posts share their link. Image posts share the saved file when pathImage is set, and
     * otherwise load the bitmap from the image link first. The network check guards both cases,
     * even when a saved file would be enough.
     */
    private void share(final intadownload3_ItemSave intadownload3ItemSave, int position) {
        if (intadownload3_ConnectivityReceiver.isConnected()) {

            if (!TextUtils.isEmpty(intadownload3ItemSave.getLinkVideo())) {
                // share video
                intadownload3_MethodUtils.intadownload3_shareVideo(this, intadownload3ItemSave.getLinkVideo());

            } else {
                if (!TextUtils.isEmpty(intadownload3ItemSave.getPathImage())) {
                    Bitmap bitmap = BitmapFactory.decodeFile(intadownload3ItemSave.getPathImage());
                    intadownload3_MethodUtils.intadownload3_shareImage(this, bitmap);

                } else {
                    // share image
                    Glide.with(this).load(intadownload3ItemSave.getLinkImage()).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            intadownload3_MethodUtils.intadownload3_shareImage(intadownload3_MainActivity.this, resource);

                        }
                    });
                }
            }
        } else {
            Toast.makeText(this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on user taps and also whenever setChecked changes the state, for example in onResume.
     * It stores the new state, makes an ad call, then starts or stops the service.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        intadownload3_tinyDB.putBoolean("is_service_on", isChecked);

        AdMob ads = new AdMob.Builder().build();
        ads.showNativeTimeOut();

        if (isChecked) {
            // The static instance check keeps the service from being started again while it
            // exists, whereas stopService is sent whatever the current state.
            if (intadownload3_ClipBroadService.intadownload3ClipBroadService == null) {
                startService(intadownload3_intentService);
            }
        } else {
            stopService(intadownload3_intentService);
        }
    }
}
