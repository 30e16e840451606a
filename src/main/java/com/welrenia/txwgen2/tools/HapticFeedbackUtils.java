/*
 * Triggers device vibration from any Context using version-dependent platform calls. getVibrator
 * picks VibratorManager's default vibrator on API 31 and above, and VIBRATOR_SERVICE below that;
 * every public method goes through it. performLightVibration is a fixed 30 ms shot at full
 * strength through performVibration, which sets amplitude only on API 26 and above.
 * performPredefinedEffect plays system effects only on API 30 and above, and cancelVibration stops
 * whatever is playing. A missing context, missing hardware or a thrown exception ends a call
 * quietly, with exceptions only logged.
 */
package com.welrenia.txwgen2.tools;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;

/**
 * 统一的震动工具类
 * 支持多种强度的震动
 */
public class HapticFeedbackUtils {
    private static final String TAG = "HapticFeedbackUtils";

    // 震动强度常量（0-255，0最弱，255最强）
    public static final int INTENSITY_LIGHT = 50;      // 微弱震动
    public static final int INTENSITY_MEDIUM = 128;    // 中等震动
    public static final int INTENSITY_STRONG = 255;    // 强震动

    /**
     * 执行短时轻触震动（30毫秒）
     * 
     * @param context 上下文
     */
    public static void performLightVibration(Context context) {
        // Passes INTENSITY_STRONG, so "light" describes the short 30 ms length, not the amplitude.
        performVibration(context, 30, INTENSITY_STRONG);
    }

    /**
     * 执行震动
     * 
     * @param context 上下文
     * @param durationMs 震动时长（毫秒）
     * @param intensity 震动强度（0-255）
     */
    public static void performVibration(Context context, long durationMs, int intensity) {
        if (context == null) {
            Log.w(TAG, "Context is null");
            return;
        }

        try {
            Vibrator vibrator = getVibrator(context);
            // hasVibrator is false on devices without vibration hardware, so nothing is played
            // there.
            if (vibrator == null || !vibrator.hasVibrator()) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0+ 支持振幅控制
                int amplitude = Math.max(0, Math.min(intensity, 255)); // 限制在0-255范围内
                VibrationEffect effect = VibrationEffect.createOneShot(durationMs, amplitude);
                vibrator.vibrate(effect);
            } else {
                // Android 7.1及以下只支持时长
                vibrator.vibrate(durationMs);
            }
        } catch (Exception e) {
            Log.e(TAG, "performVibration error", e);
        }
    }

    /**
     * 使用预定义效果执行震动
     * 需要Android 11 (API 30)+
     * 
     * @param context 上下文
     * @param effectId 预定义效果ID（如 VibrationEffect.EFFECT_TICK）
     */
    public static void performPredefinedEffect(Context context, int effectId) {
        // Unlike performVibration, there is no fallback for older versions; the call simply does
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return; // Android 11以下不执行预定义效果
        }

        try {
            Vibrator vibrator = getVibrator(context);
            if (vibrator == null || !vibrator.hasVibrator()) {
                return;
            }

            // effectId is passed straight to createPredefined, for example
            // VibrationEffect.EFFECT_TICK.
            vibrator.vibrate(VibrationEffect.createPredefined(effectId));
        } catch (Exception e) {
            Log.e(TAG, "performPredefinedEffect error", e);
        }
    }

    /**
     * A null context yields null, which every caller treats as having no vibrator.
     */
    private static Vibrator getVibrator(Context context) {

        if (context == null) {
            return null;
        }

        // API 31 (S) and above obtain the vibrator through VibratorManager instead of the older
        // VIBRATOR_SERVICE lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager vibratorManager = (VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            return vibratorManager != null ? vibratorManager.getDefaultVibrator() : null;
        } else {
            @SuppressWarnings("deprecation")
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            return vibrator;
        }
    }

    /**
     * 取消当前震动
     * 
     * @param context 上下文
     */
    public static void cancelVibration(Context context) {

        // Only a null vibrator stops the cancel; hasVibrator is not checked here.
        try {
            Vibrator vibrator = getVibrator(context);
            if (vibrator == null) {
                return;
            }

            vibrator.cancel();
        } catch (Exception e) {
            Log.e(TAG, "cancelVibration error", e);
        }
    }
}
