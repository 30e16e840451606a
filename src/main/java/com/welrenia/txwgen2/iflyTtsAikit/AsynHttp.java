/*
 * Each call opens a new thread and connection, so answers from several calls arrive in whatever
 * order they finish. The body is read in full as UTF-8 text before it is handed over.
 */
package com.welrenia.txwgen2.iflyTtsAikit;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GET on a background thread; on HTTP 200 the body reaches the callback on the main thread. On
 * any other answer or failure the callback is not called.
 */
public class AsynHttp<T> {

    public interface AnsyCallback<T> {
        void AnsyLoader(T body, String urlpath);
    }

    public void getAsynHttp(final String url, final AnsyCallback<T> callback) {
        new Thread(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // The cast is unchecked: read always gives a String, so T must be String
                        // for the callback to use body.
                        final T body = (T) read(connection.getInputStream());
                        // A Handler on the main looper moves the callback to the UI thread, so
                        // callbacks may touch views directly.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.AnsyLoader(body, url);
                            }
                        });
                    }
                    // Also reached on a non-200 answer, after which nothing is delivered.
                    connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies 8 KB at a time until read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // All bytes are decoded at once after the stream ends, so a multi-byte character split
        // across two buffers still decodes correctly.
        return out.toString("UTF-8");
    }
}
