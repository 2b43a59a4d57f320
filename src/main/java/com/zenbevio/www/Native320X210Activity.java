/*
 * Shows one native ad at a time as a floating window overlay at caller-given coordinates, and
 * keeps a small cache of prefetched ads as a fallback. All state is static and shared, so Init
 * must run once, after MainActivity.activity is set, before showAd or destroyAd are called. showAd
 * and destroyAd move onto the UI thread. showAd tears down any current overlay, then requests a
 * fresh ad and renders it through show; if that request fails, it falls back to the oldest cached
 * ad. Every teardown destroys the held ad object and starts a prefetch to top the cache back up.
 */
package com.zenbevio.www;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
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

public class Native320X210Activity extends Activity {
    private static AQuery mAQuery;
    /**
     * The ad that show renders, set either from a live load or taken from the front of the cache.
     */
    private static INativeAdvanceData mINativeAdData;
    /**
     * Only the most recent request object is held; each initData call replaces it, and
     * destroyOverlay destroys whichever one is held at that moment.
     */
    private static NativeAdvanceAd mNativeAd;
    private static RelativeLayout nativeAdContainer;
    /**
     * Window position for the overlay, stored by showAd and read later in show once the load
     * callback fires.
     */
    private static int nX;
    private static int nY;
    private static View view;
    private static ViewManager mWindowManager;
    /**
     * Prefetch cache, filled with one ad per successful background load and consumed from index 0.
     */
    private static ArrayList<INativeAdvanceData> mNativeList;
    private static final String TAG = "test nativeIcon:";

    /**
     * Inflates the overlay layout once and reuses it for every display, with the container
     * starting hidden; the last call starts the first background prefetch.
     */
    public static void Init() {
        view = View.inflate(MainActivity.activity, R.layout.activity_native_advance_text_img_320_210, null);
        nativeAdContainer = view.findViewById(R.id.native_advance_text_img_320_210);
        nativeAdContainer.setVisibility(View.GONE);
        // ImageLoader must be initialized here before showImage can call displayImage.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(MainActivity.activity));
        mAQuery = new AQuery(MainActivity.activity);
        mNativeList = new ArrayList<>();
        initData(false);
    }

