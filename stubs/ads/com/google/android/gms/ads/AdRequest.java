/*
 * Stand-in for Google Mobile Ads, which no registry here serves: only the members the app calls.
 * No ad ever loads: a request fails with ERROR_CODE_NO_FILL and nothing is shown.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
