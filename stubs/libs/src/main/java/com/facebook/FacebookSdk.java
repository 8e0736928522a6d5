// Stand-in for the Facebook SDK (com.facebook.android:facebook-core): the served package cannot start
// here without a Facebook app id and its servers, and the app only initialises it.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /** Nothing to set up: the app makes no other Facebook call. */
    public static void sdkInitialize(Context context) {
    }
}
