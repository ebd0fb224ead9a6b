/* Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves: a multipart upload over the JDK's HttpURLConnection. */
package com.androidnetworking.interfaces;

public interface UploadProgressListener {
    void onProgress(long bytesUploaded, long totalBytes);
}
