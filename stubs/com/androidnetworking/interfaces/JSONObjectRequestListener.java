/* Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves: a multipart upload over the JDK's HttpURLConnection. */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {
    void onResponse(JSONObject response);

    void onError(ANError anError);
}
