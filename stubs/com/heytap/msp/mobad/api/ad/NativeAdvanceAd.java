/* Stand-in for the ad network SDK, which is not served: just what this app calls, so that it can run. */
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One ad request for a position. The network's fill is what was queued for that position: a load
 * answers later on the main looper with the next queued ad, or fails when none is queued.
 */
public class NativeAdvanceAd {
    private static final int NO_FILL = -1;
    private static final Map<String, ArrayDeque<INativeAdvanceData>> queued = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable answer = this::answer;
    private final String posId;
    private final INativeAdvanceLoadListener listener;

    public NativeAdvanceAd(Context context, String posId, INativeAdvanceLoadListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /** Makes ad the network's next fill for posId. */
    public static void queue(String posId, INativeAdvanceData ad) {
        queued.computeIfAbsent(posId, k -> new ArrayDeque<>()).add(ad);
    }

    public static void clearQueued() {
        queued.clear();
    }

    public void loadAd() {
        handler.post(answer);
    }

    /** Drops an answer that has not been delivered yet. */
    public void destroyAd() {
        handler.removeCallbacks(answer);
    }

    private void answer() {
        ArrayDeque<INativeAdvanceData> ads = queued.get(posId);
        INativeAdvanceData ad = ads == null ? null : ads.poll();
        if (ad == null) {
            listener.onAdFailed(NO_FILL, "no ad for " + posId);
        } else {
            listener.onAdSuccess(Collections.singletonList(ad));
        }
    }
}
