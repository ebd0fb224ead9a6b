/* Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves: a multipart upload over the JDK's HttpURLConnection. */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends its parameters and files as one multipart/form-data POST on a thread of its own. The
 * progress (bytes of the files sent, of their total), the JSON answer and any error (a failed
 * connection, an HTTP error status, an answer that is not a JSON object) reach the listeners on the
 * main thread.
 */
public class ANRequest {
    private static final String BOUNDARY = "----DowrUploadBoundary7MA4YWxkTrZu0gW";
    private final String url;
    private final Map<String, String> parameters;
    private final Map<String, File> files;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private UploadProgressListener progressListener;

    ANRequest(MultiPartBuilder builder) {
        url = builder.url;
        parameters = builder.parameters;
        files = builder.files;
    }

    public static class MultiPartBuilder {
        private final String url;
        private final Map<String, String> parameters = new LinkedHashMap<>();
        private final Map<String, File> files = new LinkedHashMap<>();

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            parameters.put(key, value);
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            files.put(key, file);
            return this;
        }

        /**
         * The tag is dropped here; Fast Android Networking keeps it so that requests can be
         * cancelled by tag.
         */
        public MultiPartBuilder setTag(Object tag) {
            return this;
        }

        /**
         * Ignored here; the library uses the priority to order its request queue.
         */
        public MultiPartBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject response = new JSONObject(post());
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(response);
                        }
                    });
                } catch (final Exception e) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            // Every failure reaches onError as ANError(e) built from the
                            // exception, so an HTTP error's status and body travel only in the
                            // exception's message; the library builds such an ANError from the
                            // response, with its error code and body.
                            listener.onError(new ANError(e));
                        }
                    });
                }
            }
        }, "upload").start();
    }

    private String post() throws IOException {
        // Each part's head (and a file part's closing line) is built first, so the length is known.
        List<byte[]> heads = new ArrayList<>();
        long length = 0;
        long fileTotal = 0;
        for (Map.Entry<String, String> parameter : parameters.entrySet())
            heads.add(bytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + parameter.getKey() + "\"\r\n\r\n"
                    + parameter.getValue() + "\r\n"));
        for (Map.Entry<String, File> file : files.entrySet()) {
            String type = URLConnection.guessContentTypeFromName(file.getValue().getName());
            heads.add(bytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
                    + file.getValue().getName() + "\"\r\nContent-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n"));
            fileTotal += file.getValue().length();
        }
        byte[] fileEnd = bytes("\r\n");
        byte[] end = bytes("--" + BOUNDARY + "--\r\n");
        for (byte[] head : heads)
            length += head.length;
        length += fileTotal + (long) files.size() * fileEnd.length + end.length;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        connection.setFixedLengthStreamingMode(length);
        try (OutputStream out = connection.getOutputStream()) {
            int part = 0;
            for (; part < parameters.size(); part++)
                out.write(heads.get(part));
            long sent = 0;
            byte[] buffer = new byte[64 * 1024];
            for (File file : files.values()) {
                out.write(heads.get(part++));
                try (InputStream in = new FileInputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        sent += read;
                        progress(sent, fileTotal);
                    }
                }
                out.write(fileEnd);
            }
            out.write(end);
        }
        int status = connection.getResponseCode();
        InputStream answer = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (answer != null) {
            try (InputStream in = answer) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1)
                    body.write(buffer, 0, read);
            }
        }
        connection.disconnect();
        String text = new String(body.toByteArray(), StandardCharsets.UTF_8);
        if (status >= 400)
            throw new IOException("HTTP " + status + ": " + text);
        return text;
    }

    private void progress(final long sent, final long total) {
        if (progressListener == null)
            return;
        final UploadProgressListener listener = progressListener;
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(sent, total);
            }
        });
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
