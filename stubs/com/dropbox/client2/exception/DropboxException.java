// Stand-in for the Dropbox v1 SDK DropboxException (the Dropbox SDK is not available here).
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

    public DropboxException(String message) {
        super(message);
    }

    public DropboxException(Throwable cause) {
        super(cause);
    }
}
