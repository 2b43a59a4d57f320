package com.zenbevio.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.params.NativeAdvanceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The start: `mvn -B test -Dtest=Launch`. Launches MainActivity as Android's launcher would, then
 * does the game's part: the network's fill is queued in the ad SDK stand-in, the insert ad is shown
 * and closed, which opens the icon ad, and that is closed too. Prints what each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** Starts the app from its launcher entry, runs what start-up posted and returns the running activity. */
    static MainActivity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(main, intent).setup();
        idle();
        return MainActivity.activity;
    }

    /** Runs everything posted to the main looper, ad loads answering among them. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The insert ad's view while its dialog shows, else null. */
    static View insert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.native_advance_text_img_640_320) : null;
    }

    /** The icon ad's overlay while it is attached to the window, else null. */
    static View overlay() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(MainActivity.activity.getWindowManager());
        for (View v : windowManager.getViews()) {
            if (v.getId() == R.id.native_advance_text_img_320_210) {
                return v;
            }
        }
        return null;
    }

    /** True while exactly one banner shows on MainActivity's screen. */
    static boolean bannerShown() {
        ViewGroup content = MainActivity.activity.findViewById(android.R.id.content);
        return content.getChildCount() == 1 && content.getChildAt(0).getVisibility() == View.VISIBLE;
    }

    static String text(View ad, int id) {
        return ((TextView) ad.findViewById(id)).getText().toString();
    }

    private static String texts(View ad) {
        return "title \"" + text(ad, R.id.title_tv) + "\", description \"" + text(ad, R.id.desc_tv)
                + "\", button \"" + text(ad, R.id.click_bn) + "\"";
    }

    @Test
    public void start() throws Exception {
        launch();
        System.out.println("MainActivity started; banner shown: " + bannerShown());
        NativeAdvanceAd.queue(PayConstants.nativeID_640320, new NativeAdvanceData("Spring sale",
                "Everything half price this week", "Shop now", null, null, 0, true));
        NativeAdvanceAd.queue(PayConstants.nativeID_320210, new NativeAdvanceData("Puzzle Quest",
                "A new level every day", "Install", null, null, 0, true));

        Native640X320Activity.showAd();
        idle();
        View insert = insert();
        System.out.println("insert ad dialog: " + texts(insert) + "; banner shown: " + bannerShown());

        insert.findViewById(R.id.close_iv).performClick();
        idle();
        View icon = overlay();
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) icon.getLayoutParams();
        System.out.println("insert ad closed, dialog showing: " + (insert() != null));
        System.out.println("icon ad overlay at x=" + at.x + " y=" + at.y + ", visible: "
                + (icon.getVisibility() == View.VISIBLE) + ", " + texts(icon));

        icon.findViewById(R.id.close_iv).performClick();
        idle();
        System.out.println("icon ad closed, overlay attached: " + (overlay() != null));
        System.out.println("banner shown: " + bannerShown());
    }
}
