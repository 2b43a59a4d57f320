/* Stand-in for the ad network SDK, which is not served: just what this app calls, so that it can run. */
package com.heytap.msp.mobad.api.params;

import android.content.Context;
import android.view.View;

import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;

import java.util.Collections;
import java.util.List;

/** One ad as the network delivers it. A null URL means the ad has no such file. */
public class NativeAdvanceData implements INativeAdvanceData {
    private final String title;
    private final String desc;
    private final String clickBnText;
    private final String imgUrl;
    private final String logoUrl;
    private final int creativeType;
    private final boolean valid;
    private INativeAdvanceInteractListener listener;

    public NativeAdvanceData(String title, String desc, String clickBnText, String imgUrl, String logoUrl,
                             int creativeType, boolean valid) {
        this.title = title;
        this.desc = desc;
        this.clickBnText = clickBnText;
        this.imgUrl = imgUrl;
        this.logoUrl = logoUrl;
        this.creativeType = creativeType;
        this.valid = valid;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public String getClickBnText() {
        return clickBnText;
    }

    @Override
    public List<INativeAdFile> getImgFiles() {
        return imgUrl == null ? Collections.<INativeAdFile>emptyList() : Collections.singletonList(file(imgUrl));
    }

    @Override
    public INativeAdFile getLogoFile() {
        return logoUrl == null ? null : file(logoUrl);
    }

    @Override
    public int getCreativeType() {
        return creativeType;
    }

    @Override
    public boolean isAdValid() {
        return valid;
    }

    @Override
    public void setInteractListener(INativeAdvanceInteractListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindToView(Context context, NativeAdvanceContainer container, List<View> clickViews) {
        for (View v : clickViews) {
            v.setOnClickListener(clicked -> listener.onClick());
        }
        listener.onShow();
    }

    @Override
    public void bindMediaView(Context context, MediaView mediaView, INativeAdvanceMediaListener mediaListener) {
        // A bound media view plays nothing in this stub and onVideoPlayStart is reported at once,
        // unlike the network's SDK, which plays the ad's video in that view.
        mediaListener.onVideoPlayStart();
    }

    private static INativeAdFile file(String url) {
        return () -> url;
    }
}
