// Stand-in for the Dropbox v1 SDK DropboxIOException (the Dropbox SDK is not available here).
// Here it wraps a failure of the local disk that stands for the account.
package com.dropbox.client2.exception;

import java.io.IOException;

public class DropboxIOException extends DropboxException {

    public DropboxIOException(IOException cause) {
        super(cause);
    }

    public DropboxIOException(String message) {
        super(message);
    }
}
