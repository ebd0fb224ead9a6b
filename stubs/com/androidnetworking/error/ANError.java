/* Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves: a multipart upload over the JDK's HttpURLConnection. */
package com.androidnetworking.error;

/**
 * Wraps only a cause here; the library's ANError also carries an error code, body and detail.
 */
public class ANError extends Exception {

    public ANError(Throwable cause) {
        super(cause);
    }
}
