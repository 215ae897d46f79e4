// Stand-in for the Dropbox v1 SDK ProgressListener (the Dropbox SDK is not available here).
package com.dropbox.client2;

public abstract class ProgressListener {

    /** Shortest time in milliseconds between two onProgress calls. */
    public long progressInterval() {
        return 500;
    }

    public abstract void onProgress(long bytes, long total);
}
