/*
 * Stand-in for the com.myadmob ad service: it shows no ads. The Builder that takes a Context
 * keeps the app's context for the later Builder() calls; the ad ids are taken and ignored.
 */
package com.myadmob;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdMob {
    private static Context appContext;

    private AdMob() {
    }

    // an empty view where a native ad would go
    public RelativeLayout getNativeView() {
        return new RelativeLayout(appContext);
    }

    public void showAdsFull() {
    }

    public void showAdsFull(int times) {
    }

    public void showNativeTimeOut() {
    }

    public static class Builder {

        public Builder() {
        }

        public Builder(Context context) {
            appContext = context.getApplicationContext();
        }

        public Builder setGoogleAppId(String id) {
            return this;
        }

        public Builder setGoogleBannerId(String id) {
            return this;
        }

        public Builder setGoogleFullId(String id) {
            return this;
        }

        public Builder setFacebookBannerId(String id) {
            return this;
        }

        public Builder setFacebookFullId(String id) {
            return this;
        }

        public Builder setFacebookNativeId(String id) {
            return this;
        }

        public Builder setAppNextBannerId(String id) {
            return this;
        }

        public Builder setAppNextFullId(String id) {
            return this;
        }

        public Builder setAppNextNativeId(String id) {
            return this;
        }

        public AdMob build() {
            return new AdMob();
        }
    }
}
