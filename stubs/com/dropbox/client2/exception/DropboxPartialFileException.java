// Stand-in for the Dropbox v1 SDK DropboxPartialFileException (the Dropbox SDK is not available here).
package com.dropbox.client2.exception;

public class DropboxPartialFileException extends DropboxException {

    public DropboxPartialFileException(String message) {
        super(message);
    }
}
