package com.dorvanex.intadownload.intadownload3_utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.dorvanex.intadownload.R;

import java.io.File;
import java.io.IOException;

/**
 * Each instance registers its receiver in the constructor, and the receiver unregisters when its
 * own download completes.
 */
public class intadownload3_Downloader
{
    private DownloadManager downloadManager = null;
    /**
     * Keeps only the last enqueued id, so a second start replaces the first and the earlier
     * download is then treated as foreign.
     */
    private long downloadReference;
    private String idPhoto;
    private Context context;

    public intadownload3_Downloader(Context context)
    {
        this.context = context;
        downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        context.registerReceiver(broadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
            {
                // Completions of other downloads pass by; this receiver waits for its own.
                if(id == downloadReference)
                {
                    context.unregisterReceiver(this);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(id);
                    Cursor c = downloadManager.query(query);
                    // A download removed before this completion leaves no row to read.
                    if (!c.moveToFirst())
                    {
                        c.close();
                        return;
                    }

                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = c.getInt(columnIndex);

                    int fileNameIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                    String filePath = c.getString(fileNameIndex);
                    c.close();

                    // Built before the status check but sent only on success; failure just shows a
                    // toast. The post's id tells the receivers whose path it is.
                    Intent intent1 = new Intent("broadcast_save_path_video");
                    intent1.putExtra("path_video", filePath);
                    intent1.putExtra("id", idPhoto);

                    // check for download status
                    if (status == DownloadManager.STATUS_SUCCESSFUL)
                    {
                        context.sendBroadcast(intent1);
                        Toast.makeText(context, R.string.download_successfully,Toast.LENGTH_SHORT).show();

                    } else if (status == DownloadManager.STATUS_FAILED)
                    {
                        Toast.makeText(context, R.string.download_failed, Toast.LENGTH_SHORT).show();
                    }

                }

            }
        }

    };

    public void intadownload3_startDownload(String linkVideo,String idPhoto)
    {
        Uri uri = Uri.parse(linkVideo);
        String videoname = idPhoto + ".mp4";
        this.idPhoto = idPhoto;
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + context.getString(R.string.nameFolder);

        // Refuses names such as "../x" that would resolve outside the folder, e.g. root "/a" and
        // name "../b.mp4" resolves to "/b.mp4".
        if (!isInsideFolder(new File(root), videoname))
        {
            Toast.makeText(context, R.string.download_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        //		xoa file download cu
        File fileDelete = new File(root + "/" + videoname);
        if (fileDelete.exists())
        {
            fileDelete.delete();
        }

        DownloadManager.Request request = new DownloadManager.Request(uri);

        // Restrict the types of networks over which this download may proceed.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        // Set whether this download may proceed over a roaming connection.
        request.setAllowedOverRoaming(true);
        // Set the title of this download, to be displayed in notifications (if enabled).
        request.setTitle(context.getString(R.string.download_video_from_instagram));
        // Set a description of this download, to be displayed in notifications (if enabled)
        request.setDescription(videoname);
        // Set the local destination for the downloaded: the folder under the storage root
        request.setDestinationInExternalPublicDir(context.getString(R.string.nameFolder), videoname);
        // Show this download in the system Downloads UI
        request.setVisibleInDownloadsUi(true);
        request.allowScanningByMediaScanner();

        downloadReference = downloadManager.enqueue(request);
        Toast.makeText(context, "Start Download", Toast.LENGTH_SHORT).show();
    }

    private static boolean isInsideFolder(File base, String name)
    {
        try
        {
            String basePath = base.getCanonicalPath();
            String targetPath = new File(base, name).getCanonicalPath();
            // The trailing separator stops a sibling like "/a/binx" from passing as inside
            // "/a/bin".
            return targetPath.startsWith(basePath + File.separator);
        }
        catch (IOException e)
        {
            // Any failure to resolve a path counts as outside, so the download is refused.
            return false;
        }
    }

}
