package com.welrenia.txwgen2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standins.StandInServers;

/** The local log and its upload, called as the page's script calls them. */
public class LogTest extends GameScreenCase {

    /** Uploads the log as remote and waits for the upload task to end. */
    private Path upload(String remote) throws Exception {
        Path uploaded = StandInServers.FTP_HOME.resolve(remote);
        // Without this, a copy left by an earlier run could pass for this upload's result.
        Files.deleteIfExists(uploaded);
        page.android_uploadLog(remote);
        awaitUploads();
        return uploaded;
    }

    private void awaitUploads() throws Exception {
        CountDownLatch ended = new CountDownLatch(1);
        // The serial executor runs its tasks one at a time in order, so this countdown runs only
        // after every task queued before it, the upload included.
        AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
        assertTrue(ended.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void writtenLinesArriveInOrderOnTheLogServer() throws Exception {
        page.android_writeLog("game", "started");
        page.android_writeLog("battle", "won 3-1");
        List<String> lines = Files.readAllLines(upload("alice.log"));
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d game started"));
        assertTrue(lines.get(1), lines.get(1).endsWith(" battle won 3-1"));
    }

    @Test
    public void aLogOver10MbIsDeletedAfterItsUploadOnlyAndASmallerOneStays() throws Exception {
        page.android_writeLog("game", "small");
        // Takes the first entry, so the log must be the only file in the files folder.
        File log = game.getFilesDir().listFiles()[0];
        assertEquals(log.length(), upload("small.log").toFile().length());
        assertTrue(log.exists());

        try (RandomAccessFile file = new RandomAccessFile(log, "rw")) {
            // One byte past 10 MiB, with no lines written: 10,485,760 + 1 = 10,485,761 bytes.
            file.setLength(10 * 1024 * 1024 + 1);
        }
        page.android_uploadLog(""); // the server refuses an empty name
        awaitUploads();
        // A refused upload leaves even an oversized log in place.
        assertTrue(log.exists());
        assertEquals(10 * 1024 * 1024 + 1, upload("large.log").toFile().length());
        assertFalse(log.exists());
    }
}
