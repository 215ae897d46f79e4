// Stand-in for the Dropbox v1 SDK AndroidAuthSession (the Dropbox SDK is not available here).
// Sign-in is approved at once: no browser or Dropbox app is opened.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;

import java.util.UUID;

public class AndroidAuthSession {

    private AppKeyPair mAppKeyPair;
    private boolean mApproved;
    private String mAccessToken;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        mAppKeyPair = appKeyPair;
    }

    public void startOAuth2Authentication(Context context) {
        mApproved = true;
    }

    public boolean authenticationSuccessful() {
        return mApproved;
    }

    public void finishAuthentication() throws IllegalStateException {
        if (!mApproved) {
            throw new IllegalStateException("Authentication was not approved.");
        }
        mAccessToken = UUID.randomUUID().toString();
    }

    public String getOAuth2AccessToken() {
        return mAccessToken;
    }
}
