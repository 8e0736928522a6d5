package com.app.jitya;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Google's sign-in on a phone with a Google account, as a plain stand-in. The
 * token call answers for the account asked, with a token that names it ("account:<name>"), which
 * the calendar replacement in stubs/backend reads as that account.
 */
@Implements(GoogleAuthUtil.class)
public class GoogleSignInShadow {

    @Implementation
    public static String getToken(Context context, String accountName, String scope) {
        return "account:" + accountName;
    }
}
