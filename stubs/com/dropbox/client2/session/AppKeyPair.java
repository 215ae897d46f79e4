// Stand-in for the Dropbox v1 SDK AppKeyPair (the Dropbox SDK is not available here).
package com.dropbox.client2.session;

public class AppKeyPair {

    private String mKey;
    private String mSecret;

    public AppKeyPair(String key, String secret) {
        mKey = key;
        mSecret = secret;
    }
}
