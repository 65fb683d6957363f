// Stand-in for the app's PRDownloader fork: builds the request for one download.
package com.downloader;

public class DownloadRequestBuilder {

    private final int id;
    private final String url;
    private final String dirPath;
    private final String fileName;

    DownloadRequestBuilder(int id, String url, String dirPath, String fileName) {
        this.id = id;
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest build() {
        return new DownloadRequest(id, url, dirPath, fileName);
    }
}
