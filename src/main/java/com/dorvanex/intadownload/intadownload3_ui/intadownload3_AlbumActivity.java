/*
 * Shows the files in the "Inta Save Pro" folder on external storage in two tabs, .jpg images and
 * .mp4 videos, each as a three-column grid. findViews connects a two-page ViewPager adapter, which
 * lists both file types when it is built, to the tab layout. Tapping an image opens a slideshow
 * dialog by position. Tapping a video looks up saved Realm items whose image path contains the
 * file name and starts the player with their details. Two receivers registered in onResume rebuild
 * the lists after "delete_intent_filter" or "delete_video" broadcasts, and onDestroy unregisters
 * them.
 */
package com.dorvanex.intadownload.intadownload3_ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.myadmob.AdMob;
import com.dorvanex.intadownload.R;
import com.dorvanex.intadownload.intadownload3_adapter.intadownload3_AlbumAdapter;
import com.dorvanex.intadownload.intadownload3_common.intadownload3_Common;
import com.dorvanex.intadownload.intadownload3_model.intadownload3_ItemSave;
import com.dorvanex.intadownload.intadownload3_realm.intadownload3_RealmController;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;

public class intadownload3_AlbumActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Replaced each time a page is instantiated, so it always refers to the grid adapter of the
     * page created most recently. updateImage writes into it.
     */
    private intadownload3_AlbumAdapter intadownload3_albumAdapter;

    private ImageView intadownload3_imgBack;

    /**
     * Live saved items, used by clickItemVideo to match a tapped video file to its record.
     */
    private RealmResults<intadownload3_ItemSave> intadownload3_listItemSave;
    private Realm realm;

    private TabLayout intadownload3_tabLayout;
    private ViewPager intadownload3_viewPager;
    private MyViewPagerAdapter intadownload3_pagerAdapter;
    private IntentFilter intadownload3_filterDeleteImage;
    private BroadCastDeleteImage intadownload3_broadCastDeleteImage;
    private IntentFilter intadownload3_filterDeleteVideo;
    private BroadCastDeleteVideo intadownload3_broadCastDeleteVideo;

    private void findViews() {

        // The receivers and filters are created here but registered only in onResume.
        intadownload3_broadCastDeleteVideo = new BroadCastDeleteVideo();
        intadownload3_filterDeleteVideo = new IntentFilter("delete_video");
        intadownload3_broadCastDeleteImage = new BroadCastDeleteImage();
        intadownload3_filterDeleteImage = new IntentFilter("delete_intent_filter");

        //Get realm instance
        realm = intadownload3_RealmController.with(this).getRealm();

        //Get all saved items from realm
        intadownload3_listItemSave = intadownload3_RealmController.getInstance().getAllItemSave();

        intadownload3_imgBack = findViewById(R.id.intadownload3_imgBack);
        intadownload3_tabLayout = findViewById(R.id.intadownload3_tabLayout);
        intadownload3_viewPager = findViewById(R.id.intadownload3_viewPager);
        intadownload3_pagerAdapter = new MyViewPagerAdapter(this);
        intadownload3_viewPager.setAdapter(intadownload3_pagerAdapter);
        // setupWithViewPager builds one tab per adapter page. setupTabLayout must follow it, and
        // it runs again after every setAdapter call in the receivers.
        intadownload3_tabLayout.setupWithViewPager(intadownload3_viewPager);
        setupTabLayout();
        intadownload3_imgBack.setOnClickListener(this);

        intadownload3_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires repeatedly during a single swipe, so a helper is built and
                // this call is made on each callback.
                AdMob adMobHelper = new AdMob.Builder().build();
                adMobHelper.showAdsFull(3);
            }
            @Override
            public void onPageSelected(int position) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupTabLayout() {
        // Tabs 0 and 1 exist only because the adapter reports two pages. With fewer pages,
        // getTabAt would return null here.
        intadownload3_tabLayout.getTabAt(0).setText("Image");
        intadownload3_tabLayout.getTabAt(1).setText("Video");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intadownload3_activity_album);
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is tied to onResume and removal to onDestroy.
        registerReceiver(intadownload3_broadCastDeleteImage, intadownload3_filterDeleteImage);
        registerReceiver(intadownload3_broadCastDeleteVideo, intadownload3_filterDeleteVideo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(intadownload3_broadCastDeleteImage);
        unregisterReceiver(intadownload3_broadCastDeleteVideo);
    }

    @Override
    public void onClick(View v) {
        if (v == intadownload3_imgBack) {
            AdMob adMobHelper = new AdMob.Builder().build();
            adMobHelper.showNativeTimeOut();
            finish();
        }
    }

    /**
     * Returns absolute paths of folder entries whose path contains ".jpg" anywhere, so
     * "a.jpg.part" matches too. If storage is not mounted, it shows a toast and returns an empty
     * array. If the folder is missing, it is created first.
     */
    public String[] getImageInFolder(Context context) {
        String[] FilePathStrings = new String[0];
        File file = null;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        } else {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            file = new File(root + "/Inta Save Pro");
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        // file stays null when storage is not mounted. isDirectory fails when mkdirs could not
        // create the folder.
        if (file != null && file.isDirectory()) {
            File[] listFile = file.listFiles();
            // Only the matching files are kept; a folder that cannot be listed gives none.
            ArrayList<String> paths = new ArrayList<>();
            for (int i = 0; listFile != null && i < listFile.length; i++) {

                if (listFile[i].getAbsolutePath().contains(".jpg")) {
                    paths.add(listFile[i].getAbsolutePath());
                }
            }
            // Passing the zero-length array makes toArray allocate one of the right size. Order
            // follows listFiles, which guarantees none.
            FilePathStrings = paths.toArray(FilePathStrings);
        }
        return FilePathStrings;
    }

    /**
     * Same steps as getImageInFolder, but it keeps paths containing ".mp4".
     */
    public String[] getVideoInFolder(Context context) {
        String[] FilePathStrings = new String[0];
        File file = null;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        } else {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            file = new File(root + "/Inta Save Pro");
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        if (file != null && file.isDirectory()) {
            File[] listFile = file.listFiles();
            // Only the matching files are kept; a folder that cannot be listed gives none.
            ArrayList<String> paths = new ArrayList<>();
            for (int i = 0; listFile != null && i < listFile.length; i++) {
                if (listFile[i].getAbsolutePath().contains(".mp4")) {
                    paths.add(listFile[i].getAbsolutePath());
                }
            }
            FilePathStrings = paths.toArray(FilePathStrings);
        }
        return FilePathStrings;
    }

    /**
     * Supplies the two fixed pages and also receives grid taps through the album adapter's
     * listener interface.
     */
    public class MyViewPagerAdapter extends PagerAdapter implements intadownload3_AlbumAdapter.onClickListener {
        private Context context;
        private String[] images, videos;
        private LayoutInflater layoutInflater;

        public MyViewPagerAdapter(Context mContext) {
            context = mContext;
            // Both lists are read once here. Later changes arrive only through updateImage and
            // updateVideo.
            images = getImageInFolder(context);
            videos = getVideoInFolder(context);
        }

        public void updateImage(String[] mImage) {
            this.images = mImage;
            // Pushes the new images into the most recently created grid adapter with type 0, then
            // notifies the pager.
            intadownload3_albumAdapter.update(this.images, 0);
            notifyDataSetChanged();
        }

        public void updateVideo(String[] mVideo) {
            // Only stores the array. The video receiver then resets the pager adapter, so the
            // pages are rebuilt and read it.
            this.videos = mVideo;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page inflates the same layout with a new grid adapter. The position picks the
            // list and type code: 0 gives images, 1 gives videos. The message text is set only
            // when that list is empty.
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.intadownload3_layout_viewpager, container, false);
            TextView tvMess = view.findViewById(R.id.tvMes);
            RecyclerView rcvItemSave = view.findViewById(R.id.rcvItemSave);
            rcvItemSave.setLayoutManager(new GridLayoutManager(context, 3));
            intadownload3_albumAdapter = new intadownload3_AlbumAdapter(context, this);
            rcvItemSave.setAdapter(intadownload3_albumAdapter);
            if (position == 0) {
                intadownload3_albumAdapter.update(images, 0);
                if (images.length == 0) {
                    tvMess.setText("No Image");
                }
            } else if (position == 1) {
                intadownload3_albumAdapter.update(videos, 1);
                if (videos.length == 0) {
                    tvMess.setText("No Video");
                }
            }
            // The view is added to the container and returned as the page key. isViewFromObject
            // matches by identity against that key, and destroyItem removes the same view.
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // Two pages, matching the two tabs named in setupTabLayout.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public void clickItemImage(int position, String path) {
            intadownload3_SlideshowDialogFragment intadownload3SlideshowDialogFragment = intadownload3_SlideshowDialogFragment.newInstance();
            Bundle bundle = new Bundle();
            // Only the grid position goes to the dialog, under "position". The tapped path is not
            // passed.
            bundle.putInt("position", position);
            intadownload3SlideshowDialogFragment.setArguments(bundle);
            intadownload3SlideshowDialogFragment.show(getFragmentManager(), "slide show");
        }

        @Override
        public void clickItemVideo(int position, String path) {
            // Keeps the file name after the last slash, so ".../Inta Save Pro/clip.mp4" becomes
            // "clip.mp4". Every saved item whose image path contains that name starts one player
            // activity, and no match starts none.
            String pathCut = path.substring(path.lastIndexOf("/") + 1);
            for (int index = 0; index < intadownload3_listItemSave.size(); index++) {
                intadownload3_ItemSave intadownload3ItemSave = intadownload3_listItemSave.get(index);
                if (intadownload3ItemSave.getPathImage().contains(pathCut)) {
                    Intent intent = new Intent(intadownload3_AlbumActivity.this, intadownload3_PlayVideoActivity.class);
                    // The extras carry every field of the matched item plus the type code and the
                    // grid position.
                    intent.putExtra("type_video", intadownload3_Common.TYPE_PATH);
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
                }
            }
        }
    }

    class BroadCastDeleteVideo extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-lists the videos, resets the adapter so both pages are rebuilt, names the tabs
            // again, then shows the video tab at index 1.
            String[] videos = getVideoInFolder(intadownload3_AlbumActivity.this);
            intadownload3_pagerAdapter.updateVideo(videos);
            intadownload3_viewPager.setAdapter(intadownload3_pagerAdapter);
            setupTabLayout();
            intadownload3_viewPager.setCurrentItem(1);
        }
    }

    class BroadCastDeleteImage extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-lists the images and pushes them through updateImage, then resets the adapter so
            // both pages are rebuilt. Unlike the video receiver, it does not select a page
            // afterwards.
            String[] images = getImageInFolder(intadownload3_AlbumActivity.this);
            intadownload3_pagerAdapter.updateImage(images);
            intadownload3_viewPager.setAdapter(intadownload3_pagerAdapter);
            setupTabLayout();
        }
    }
}
