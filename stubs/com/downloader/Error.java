// Stand-in for the app's PRDownloader fork: why a download failed (a server answer or a connection fault).
package com.downloader;

public class Error {

    private final boolean serverError;
    private final String message;

    Error(boolean serverError, String message) {
        this.serverError = serverError;
        this.message = message;
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return !serverError;
    }

    /** The server's status line for a server error, the fault's message for a connection error. */
    public String getServerErrorMessage() {
        return message;
    }
}
