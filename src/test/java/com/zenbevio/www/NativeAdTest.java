package com.zenbevio.www;

import static com.zenbevio.www.Launch.bannerShown;
import static com.zenbevio.www.Launch.idle;
import static com.zenbevio.www.Launch.insert;
import static com.zenbevio.www.Launch.launch;
import static com.zenbevio.www.Launch.overlay;
import static com.zenbevio.www.Launch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.NativeAdvanceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    /**
     * The icon ad class must log under this exact tag; if the two differ, logged(false, ...)
     * counts zero.
     */
    private static final String ICON_TAG = "test nativeIcon:";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void noFill() {
        NativeAdvanceAd.clearQueued();
    }

    @After
    public void reset() {
        // The ad classes keep their state in statics, which outlive a test's activity.
        Native320X210Activity.destroyAd();
        // Runs what destroyAd posted before the next test launches.
        idle();
        // withAdStatusSet... sets this public static to 1.
        PayConstants.adStatus = 0;
    }

    private static NativeAdvanceData ad(String title) {
        // A valid ad with no image or logo and creative type 0; for example, ad("Sale") gives
        // description "Sale text" and button "Sale button".
        return new NativeAdvanceData(title, title + " text", title + " button", null, null, 0, true);
    }

    private static void queueInsert(INativeAdvanceData ad) {
        NativeAdvanceAd.queue(PayConstants.nativeID_640320, ad);
    }

    private static void queueIcon(INativeAdvanceData ad) {
        NativeAdvanceAd.queue(PayConstants.nativeID_320210, ad);
    }

    /** Shows ad as the insert ad or as the icon ad and returns the view that shows it, or null. */
    private static View show(boolean asInsert, INativeAdvanceData ad) {
        if (asInsert) {
            // Queued before showAd, so the load it posts finds this fill at idle. Any spare
            // prefetch that takes the fill first still leaves it to show from the cache.
            queueInsert(ad);
            Native640X320Activity.showAd();
        } else {
            queueIcon(ad);
            Native320X210Activity.showAd(10, 20);
        }
        idle();
        return asInsert ? insert() : overlay();
    }

    /** Runs r once the loads requested so far have answered, before any load they request does. */
    private static void afterPostedLoads(Runnable r) {
        // Loads answer in posting order on this looper. r therefore runs after the answers posted
        // so far, and ahead of any load those answers post, so it can check state at a failure and
        // queue a fill that only the refill gets.
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static int logged(boolean insert, String msg) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(insert ? Native640X320Activity.TAG : ICON_TAG)) {
            // Exact matches only; ShadowLog keeps the entries for the whole test, so counts add up
            // across calls.
            n += item.msg.equals(msg) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void startBuildsBothAdsAndPrefetchesOneSpareEach() throws Exception {
        // Taken by start-up's prefetch, so both queues are empty once launch returns.
        queueInsert(ad("insert spare"));
        queueIcon(ad("icon spare"));
        launch();
        // Nothing more is queued, so the loads fail and the spares fetched at start show.
        Native640X320Activity.showAd();
        Native320X210Activity.showAd(1, 2);
        idle();
        assertEquals("insert spare", text(insert(), R.id.title_tv));
        assertEquals("icon spare", text(overlay(), R.id.title_tv));
    }

    @Test
    public void insertAdShowsItsTextsAndRemovesTheBanner() throws Exception {
        launch();
        assertTrue(bannerShown());
        View shown = show(true, ad("Sale"));
        assertEquals("Sale", text(shown, R.id.title_tv));
        assertEquals("Sale text", text(shown, R.id.desc_tv));
        assertEquals("Sale button", text(shown, R.id.click_bn));
        assertFalse(bannerShown());
    }

    @Test
    public void failedInsertLoadOpensTheBannerShowsTheOldestSpareOrNothingAndRefills() throws Exception {
        MainActivity main = launch();
        // With the banner gone, a banner seen at the failure proves that the failure opened it.
        main.destroyBanner();
        boolean[] bannerOnFailure = new boolean[1];
        Native640X320Activity.showAd();
        afterPostedLoads(() -> {
            bannerOnFailure[0] = bannerShown();
            queueInsert(ad("refill"));
        });
        idle();
        assertTrue(bannerOnFailure[0]);
        // Nothing was cached when the display load failed, and "refill" was fetched only after it.
        assertNull(insert());
        NativeAdvanceAd.clearQueued(); // what no refill fetched

        Native640X320Activity.showAd();
        afterPostedLoads(() -> queueInsert(ad("second refill")));
        idle();
        // This display load also fails; the oldest spare "refill" shows, and the refill after the
        // failure caches "second refill".
        assertEquals("refill", text(insert(), R.id.title_tv));

        NativeAdvanceAd.clearQueued();
        // Closes "refill"; with the queue cleared, the prefetch on close fails, so only "second
        // refill" stays cached.
        Native640X320Activity.click();
        Native640X320Activity.showAd();
        idle();
        assertEquals("second refill", text(insert(), R.id.title_tv));
    }

    @Test
    public void failedIconLoadShowsTheSpareOrNothing() throws Exception {
        launch();
        Native320X210Activity.showAd(1, 2);
        idle();
        // No fill and no spare, so no overlay.
        assertNull(overlay());
        // showAd's teardown prefetches this as a spare before its display load, which then fails.
        queueIcon(ad("spare"));
        Native320X210Activity.showAd(1, 2);
        idle();
        assertEquals("spare", text(overlay(), R.id.title_tv));
    }

    @Test
    public void prefetchStopsAtThreeSpares() throws Exception {
        queueInsert(ad("1"));
        launch();
        for (String title : new String[] {"2", "3", "4"}) {
            queueInsert(ad(title));
            // Spares go from one to two with "2" and to three with "3"; at three, "4" stays
            // queued.
            Native640X320Activity.click(); // each close prefetches while fewer than three are cached
            idle();
        }
        // "4" was never fetched as a spare, so the display load gets it.
        Native640X320Activity.showAd();
        idle();
        assertEquals("4", text(insert(), R.id.title_tv));
        // The queue is now empty, so this load fails and the oldest spare, "1", shows.
        Native640X320Activity.showAd();
        idle();
        assertEquals("1", text(insert(), R.id.title_tv));
    }

    @Test
    public void insertCloseIconDismissesReopensTheBannerPrefetchesAndOpensTheIconAd() throws Exception {
        launch();
        View shown = show(true, ad("insert"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With adStatus 0, a back press cannot cancel the dialog; only the close icon closes it.
        assertFalse(shadowOf(dialog).isCancelable());
        queueIcon(ad("icon"));
        queueInsert(ad("spare"));
        shown.findViewById(R.id.close_iv).performClick();
        // Asserted before idle: the banner reopens inside the click itself.
        assertTrue(bannerShown());
        idle();
        assertNull(insert());
        // The icon ad that the close opens took the "icon" fill; the insert prefetch on close took
        // "spare".
        assertEquals("icon", text(overlay(), R.id.title_tv));
        Native640X320Activity.showAd();
        idle();
        assertEquals("spare", text(insert(), R.id.title_tv));
    }

    @Test
    public void withAdStatusSetACancelOrATapBesideTheAdClosesTheInsertAd() throws Exception {
        PayConstants.adStatus = 1;
        launch();
        show(true, ad("a"));
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertNull(insert());
        assertTrue(bannerShown());

        View shown = show(true, ad("b"));
        assertFalse(bannerShown());
        long now = SystemClock.uptimeMillis();
        // Only the release closes the ad, because MainActivity.onTouch acts on ACTION_UP.
        shown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNotNull(insert());
        shown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertNull(insert());
        assertTrue(bannerShown());
    }

    @Test
    public void iconAdShowsItsTextsAtItsPositionAndANewOneReplacesIt() throws Exception {
        launch();
        show(false, ad("first"));
        queueIcon(ad("second"));
        Native320X210Activity.showAd(30, 40);
        idle();
        // overlay() returns the first match, so "second" at 30,40 also proves the first overlay
        // was removed.
        View shown = overlay();
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) shown.getLayoutParams();
        assertEquals(30, at.x);
        assertEquals(40, at.y);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("second", text(shown, R.id.title_tv));
        assertEquals("second text", text(shown, R.id.desc_tv));
        assertEquals("second button", text(shown, R.id.click_bn));
    }

    @Test
    public void iconCloseIconDestroyAdAndClickRemoveTheOverlayOnce() throws Exception {
        launch();
        show(false, ad("a")).findViewById(R.id.close_iv).performClick();
        idle();
        assertNull(overlay());
        show(false, ad("b"));
        queueIcon(ad("spare"));
        // The overlay is removed once: destroyAd and then click on an ad already torn down must
        // not throw, and the teardown prefetches the queued "spare".
        Native320X210Activity.destroyAd();
        Native320X210Activity.click();
        idle();
        assertNull(overlay());
        NativeAdvanceAd.clearQueued(); // what no teardown prefetched
        Native320X210Activity.showAd(5, 6);
        idle();
        // The queue is empty, so the load fails and the spare prefetched at the teardown shows.
        assertEquals("spare", text(overlay(), R.id.title_tv));
    }

    @Test
    public void bannerShowsOnceAtTheBottomUntilDestroyed() throws Exception {
        MainActivity main = launch();
        main.openBanner();
        // The second call returns early, so one banner view is added.
        main.openBanner();
        assertTrue(bannerShown());
        ViewGroup content = main.findViewById(android.R.id.content);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) content.getChildAt(0).getLayoutParams()).gravity);
        main.destroyBanner();
        // A second destroy returns early, because mBannerAd is already null.
        main.destroyBanner();
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void invalidAdShowsNothing() throws Exception {
        launch();
        for (boolean asInsert : new boolean[] {true, false}) {
            // isAdValid false: neither the dialog nor the overlay appears, so show returns null.
            assertNull(show(asInsert, new NativeAdvanceData("t", "d", "b", null, null, 0, false)));
        }
    }

    @Test
    public void clickViewsReportClicksAndBindingReportsShow() throws Exception {
        launch();
        for (boolean asInsert : new boolean[] {true, false}) {
            View shown = show(asInsert, ad("ad"));
            assertEquals(1, logged(asInsert, "onShow"));
            int[] clickViews = {R.id.click_bn, R.id.img_iv, R.id.logo_iv, R.id.video_container, R.id.native_ad};
            for (int id : clickViews) {
                shown.findViewById(id).performClick();
            }
            shown.findViewById(R.id.close_iv).performClick();
            // Each of the five views is expected to be registered as a click view; the close
            // icon's click is not counted.
            assertEquals(clickViews.length, logged(asInsert, "onClick"));
            // Runs the teardown before the icon ad is tried with the same log tags.
            idle();
        }
    }

    @Test
    public void videoIsBoundOnlyForCreativeType13WithoutImagesAndAnImageShows() throws Exception {
        File png = folder.newFile("ad.png");
        // A 4 by 2 PNG, so ImageLoader can decode something real from the file URL.
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        String url = "file://" + png.getAbsolutePath();
        launch();
        for (boolean asInsert : new boolean[] {true, false}) {
            show(asInsert, new NativeAdvanceData("t", "d", "b", null, null, 12, true));
            // Creative type 12 binds no video.
            assertEquals(0, logged(asInsert, "onVideoPlayStartReport"));
            show(asInsert, new NativeAdvanceData("t", "d", "b", null, null, 13, true));
            // Type 13 without images binds the video once.
            assertEquals(1, logged(asInsert, "onVideoPlayStartReport"));
            View shown = show(asInsert, new NativeAdvanceData("t", "d", "b", url, url, 13, true));
            // Still one in total: type 13 with an image binds no video.
            assertEquals(1, logged(asInsert, "onVideoPlayStartReport"));
            ImageView image = shown.findViewById(R.id.img_iv);
            ImageView logo = shown.findViewById(R.id.logo_iv);
            // Waits at most 100 × 50 ms, which is 5 s, for both drawables.
            for (int i = 0; i < 100 && (image.getDrawable() == null || logo.getDrawable() == null); i++) {
                Thread.sleep(50); // ImageLoader decodes on its own threads and posts the result
                idle();
            }
            assertNotNull(image.getDrawable());
            assertNotNull(logo.getDrawable());
        }
    }
}
