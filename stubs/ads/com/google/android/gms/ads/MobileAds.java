/*
 * Stand-in for Google Mobile Ads, which no registry here serves: only the members the app calls.
 * No ad ever loads: a request fails with ERROR_CODE_NO_FILL and nothing is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
