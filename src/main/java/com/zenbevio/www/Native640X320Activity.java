/*
 * Shows a native ad from the HeyTap ad SDK inside an AlertDialog built on MainActivity.activity,
 * and keeps a small list of preloaded spare ads. Init must run first: it builds the dialog and
 * layout, sets up the image loader and starts one spare load. showAd then requests a fresh ad on
 * the UI thread and, if that request fails, shows the oldest spare instead. All state lives in
 * static fields shared by every method, and each close path dismisses the dialog, destroys the
 * current request, reopens the banner and loads another spare.
 */
package com.zenbevio.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class Native640X320Activity extends Activity {

    public static final String TAG = "test nativeInsert:";

    /**
     * The ad that show renders, taken either from a fresh load or from the spare list.
     */
    private static INativeAdvanceData mINativeAdData;
    /**
     * Each initData call replaces this, so loadAd and destroyAd act only on the most recent
     * request.
     */
    private static NativeAdvanceAd mNativeAd;
    /**
     * Preloaded spares, added in load order, so index 0 is the oldest.
     */
    private static ArrayList<INativeAdvanceData> mNativeList;
    private static RelativeLayout nativeAdContainer;
    private static AlertDialog dialog;
    private static View view;
    private static AQuery mAQuery;

    public static void Init() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.activity);
        view = View.inflate(MainActivity.activity, R.layout.activity_native_advance_text_img_640_320, null);
        dialog = builder.create();
        dialog.setView(view);

        // With adStatus 0 the dialog can only be left through the close button. Otherwise back or
        // outside taps cancel it and run click, and touches on the layout go to MainActivity's
        // touch listener.
        if (PayConstants.adStatus == 0) {
            dialog.setCancelable(false);
        } else {
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    click();
                }
            });
            view.setOnTouchListener(MainActivity.activity);
        }


        nativeAdContainer = view.findViewById(R.id.native_advance_text_img_640_320);
        // ImageLoader has to be initialised before showImage calls displayImage.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(MainActivity.activity));
        mAQuery = new AQuery(MainActivity.activity);



        mNativeList = new ArrayList<>();
        // Starts the first spare preload.
        initData(false);
    }


    /**
     * Posted to the UI thread because show touches the dialog and views.
     */
    public static void showAd() {
        MainActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initView();
                initData(true);
            }
        });
    }

    private static void initView() {
        // The container stays hidden until show has valid ad data to bind.
        nativeAdContainer.setVisibility(View.GONE);
    }

    private static void initData(final boolean show) {

        // Spare loads stop at three: with 3 stored, initData(false) returns without a request,
        // while initData(true) always loads.
        if(!show && mNativeList.size()>=3){
           return;
        }
        mNativeAd = new NativeAdvanceAd(MainActivity.activity,PayConstants.nativeID_640320, new INativeAdvanceLoadListener() {
            @Override
            public void onAdSuccess(List<INativeAdvanceData> list) {
                if (list != null && list.size() > 0) {
                    Log.e(TAG, "onAdSuccess" + list.size());
                    if(show){
                        // Only the first ad of a successful batch is used, in both branches.
                        mINativeAdData = list.get(0);
                        show();
                        // A load for display removes the banner; a spare leaves it. Failures and
                        // closes open it again.
                        MainActivity.activity.destroyBanner();
                    }else{
                        mNativeList.add(list.get(0));
                    }
                }
            }

            @Override
            public void onAdFailed(int code, String msg) {
                Log.e(TAG, "onAdFailed:" + code + "," + msg);
                MainActivity.activity.openBanner();

                // Falling back to a spare removes it from the list: with 2 stored, the oldest is
                // shown, 1 remains, and initData(false) starts a refill. A failed spare load only
                // reopens the banner.
                if(show){
                    if(mNativeList.size()!=0){
                        mINativeAdData = mNativeList.get(0);
                        mNativeList.remove(0);
                        show();
                    }
                    initData(false);
                }
            }
        });
        loadAd();
    }


    private static void loadAd() {
        if (mNativeAd != null) {
            mNativeAd.loadAd();
        }
    }


    private static void show() {
        // Null or expired data shows nothing, so the dialog stays closed.
        if (mINativeAdData != null && mINativeAdData.isAdValid()) {
            boolean hasImg = false;
            nativeAdContainer.setVisibility(View.VISIBLE);
            dialog.show();
            // hasImg decides later whether the video media view is bound.
            if (mINativeAdData.getImgFiles() != null && mINativeAdData.getImgFiles().size() != 0) {
                showImage(mINativeAdData.getImgFiles().get(0).getUrl(), view.findViewById(R.id.img_iv));
                hasImg = true;
            }


            if (mINativeAdData.getLogoFile() != null) {
                showImage(mINativeAdData.getLogoFile().getUrl(), view.findViewById(R.id.logo_iv));
            }
            mAQuery.id(view.findViewById(R.id.title_tv)).text(mINativeAdData.getTitle() != null ? mINativeAdData.getTitle() : "");
            mAQuery.id(view.findViewById(R.id.desc_tv)).text(mINativeAdData.getDesc() != null ? mINativeAdData.getDesc() : "");
            // With adStatus 0 this repeats the steps of click inline; otherwise it calls click.
            // Both branches then reopen the icon native ad.
            mAQuery.id(view.findViewById(R.id.close_iv)).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(PayConstants.adStatus == 0){
                        Log.e(TAG,"close" + v);
                        nativeAdContainer.setVisibility(View.GONE);
                        dialog.dismiss();
                        if(mNativeAd != null) {
                            mNativeAd.destroyAd();
                        }

                        MainActivity.activity.openBanner();
                        initData(false);
                    }else{
                        click();
                    }

                    MainActivity.activity.openIconNative();
                }

            });
            mAQuery.id(view.findViewById(R.id.click_bn)).text(mINativeAdData.getClickBnText() != null ? mINativeAdData.getClickBnText() : "");
            mINativeAdData.setInteractListener(new INativeAdvanceInteractListener() {
                @Override
                public void onClick() {
                    Log.e(TAG, "onClick");
                }

                @Override
                public void onShow() {
                    Log.e(TAG, "onShow");
                }

                @Override
                public void onError(int errorCode, String msg) {
                    Log.e(TAG, "onError" + errorCode + "," + msg);
                }
            });
            // These views are passed to bindToView as the ad's clickable areas inside the SDK
            // container.
            NativeAdvanceContainer container = view.findViewById(R.id.native_ad_container);
            List<View> clickViewList = new ArrayList<>();

            clickViewList.add(view.findViewById(R.id.click_bn));
            clickViewList.add(view.findViewById(R.id.img_iv));
            clickViewList.add(view.findViewById(R.id.logo_iv));
            clickViewList.add(view.findViewById(R.id.video_container));
            clickViewList.add(view.findViewById(R.id.native_ad));

            mINativeAdData.bindToView(MainActivity.activity, container, clickViewList);
            // The media view is bound only when no image creative was shown, and only for creative
            // type 13.
            if (!hasImg) {
                MediaView videoContainer = view.findViewById(R.id.video_container);
                if (mINativeAdData.getCreativeType() == 13){//视频广告
                    mINativeAdData.bindMediaView(MainActivity.activity, videoContainer, new INativeAdvanceMediaListener() {
                        @Override
                        public void onVideoPlayStart() {
                            Log.d(TAG, "onVideoPlayStartReport");
                        }

                        @Override
                        public void onVideoPlayComplete() {
                            Log.d(TAG, "onVideoPlayComplete");
                        }

                        @Override
                        public void onVideoPlayError(int code, String msg) {
                            Log.d(TAG, "onVideoPlayError :code = " + code + ",msg = " + msg);
                        }
                    });
                }
            }

        }
    }


    /**
     * Loads the image asynchronously through the ImageLoader configured in Init.
     */
    private static void showImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }


    /**
     * Shared close path, used by the cancel listener and by the close button when adStatus is not
     * 0.
     */
    public static void click(){
        nativeAdContainer.setVisibility(View.GONE);
        dialog.dismiss();
        if(mNativeAd != null) {
            mNativeAd.destroyAd();
        }

        MainActivity.activity.openBanner();
        // Refills the spare list after a close, subject to the three-spare cap.
        initData(false);
    }
}
