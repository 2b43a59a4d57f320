/* Stand-in for the ad network SDK, which is not served: just what this app calls, so that it can run. */
package com.heytap.msp.mobad.api.params;

public interface INativeAdFile {
    String getUrl();
}
