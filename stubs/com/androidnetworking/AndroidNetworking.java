/* Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves: a multipart upload over the JDK's HttpURLConnection. */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    /** A multipart/form-data POST to url. */
    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }
}
