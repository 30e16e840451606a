/*
 * Downloads a voice resource archive over HTTP and unpacks it under the app's internal files
 * directory. It also reports whether a voice subdirectory already holds data, and reads speech
 * settings from the default shared preferences. Every method works through the static activity
 * field, which must be assigned before any call. downloadFileLanguage and isPathDirectoryEmpty
 * both rewrite the shared aikitPathInData string, the first with the base aikit directory and the
 * second with a per-voice subdirectory.
 */
package com.welrenia.txwgen2.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.welrenia.txwgen2.MainActivity;
import com.welrenia.txwgen2.iflyTtsAikit.DataTool;
import com.welrenia.txwgen2.iflyTtsAikit.FileUtils;

import java.io.File;

public class AnZhanUtil {


    //自语音----------------
    public static MainActivity activity;
    /**
     * The download is handed to HttpTool.asyncDownload, and unpacking happens in its callback
     * rather than in this method.
     */
    public static void downloadFileLanguage(String path){
        System.out.print("-------java---downloadFileLanguage------path:"+path+"\n");

        File aikitfile = new File(activity.getFilesDir(), aikitPathReal);

        aikitPathInData = aikitfile.getAbsolutePath() + "/";
        // This copy is captured as a final local because the anonymous callback can only read
        // effectively final locals. Because Strings are immutable, a later change to
        // aikitPathInData does not move the unpack target.
        final String unZipDir = aikitPathInData;
        if (FileUtils.isDirectoryEmpty(aikitPathInData)) {
            FileUtils.createDirectory(aikitPathInData);
        }

        //下载

        String url = "https://downloads.example/client/LandHengHonor/webPC5/RES_XTTS/"+path+".zip";
        //下载文件方法调用

        File file = new File(activity.getExternalCacheDir(), path + ".zip");
        // The archive is saved in the external cache directory under the requested name plus
        // ".zip"; for path "zh" that is zh.zip.
        String zipPath = file.getAbsolutePath();
        System.out.print("--------aikitPathInData1:"+zipPath);

        //下载完成回调
        HttpTool.asyncDownload(url,zipPath,new HttpTool.Callback(){
            @Override
            public void result(String savedPath) {
                // A null savedPath skips unpacking, and unzip exceptions are only printed, so the
                // caller never learns of a failure.
                if(savedPath!=null){
                    try{
                        System.out.print("--------开始解压------text:"+savedPath+",aikitPathInData:"+unZipDir);
                        DataTool.unZip(savedPath,unZipDir);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    //判断语音目录是否有数据--------------
    private static String aikitPathInData = "";
    private static String aikitPathReal = "/xzhd/aikit/";
    /**
     * Returns the string "1" when <files dir>/xzhd/aikit/<path>/ holds data and "0" when FileUtils
     * reports it empty. As a side effect, it leaves aikitPathInData pointing at that subdirectory.
     */
    public static String isPathDirectoryEmpty(String path) {
        File aikitfile = new File(activity.getFilesDir(), aikitPathReal+path+"/");
        aikitPathInData = aikitfile.getAbsolutePath() + "/";
        if (FileUtils.isDirectoryEmpty(aikitPathInData)) {
            return "0";
        }else{
            return "1";
        }
    }



    /**
     * Returns null for a null context. On API 24 and above, preferences come from device-protected
     * storage, which can be read before the user unlocks the device. Older versions, or a null
     * protected context, fall back to the given context.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        if (context == null) {
            return null;
        }
        Context storageContext = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            storageContext = context.createDeviceProtectedStorageContext();
        }
        if (storageContext == null) {
            storageContext = context;
        }
        return PreferenceManager.getDefaultSharedPreferences(storageContext);
    }
    /**
     * Each setting getter falls back to its default both when no preferences are available and
     * when the key was never stored; for pitch that default is 50.
     */
    public static int getPitch() {
        SharedPreferences sp = getSharedPreferences(activity);
        if (null == sp) {
            return 50;
        }
        return sp.getInt("pitch", 50);
    }

    /**
     * Speed defaults to 80 and is also printed on every read.
     */
    public static int getSpeed() {
        SharedPreferences sp = getSharedPreferences(activity);

        if (null == sp) {
            return 80;
        }
        int speed = sp.getInt("speed", 80);
        System.out.println("---------getSpeed speed=" + speed + "\n");
        return speed;
    }

    /**
     * Volume defaults to 100.
     */
    public static int getVolume() {
        SharedPreferences sp = getSharedPreferences(activity);
        if (null == sp) {
            return 100;
        }
        return sp.getInt("volume", 100);
    }
    /**
     * Scale defaults to 1.
     */
    public static int getScale() {
        SharedPreferences sp = getSharedPreferences(activity);
        if (null == sp) {
            return 1;
        }
        return sp.getInt("scale", 1);
    }

}
