// Stand-in for the Dropbox v1 SDK DropboxFileSizeException (the Dropbox SDK is not available here).
package com.dropbox.client2.exception;

public class DropboxFileSizeException extends DropboxException {

    public DropboxFileSizeException(String message) {
        super(message);
    }
}
