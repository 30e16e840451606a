/*
 * The static strings are shared by every screen in the process and all start empty. The launcher
 * fills the config fields, the sign-in sets account and ticket, and MainActivity reads the game
 * URL, account and ticket in onCreate.
 */
package com.welrenia.txwgen2.tools;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * The remote config that MainActivity1 reads from pck.json, the account and ticket of the
 * sign-in, and file downloads.
 */
public class HttpTool {
    public static String http_LoginURL = "";
    public static String http_GameURL = "";
    public static String http_updateurl = "";
    public static String http_sdkId = "";
    public static String http_ai = "";
    public static String http_fct = "";
    public static String http_channel = "";
    public static String http_clearWeb = "";
    /**
     * Kept as text; the launcher test expects "10" from pck.json.
     */
    public static String http_versionCode = "";
    public static String http_curdp = "";
    /**
     * Empty until a sign-in succeeds; the launcher test shows an empty account starts no game
     * screen.
     */
    public static String account = "";
    public static String ticket = "";

    public interface Callback {
        void result(String path);
    }

    /**
     * Saves url to path on a background thread, then hands the callback that path, or null when
     * the download failed.
     */
    public static void asyncDownload(final String url, final String path, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null unless the copy finished, so the callback tells success by a non-null
                // path.
                String saved = null;
                try (InputStream in = new URL(url).openStream()) {
                    Files.copy(in, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
                    saved = path;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Called on the download thread, not the main thread, and on failure as well, so a
                // callback that touches views must post to the UI itself.
                callback.result(saved);
            }
        }).start();
    }
}
