// Stand-in for the Dropbox v1 SDK DropboxUnlinkedException (the Dropbox SDK is not available here).
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {

    public DropboxUnlinkedException(String message) {
        super(message);
    }
}
