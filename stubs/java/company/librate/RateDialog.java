/*
 * Stand-in for the company.librate rate prompt: a small dialog asking the user to rate the app.
 * Rating opens the app's store page and is remembered; closing it without rating changes nothing,
 * except that a dialog made with finishOnClose finishes its activity.
 */
package company.librate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateDialog {
    private static final String PREFS = "librate";
    private static final String KEY_RATED = "rated";

    private final Context context;
    private final boolean finishOnClose;
    private final SharedPreferences preferences;

    public RateDialog(Context context, String supportEmail, boolean finishOnClose) {
        this.context = context;
        this.finishOnClose = finishOnClose;
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isRate() {
        return preferences.getBoolean(KEY_RATED, false);
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("Do you like the app? Please rate it in the store.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(KEY_RATED, true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishOnClose && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .show();
    }
}
