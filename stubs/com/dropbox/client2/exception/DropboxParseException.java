// Stand-in for the Dropbox v1 SDK DropboxParseException (the Dropbox SDK is not available here).
package com.dropbox.client2.exception;

public class DropboxParseException extends DropboxException {

    public DropboxParseException(String message) {
        super(message);
    }
}
