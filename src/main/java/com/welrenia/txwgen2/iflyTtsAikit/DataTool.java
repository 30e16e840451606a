/*
 * Extracts a zip archive entry by entry into a folder, streaming each file straight from the
 * ZipInputStream with no temporary copy.
 */
package com.welrenia.txwgen2.iflyTtsAikit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DataTool {

    /**
     * Unpacks the zip file at zipPath into the folder destDir, keeping the folders it holds.
     */
    public static void unZip(String zipPath, String destDir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // Entry names are taken as paths under destDir, so an entry a/b.txt lands in
                // destDir/a/b.txt.
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parent folders are made even when the archive has no folder entries for
                    // them.
                    file.getParentFile().mkdirs();
                    // On a ZipInputStream, Files.copy stops at the end of the current entry and
                    // leaves the stream open, so the loop can go on to the next entry;
                    // REPLACE_EXISTING overwrites files from an earlier unpack.
                    Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