    public static void showAd(final int x, final int y) {
        MainActivity.activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // Removing any previous overlay first stops the container from being added to the
                // window twice; this teardown also starts a prefetch.
                destroyOverlay();
                nX = x;
                nY = y;
                initView();
                // A live request with show set, so a successful load is rendered at once instead
                // of being cached.
                initData(true);
            }
        });
    }

    private static void initView() {
        nativeAdContainer.setVisibility(View.GONE);
    }

    private static void initData(final boolean show) {
        // Prefetching stops once three ads are cached: with 3 entries, initData(false) returns
        // without loading. A request with show set always loads.
        if (!show && mNativeList.size() >= 3) {
            return;
        }

        mNativeAd = new NativeAdvanceAd(MainActivity.activity, PayConstants.nativeID_320210, new INativeAdvanceLoadListener() {
            @Override
            public void onAdSuccess(List<INativeAdvanceData> list) {
                if (list != null && list.size() > 0) {
                    Log.e(TAG,"onAdSuccess" + list.size());
                    if (show) {
                        mINativeAdData = list.get(0);
                        show();
                    } else {
                        // Only the first ad of each batch is kept, so each prefetch adds at most
                        // one entry.
                        mNativeList.add(list.get(0));
                    }
                }
            }

            @Override
            public void onAdFailed(int code, String msg) {
                Log.e(TAG,"onAdFailed:" + code + "," + msg);
                // Failures of background prefetches are only logged.
                if (show) {
                    // Example: the live load fails while two ads are cached; the first is shown
                    // and removed, leaving one, and the initData(false) below starts a refill
                    // because one is under three. With an empty cache, nothing is shown.
                    if (mNativeList.size() != 0) {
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

    /**
     * Attaches the container to the window at (nX, nY) and fills its views from mINativeAdData; it
     * runs from load callbacks after showAd has removed any earlier overlay.
     */
    private static void show() {
        // Missing or no-longer-valid data shows nothing and leaves the window untouched.
        if (mINativeAdData == null || !mINativeAdData.isAdValid()) {
            return;
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = nX;
        params.y = nY;
        // Not focusable, so key input keeps going to the activity behind the overlay.
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Keeping the manager marks the container as attached, which destroyOverlay relies on to
        // remove it exactly once.
        mWindowManager = (ViewManager)MainActivity.activity.getSystemService(WINDOW_SERVICE);
        nativeAdContainer.setVisibility(View.VISIBLE);
        mWindowManager.addView(nativeAdContainer, params);

        // Stays true only when the ad has no image files, which is the only case where the video
        // container is bound below.
        boolean noImage = true;
        //1,加载图片
        if (mINativeAdData.getImgFiles() != null && mINativeAdData.getImgFiles().size() > 0) {
            noImage = false;

            showImage(mINativeAdData.getImgFiles().get(0).getUrl(), view.findViewById(R.id.img_iv));
        }

        //2,加载 logo
        if (mINativeAdData.getLogoFile() != null) {
            showImage(mINativeAdData.getLogoFile().getUrl(), view.findViewById(R.id.logo_iv));
        }

        //3,加载标题内容
        mAQuery.id(view.findViewById(R.id.title_tv)).text(mINativeAdData.getTitle() != null ? mINativeAdData.getTitle() : "");

        //4,加载描述内容
        mAQuery.id(view.findViewById(R.id.desc_tv)).text(mINativeAdData.getDesc() != null ?mINativeAdData.getDesc(): "");

        //5,设置关闭按钮
        mAQuery.id(view.findViewById(R.id.close_iv)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                destroyAd();
            }
        });

        //6,设置按钮文字
        mAQuery.id(view.findViewById(R.id.click_bn)).text(mINativeAdData.getClickBnText() != null ? mINativeAdData.getClickBnText() : "");

        //7,广告交互监听器
        mINativeAdData.setInteractListener(new INativeAdvanceInteractListener() {
            @Override
            public void onClick() {
                Log.e(TAG,"onClick");
            }

            @Override
            public void onShow() {
                Log.e(TAG,"onShow");
            }

            @Override
            public void onError(int errorCode, String msg) {
                Log.e(TAG,"onError" + errorCode + "," + msg);
            }
        });

        // Views in this list become click targets handed to the ad object by bindToView; the close
        // button is left out and handled by its own listener.
        NativeAdvanceContainer container = view.findViewById(R.id.native_ad_container);
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(view.findViewById(R.id.click_bn));
        clickViewList.add(view.findViewById(R.id.img_iv));
        clickViewList.add(view.findViewById(R.id.logo_iv));
        clickViewList.add(view.findViewById(R.id.video_container));
        clickViewList.add(view.findViewById(R.id.native_ad));

        //8,绑定原生广告到容器
        mINativeAdData.bindToView(MainActivity.activity, container, clickViewList);

        if (noImage) {
            MediaView videoContainer = view.findViewById(R.id.video_container);

            //9,创意类型为 13 时绑定视频播放容器
            if (mINativeAdData.getCreativeType() == 13) {
                // Video playback callbacks are only logged.
                mINativeAdData.bindMediaView(MainActivity.activity, videoContainer, new INativeAdvanceMediaListener() {
                    @Override
                    public void onVideoPlayStart() {
                        //视频播放开始上报
                        Log.d(TAG,"onVideoPlayStartReport");
                    }

                    @Override
                    public void onVideoPlayComplete() {
                        //视频播放完成上报
                        Log.d(TAG,"onVideoPlayComplete");
                    }

                    @Override
                    public void onVideoPlayError(int code, String msg) {
                        //视频播放错误上报
                        Log.d(TAG, "onVideoPlayError :" + "code = " + code + ",msg = " + msg);
                    }
                });
            }
        }
    }


    /**
     * Loads the URL asynchronously into the view, so the image can appear after show has returned.
     */
    private static void showImage(String url, ImageView iv) {
        ImageLoader.getInstance().displayImage(url, iv);
    }

    /**
     * Has the same effect as the close button: the overlay is removed through destroyAd.
     */
    public static void click() {
        destroyAd();
    }

    /**
     * Posts the teardown to the UI thread, so callers on other threads can use it.
     */
    public static void destroyAd() {
        MainActivity.activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                destroyOverlay();
            }
        });
    }

    /**
     * Runs on the UI thread. Hides the container and detaches it only if show attached it, then
     * destroys the held ad object and begins a prefetch, so every close also refills the cache.
     */
    private static void destroyOverlay() {
        if (nativeAdContainer != null) {
            nativeAdContainer.setVisibility(View.GONE);
            if (mWindowManager != null) {
                mWindowManager.removeView(nativeAdContainer);
                mWindowManager = null;
            }
        }

        if (mNativeAd != null) {
            mNativeAd.destroyAd();
        }
        initData(false);
    }
}
