// Stand-in for the app's PRDownloader fork: why a download failed (a server answer or a connection fault).
package com.downloader;

public class Error {

    private final String message;

    Error(String message) {
        this.message = message;
    }

    /** The server's status line for a server error, the fault's message for a connection error. */
    public String getServerErrorMessage() {
        return message;
    }
}
