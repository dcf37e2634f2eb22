/*
 * Holds independent static helpers that keep no state: one checks whether a package is installed,
 * one writes a bitmap as a JPEG into a folder under external storage, and two hand an image or a
 * text link to the system share chooser.
 */
package com.dorvanex.intadownload.intadownload3_utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dorvanex.intadownload.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class intadownload3_MethodUtils {

    public static boolean intadownload3_isPackageInstalled(String packageName, PackageManager packageManager) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, so the
        // exception itself is the negative answer.
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // writes the bitmap as "<id>.jpg" into the save folder and returns the file's path
    public static String intadownload3_saveImage(Context context, Bitmap bitmap, String id) {
        // The folder name from the string resource is appended directly to the storage root path,
        // which has no trailing separator, so the resource needs a leading one.
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + context.getString(R.string.nameFolder));
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // A file already saved under the same id is overwritten.
        File file = new File(folder, id + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    public static void intadownload3_shareImage(Context context, Bitmap bitmap) {
        // insertImage adds the bitmap to the shared media store and returns a content URI string,
        // which the receiving app reads through EXTRA_STREAM.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Inta Save Pro", null);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    // videos are shared by link
    public static void intadownload3_shareVideo(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        context.startActivity(Intent.createChooser(intent, "Share"));
    }
}
