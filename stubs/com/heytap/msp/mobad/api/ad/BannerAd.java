/* Stand-in for the ad network SDK, which is not served: just what this app calls, so that it can run. */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.View;

/** A banner: a plain coloured strip that shows once loaded and hides once destroyed. */
public class BannerAd {
    private final View adView;

    public BannerAd(Activity activity, String posId) {
        adView = new View(activity);
        adView.setMinimumHeight(Math.round(50 * activity.getResources().getDisplayMetrics().density));
        adView.setBackgroundColor(0xFF3366CC);
        adView.setVisibility(View.INVISIBLE);
    }

    public View getAdView() {
        return adView;
    }

    public void loadAd() {
        adView.setVisibility(View.VISIBLE);
    }

    public void destroyAd() {
        adView.setVisibility(View.GONE);
    }
}
