/*
 * Small file-system helpers over java.io.File.
 */
package com.welrenia.txwgen2.iflyTtsAikit;

import java.io.File;

public class FileUtils {

    /**
     * True for a folder that is missing or holds nothing.
     */
    public static boolean isDirectoryEmpty(String path) {
        String[] names = new File(path).list();
        // list returns null for a missing path or one that is not a folder, so a plain file also
        // counts as empty.
        return names == null || names.length == 0;
    }

    public static void createDirectory(String path) {
        // mkdirs makes missing parents too; its false result, for an existing folder or a failure,
        // is ignored.
        new File(path).mkdirs();
    }
}
