/*
 * Uploads one local log file to an FTP server on a background thread and, when the upload
 * succeeds, deletes that file if it has grown past 10 MB. execute takes five strings in order:
 * host, username, password, local path and remote path. The finally block logs out and disconnects
 * whenever a connection is open, whether the upload succeeded or threw, and onPostExecute only
 * logs the outcome on the UI thread.
 */
package com.welrenia.txwgen2.webv;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class UploadLogTask extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = "UploadLogTask";

    @Override
    protected Boolean doInBackground(String... params) {
        // Fewer than five params throws ArrayIndexOutOfBoundsException, which is not caught here.
        String ftpHost = params[0];
        String ftpUsername = params[1];
        String ftpPassword = params[2];
        String filePath = params[3];
        String remoteFilePath = params[4];

        // 创建FTP客户端对象
        FTPClient ftpClient = new FTPClient();
        try {
            // 连接到FTP服务器
            ftpClient.connect(ftpHost);
            ftpClient.login(ftpUsername, ftpPassword);

            // Passive mode makes the client open the data connection to the server.
            ftpClient.enterLocalPassiveMode(); // 启用被动模式

            // 设置文件传输模式为二进制
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

            // 上传文件
            boolean uploadSuccess;
            // try-with-resources closes the local file stream even when storeFile throws.
            try (FileInputStream inputStream = new FileInputStream(filePath)) {
                uploadSuccess = ftpClient.storeFile(remoteFilePath, inputStream);
            }
            if (uploadSuccess) {
                delLog10(filePath);
            }

            return uploadSuccess;
        } catch (IOException e) {
            Log.e(TAG, "FTP upload error", e);
        } finally {
            try {
                if (ftpClient.isConnected()) {
                    ftpClient.logout();
                    ftpClient.disconnect();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error disconnecting from FTP", e);
            }
        }

        // Reached only after an IOException, since the return inside the try skips it on normal
        // completion.
        return false;
    }

    /**
     * 删除文件大于10M的log
     * @param path
     */
    protected void delLog10(String path) {
        File file= new File(path);

        if (file.exists()) {
            // The threshold is 10 × 1024 × 1024 = 10,485,760 bytes; a file of exactly that size is
            // kept, and one byte more is deleted.
            if (file.length() > 1024 * 1024 * 10) {
                // 文件存在，尝试删除
                if (file.delete()) {
                    System.out.println("Deleted file: " + file.getName());
                } else {
                    System.out.println("Failed to delete file: " + file.getName());
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            Log.i(TAG, "File uploaded successfully.");
        } else {
            Log.e(TAG, "File upload failed.");
        }
    }
}
