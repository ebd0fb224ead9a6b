/* Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves: a multipart upload over the JDK's HttpURLConnection. */
package com.androidnetworking.common;

/** Taken and not used: every request runs on a thread of its own. */
public enum Priority {
    /**
     * Only HIGH and IMMEDIATE exist here; the library's Priority also has LOW and MEDIUM.
     */
    HIGH, IMMEDIATE
}
