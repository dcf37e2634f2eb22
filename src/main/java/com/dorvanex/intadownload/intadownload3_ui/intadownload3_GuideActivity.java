/*
 * Runs a six-page guide screen: onCreate loads the layout, then findViews wires the pager, the six
 * dot indicators and the dismiss button. The inner adapter builds each slide when the pager asks
 * for it, choosing image and text by position, showing the switch row only on page 0 and swapping
 * the guide content for an AdMob native view on page 5. Selecting a page recolors the dots.
 * Toggling the switch stores its state in TinyDB under "is_service_on" and starts or stops
 * intadownload3_ClipBroadService. The button shows a full-screen ad and closes the activity.
 */
package com.dorvanex.intadownload.intadownload3_ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.myadmob.AdMob;
import com.dorvanex.intadownload.R;
import com.dorvanex.intadownload.intadownload3_service.intadownload3_ClipBroadService;
import com.dorvanex.intadownload.intadownload3_tinydb.intadownload3_TinyDB;

public class intadownload3_GuideActivity extends AppCompatActivity implements View.OnClickListener {
    private ViewPager intadownload3_viewPager;
    private LinearLayout intadownload3_layoutDot;
    private Button intadownload3_btnGotit;
    private MyViewPagerAdapter intadownload3_viewPagerAdapter;
    private intadownload3_TinyDB intadownload3_tinyDB;
    private ImageView intadownload3_page0, intadownload3_page1, intadownload3_page2, intadownload3_page3, intadownload3_page4, intadownload3_page5;
    /**
     * Index i holds the indicator for pager position i, so its six entries must line up with the
     * adapter's count of 6.
     */
    private ImageView[] intadownload3_dots;

    private void findViews() {
        intadownload3_tinyDB = new intadownload3_TinyDB(this);
        intadownload3_viewPager = findViewById(R.id.intadownload3_viewPager);
        intadownload3_layoutDot = findViewById(R.id.intadownload3_layoutDot);
        intadownload3_btnGotit = findViewById(R.id.intadownload3_btnGotit);

        intadownload3_page0 = findViewById(R.id.intadownload3_page0);
        intadownload3_page1 = findViewById(R.id.intadownload3_page1);
        intadownload3_page2 = findViewById(R.id.intadownload3_page2);
        intadownload3_page3 = findViewById(R.id.intadownload3_page3);
        intadownload3_page4 = findViewById(R.id.intadownload3_page4);
        intadownload3_page5 = findViewById(R.id.intadownload3_page5);

        // Notice - add dots trong này
        intadownload3_dots = new ImageView[] {intadownload3_page0, intadownload3_page1, intadownload3_page2, intadownload3_page3, intadownload3_page4, intadownload3_page5};
        // Highlights the first dot up front, because the listener below only reacts to later page
        // changes.
        changeColorDots(0);

        intadownload3_viewPagerAdapter = new MyViewPagerAdapter(this);
        intadownload3_viewPager.setAdapter(intadownload3_viewPagerAdapter);
        intadownload3_viewPager.addOnPageChangeListener(onPageChangeListener);
        intadownload3_btnGotit.setOnClickListener(this);
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Keeps the highlighted dot in step with the page the user lands on.
            changeColorDots(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    @Override
    public void onClick(View v) {
        // Only the button is registered with this listener, but the check keeps other views from
        // closing the screen if they are added later.
        if(v == intadownload3_btnGotit) {
            AdMob adMob = new AdMob.Builder().build();
            adMob.showAdsFull();

            // Closes the guide right after requesting the full-screen ad.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intadownload3_activity_guide);
        findViews();
    }

    /**
     * Exactly one dot gets the current drawable when currentPage is 0 to 5, and all others get the
     * plain one; for example, currentPage 2 highlights dot 2 only. A value outside that range
     * leaves every dot plain.
     */
    private void changeColorDots(int currentPage) {
        for(int i = 0; i < intadownload3_dots.length; i++) {
            if (i == currentPage) {
                intadownload3_dots[i].setBackgroundResource(R.drawable.ic_dot_current_page);
            }
            else {
                intadownload3_dots[i].setBackgroundResource(R.drawable.ic_dot);
            }
        }
    }

    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        private Context context;

        public MyViewPagerAdapter(Context context) {
            this.context = context;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is fetched again from the stored context on each call.
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.intadownload3_slide, container, false);

            ImageView imgGuide;
            TextView tvGuide;
            Switch swGuide;
            final LinearLayout lnlSW, lnl, lnlGuide;

            imgGuide = view.findViewById(R.id.imgGuide);
            tvGuide = view.findViewById(R.id.tvGuide);
            swGuide = view.findViewById(R.id.swGuide);
            lnlSW = view.findViewById(R.id.lnlSw);
            lnl = view.findViewById(R.id.lnl);
            lnlGuide = view.findViewById(R.id.lnlGuide);

            // Pages 0 to 4 share one pattern with their own image and string; only page 0 reveals
            // the switch row.
            if(position == 0) {
                lnlGuide.setVisibility(View.VISIBLE);
                lnlSW.setVisibility(View.VISIBLE);

                imgGuide.setImageResource(R.drawable.guide_0);
                tvGuide.setText(R.string.guide_0);
            }
            else if(position == 1) {
                lnlGuide.setVisibility(View.VISIBLE);
                lnlSW.setVisibility(View.GONE);

                imgGuide.setImageResource(R.drawable.guide_1);
                tvGuide.setText(R.string.guide_1);
            }
            else if (position == 2) {
                lnlGuide.setVisibility(View.VISIBLE);
                lnlSW.setVisibility(View.GONE);

                imgGuide.setImageResource(R.drawable.guide_2);
                tvGuide.setText(R.string.guide_2);
            }
            else if (position == 3) {
                lnlGuide.setVisibility(View.VISIBLE);
                lnlSW.setVisibility(View.GONE);

                imgGuide.setImageResource(R.drawable.guide_3);
                tvGuide.setText(R.string.guide_3);
            }
            else if (position == 4) {
                lnlGuide.setVisibility(View.VISIBLE);
                lnlSW.setVisibility(View.GONE);

                imgGuide.setImageResource(R.drawable.guide_4);
                tvGuide.setText(R.string.guide_4);
            }
            else if (position == 5) {
                // The last page hides the guide block and fills lnl with a native ad view instead
                // of an image and text.
                lnlGuide.setVisibility(View.GONE);

                AdMob adMob = new AdMob.Builder().build();
                RelativeLayout nativeAdView = adMob.getNativeView();

                lnl.addView(nativeAdView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }

            // The listener is attached on every page, but the switch is only shown on page 0, so
            // in practice only that switch changes the service.
            swGuide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // One intent is built per listener and reused for both starting and stopping.
                Intent intent = new Intent(context, intadownload3_ClipBroadService.class);

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                    // The preference is written before the service call, so the stored value
                    // follows the switch even if starting or stopping has no effect.
                    intadownload3_tinyDB.putBoolean("is_service_on", value);
                    if (value) {
                        // Starts the service only when its static instance field is null, which
                        // avoids issuing a second start while one is already recorded.
                        if (intadownload3_ClipBroadService.intadownload3ClipBroadService == null)
                            startService(intent);
                    } else {
                        stopService(intent);
                    }
                }
            });

            // The adapter must add the page to the container itself; the returned view is also the
            // key that isViewFromObject compares by identity.
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            // Fixed at six to match the dots array and the position branches above.
            return 6;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Removes the page view when the pager discards that position, matching the addView in
            // instantiateItem.
            container.removeView(view);
        }
    }
}
