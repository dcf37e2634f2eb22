package com.dorvanex.intadownload.intadownload3_view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the Billabong face, read from the app's assets.
 */
public class intadownload3_BillabongTextView extends TextView {

    /**
     * Only the (Context, AttributeSet) constructor exists, which is the one layout inflation
     * calls.
     */
    public intadownload3_BillabongTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The font file must be at this asset path.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Billabong.ttf"));
    }
}
