/* Stand-in for the ad network SDK, which is not served: just what this app calls, so that it can run. */
package com.heytap.msp.mobad.api.listener;

public interface INativeAdvanceInteractListener {
    void onClick();

    void onShow();

    void onError(int code, String msg);
}
