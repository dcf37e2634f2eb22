/*
 * Plays the video of one saved post, whose fields arrive as launch intent extras, and lets the
 * user share it, download it or delete its local copy. onCreate copies the extras into fields and
 * a new item, calls findViews to bind the views, the Realm handle, the saved-item list and the
 * broadcast receiver, then points the VideoView at the local file if it exists or at the remote
 * link otherwise. onClick sends each button to finish, share, save or the delete step. Realm
 * writes from save's Glide callback and from the receiver both go to the list entry at the launch
 * position, inside a transaction.
 */
package com.dorvanex.intadownload.intadownload3_ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorvanex.intadownload.R;
import com.dorvanex.intadownload.intadownload3_app.intadownload3_ConnectivityReceiver;
import com.dorvanex.intadownload.intadownload3_model.intadownload3_ItemSave;
import com.dorvanex.intadownload.intadownload3_realm.intadownload3_RealmController;
import com.dorvanex.intadownload.intadownload3_utils.intadownload3_Downloader;
import com.dorvanex.intadownload.intadownload3_utils.intadownload3_MethodUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;

public class intadownload3_PlayVideoActivity extends AppCompatActivity implements View.OnClickListener {
    private String intadownload3_id;
    private String intadownload3_avatar;
    private String intadownload3_username;
    private String intadownload3_linkShare;
    private String intadownload3_linkImage;
    private String intadownload3_linkVideo;
    private String intadownload3_path;
    private String intadownload3_time;
    /**
     * Index into intadownload3_listItemSave of the item being shown; getIntExtra makes it -1 when
     * the launcher passes no "position".
     */
    private int intadownload3_position;

    private intadownload3_ItemSave intadownload3_itemSave;
    private ImageView intadownload3_imgBack;
    private ImageView intadownload3_imgTitle;
    private ImageView intadownload3_imgShare;
    private ImageView intadownload3_imgDelete;
    private ImageView intadownload3_imgSave;
    private VideoView intadownload3_videoView;
    private ProgressBar intadownload3_progressBar;
    private MediaController intadownload3_mediaController;

    /**
     * Every Realm write here picks its item by index, so it relies on position matching this
     * list's order.
     */
    private RealmResults<intadownload3_ItemSave> intadownload3_listItemSave;
    private Realm intadownload3_realm;

