package com.zenbevio.www;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.heytap.msp.mobad.api.ad.BannerAd;

/**
 * The game's screen. It builds both native ad views at start and owns the banner at its bottom;
 * the ad classes reach it through the static activity field.
 */
public class MainActivity extends Activity implements View.OnTouchListener {
    public static MainActivity activity;
    private static final int ICON_X = 0;
    private static final int ICON_Y = 200;
    private BannerAd mBannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Native320X210Activity.Init();
        Native640X320Activity.Init();
    }

    /** Shows one banner at the bottom of the screen; does nothing while one is shown. */
    public void openBanner() {
        if (mBannerAd != null) {
            return;
        }
        mBannerAd = new BannerAd(this, PayConstants.bannerID);
        addContentView(mBannerAd.getAdView(), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mBannerAd.loadAd();
    }

    public void destroyBanner() {
        if (mBannerAd == null) {
            return;
        }
        View banner = mBannerAd.getAdView();
        ((ViewGroup) banner.getParent()).removeView(banner);
        mBannerAd.destroyAd();
        mBannerAd = null;
    }

    public void openIconNative() {
        Native320X210Activity.showAd(ICON_X, ICON_Y);
    }

    /** A tap on the insert dialog's blank area closes the ad when it is released. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Native640X320Activity.click();
        }
        return true;
    }
}
