/*
 * Runs as a started service that watches the clipboard for Instagram post links and stores post
 * details that come back by broadcast. Each time the primary clip changes, qualifying text is
 * handed to the parser utility when the connectivity check passes. Results arrive as a
 * "broadcast_send_item_save" broadcast whose extras become a new saved item in Realm. That item
 * replaces any stored item with the same id but keeps its image path. onStartCommand sets up the
 * listener, the receiver and the Realm results, and onDestroy removes the listener and receiver.
 */
package com.dorvanex.intadownload.intadownload3_service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.dorvanex.intadownload.intadownload3_app.intadownload3_ConnectivityReceiver;
import com.dorvanex.intadownload.intadownload3_model.intadownload3_ItemSave;
import com.dorvanex.intadownload.intadownload3_realm.intadownload3_RealmController;
import com.dorvanex.intadownload.intadownload3_utils.intadownload3_ParserUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class intadownload3_ClipBroadService extends Service {

    /**
     * Set in onStartCommand and cleared in onDestroy, so it is non-null only while a started
     * instance is alive.
     */
    public static intadownload3_ClipBroadService intadownload3ClipBroadService;

    private BroadCastGetItemSave broadCastGetItemSave;
    private IntentFilter itemSaveFilter;

    /**
     * Live results shared with the receiver, which scans them for an item with the incoming id.
     */
    private RealmResults<intadownload3_ItemSave> listItemSave;
    private Realm realm;

    private ClipboardManager clipboardManager;
    private intadownload3_ParserUtils intadownload3ParserUtils;

    private String textClipBroad;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        intadownload3ClipBroadService = this;
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        intadownload3ParserUtils = new intadownload3_ParserUtils(this);

        // with() creates the controller if needed, which the getInstance() call below relies on.
        realm = intadownload3_RealmController.with(getApplication()).getRealm();
        //Get all saved items from realm
        listItemSave = intadownload3_RealmController.getInstance().getAllItemSave();

        broadCastGetItemSave = new BroadCastGetItemSave();
        itemSaveFilter = new IntentFilter("broadcast_send_item_save");
        registerReceiver(broadCastGetItemSave, itemSaveFilter);

        clipboardManager.addPrimaryClipChangedListener(onChange);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    ClipboardManager.OnPrimaryClipChangedListener onChange = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            textClipBroad = readFromClipboard();
            // readFromClipboard returns null for anything that is not a post link, so the
            // emptiness check also filters out non-matching clips.
            if (intadownload3_ConnectivityReceiver.isConnected() && !TextUtils.isEmpty(textClipBroad)) {
                intadownload3ParserUtils.intadownload3_makeRequest(textClipBroad);
            }
        }
    };

    private String readFromClipboard() {

        ClipData clipData = clipboardManager.getPrimaryClip();
        // Only the first item of a clip described as plain text is read.
        if (clipData != null && clipData.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            String string = String.valueOf(clipData.getItemAt(0).getText());
            if (string != null && string.contains("https://www.instagram.com/p/")) {
                return string;
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (intadownload3ParserUtils != null) {
            intadownload3ParserUtils.intadownload3_cancelRequest();
        }
        // Undoes the receiver and listener registration done in onStartCommand.
        unregisterReceiver(broadCastGetItemSave);
        clipboardManager.removePrimaryClipChangedListener(onChange);
        intadownload3ClipBroadService = null;
    }

    private class BroadCastGetItemSave extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("id");
            String profilePicUrl = intent.getStringExtra("profile_pic_url");
            String userName = intent.getStringExtra("user_name");
            String linkShare = intent.getStringExtra("link_share");
            String linkImage = intent.getStringExtra("link_image");
            String linkVideo = intent.getStringExtra("link_video");

            Calendar cal = Calendar.getInstance();
            // Fields run from year down to second at fixed width, so sorting two such stamps as
            // text gives time order.
            DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String time = sdf.format(cal.getTime());

            // The image path starts empty and is filled from the stored item below when one with
            // this id already exists.
            intadownload3_ItemSave intadownload3ItemSave = new intadownload3_ItemSave(id,
                    profilePicUrl, userName, linkShare, linkImage, linkVideo, "", time);

            // Only the first item whose id matches is used. Its path is copied before the old item
            // is deleted in its own transaction, and the new item is then inserted in a second
            // transaction.
            for (int index = 0; index < listItemSave.size(); index++) {
                if (listItemSave.get(index).getId().equals(id)) {
                    intadownload3ItemSave.setPathImage(listItemSave.get(index).getPathImage());
                    realm.beginTransaction();
                    listItemSave.get(index).deleteFromRealm();
                    realm.commitTransaction();
                    break;
                }
            }
            realm.beginTransaction();
            realm.copyToRealm(intadownload3ItemSave);
            realm.commitTransaction();
        }
    }
}