    /**
     * Stores the downloaded file path on the item at the launch position once this item's own
     * download reports back; other posts' downloads are passed by. It is registered in findViews
     * and unregistered in onDestroy.
     */
    BroadcastReceiver savePathVideo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intadownload3_id.equals(intent.getStringExtra("id"))) {
                return;
            }
            String pathVideo = intent.getStringExtra("path_video");
            // Realm only allows changes to stored objects inside a transaction, so the setter is
            // bracketed by begin and commit.
            intadownload3_realm.beginTransaction();
                    // The "path_video" value is stored through setPathImage, so the item's single
                    // path field holds the local video path.
                    intadownload3_listItemSave.get(intadownload3_position).setPathImage(pathVideo);
            intadownload3_realm.commitTransaction();
        }
    };

    private void findViews() {
        intadownload3_imgBack = findViewById(R.id.imgBack);
        intadownload3_imgTitle = findViewById(R.id.tvTitle);
        intadownload3_imgShare = findViewById(R.id.imgShare);
        intadownload3_imgDelete = findViewById(R.id.imgDelete);
        intadownload3_imgSave = findViewById(R.id.imgSave);
        intadownload3_videoView = findViewById(R.id.videoView);
        intadownload3_progressBar = findViewById(R.id.progressBar);
        // The spinner is visible from the start and stays until the VideoView's prepared callback
        // hides it.
        intadownload3_progressBar.setVisibility(View.VISIBLE);
        intadownload3_progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        // The Realm handle and list are fetched here, before the receiver is registered and before
        // any click can trigger a write.
        intadownload3_realm = intadownload3_RealmController.with(this).getRealm();
        intadownload3_listItemSave = intadownload3_RealmController.getInstance().getAllItemSave();

        // Set listener
        intadownload3_imgBack.setOnClickListener(this);
        intadownload3_imgShare.setOnClickListener(this);
        intadownload3_imgSave.setOnClickListener(this);
        intadownload3_imgDelete.setOnClickListener(this);
        // The action string must match the one the download side broadcasts, or onReceive never
        // runs.
        registerReceiver(savePathVideo, new IntentFilter("broadcast_save_path_video"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in findViews, which runs once per onCreate.
        unregisterReceiver(savePathVideo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intadownload3_activity_play_video);

        // Initialize Variable
        intadownload3_id = getIntent().getStringExtra("id");
        intadownload3_avatar = getIntent().getStringExtra("profile_pic_url");
        intadownload3_username = getIntent().getStringExtra("user_name");
        intadownload3_linkShare = getIntent().getStringExtra("link_share");
        intadownload3_linkImage = getIntent().getStringExtra("link_image");
        intadownload3_linkVideo = getIntent().getStringExtra("link_video");
        // The local file path, compared with "" below to decide between local playback and
        // streaming.
        intadownload3_path = getIntent().getStringExtra("path_image");
        intadownload3_time = getIntent().getStringExtra("time");
        intadownload3_position = getIntent().getIntExtra("position", -1);

        // Built with new from the extras, so it is a separate object from the Realm list entry;
        // share and save read links and the id from it.
        intadownload3_itemSave = new intadownload3_ItemSave(intadownload3_id, intadownload3_avatar, intadownload3_username, intadownload3_linkShare, intadownload3_linkImage, intadownload3_linkVideo, intadownload3_path, intadownload3_time);

        // Find Views
        findViews();

        // MediaController is the ui control for play, pause,
        // seek bar for VideoView
        intadownload3_mediaController = new MediaController(this);
        // Anchors the play, pause and seek controls to the video view's position on screen.
        intadownload3_mediaController.setAnchorView(intadownload3_videoView);

        Uri video;
        // Example: path "/x/v.mp4" that exists plays the file and hides Save. A missing file or an
        // empty path streams linkVideo and hides Delete, so exactly one of the two buttons is
        // hidden.
        if (!intadownload3_path.equals("")) {
            File fileVideo = new File(intadownload3_path);
            if (fileVideo.exists()) {
                intadownload3_imgSave.setVisibility(View.GONE);
                video = Uri.parse(intadownload3_path);
            } else {
                intadownload3_imgDelete.setVisibility(View.GONE);
                video = Uri.parse(intadownload3_linkVideo);
            }
        } else {
            intadownload3_imgDelete.setVisibility(View.GONE);
            video = Uri.parse(intadownload3_linkVideo);
        }
        // Set controllers on VideoView
        intadownload3_videoView.setMediaController(intadownload3_mediaController);
        intadownload3_videoView.setVideoURI(video);
        // Playback starts only once the player has prepared the source, whether local or streamed.
        intadownload3_videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                intadownload3_progressBar.setVisibility(View.GONE);
                // once MediaPlayer is prepared start the video
                intadownload3_videoView.start();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by identity, since this activity is the one listener for all
        // four.
        if (v == intadownload3_imgBack) {
            finish();
        } else if (v == intadownload3_imgShare) {
            share(intadownload3_PlayVideoActivity.this, intadownload3_itemSave, intadownload3_position);
        } else if (v == intadownload3_imgSave) {
            save(intadownload3_PlayVideoActivity.this, intadownload3_itemSave, intadownload3_position);
        } else if (v == intadownload3_imgDelete) {
            // Deletes only the local file; the Realm item keeps its path, and the delete_video
            // broadcast lets other screens react. Nothing happens when the file is already
            // missing or cannot be deleted.
            File file = new File(intadownload3_path);
            if (file.exists() && file.delete()) {
                Toast.makeText(this, "Done", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("delete_video");
                sendBroadcast(intent);
                finish();
            }
        }
    }

    /**
     * Needs a connection. With a video link, the Downloader gets the link and the post id, and
     * that id is what savePathVideo matches when the download reports its path. With no video
     * link, the image is fetched through Glide, written to storage, and its path is stored on the
     * list item at position.
     */
    private void save(final Context context, final intadownload3_ItemSave intadownload3ItemSave, final int position) {
        if (intadownload3_ConnectivityReceiver.isConnected()) {
            if (!TextUtils.isEmpty(intadownload3ItemSave.getLinkVideo())) {
                intadownload3_Downloader intadownload3Downloader = new intadownload3_Downloader(context);
                intadownload3Downloader.intadownload3_startDownload(intadownload3ItemSave.getLinkVideo(), intadownload3ItemSave.getId());
            } else {
                Glide.with(this)
                        .load(intadownload3ItemSave.getLinkImage())
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // Runs only after Glide has loaded the bitmap, so the Realm write
                                // happens after save has returned.
                                String path = intadownload3_MethodUtils.intadownload3_saveImage(context, resource, intadownload3ItemSave.getId());
                                intadownload3_realm.beginTransaction();
                                intadownload3_listItemSave.get(position).setPathImage(path);
                                intadownload3_realm.commitTransaction();
                            }
                        });
            }
        } else {
            Toast.makeText(this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chooses what to share in this order: the video link, then a local image file decoded from
     * disk, then the remote image loaded through Glide. The connection check comes first for every
     * branch, including the local-file one.
     */
    private void share(final Context context, final intadownload3_ItemSave intadownload3ItemSave, int position) {
        if (intadownload3_ConnectivityReceiver.isConnected()) {
            if (!TextUtils.isEmpty(intadownload3ItemSave.getLinkVideo())) {
                intadownload3_MethodUtils.intadownload3_shareVideo(context, intadownload3ItemSave.getLinkVideo());
            } else if (!TextUtils.isEmpty(intadownload3ItemSave.getPathImage())) {
                Bitmap bitmap = BitmapFactory.decodeFile(intadownload3ItemSave.getPathImage());
                intadownload3_MethodUtils.intadownload3_shareImage(context, bitmap);
            } else {
                Glide.with(this)
                        .load(intadownload3ItemSave.getLinkImage())
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // The Glide bitmap is passed straight to the share helper without
                                // being saved to disk or to Realm.
                                intadownload3_MethodUtils.intadownload3_shareImage(context, resource);
                            }
                        });
            }
        } else {
            Toast.makeText(this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }
}
