/*
 * Collects device make, model, OS release, API level and display size in pixels from the context's
 * resources into an insertion-ordered map, so iteration follows the order the fields are put.
 */
package com.tordaza.networkmodels.upload;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.LinkedHashMap;

/**
 * Device details sent with the session start.
 */
public final class DeviceInfoBuilder {
    public LinkedHashMap<String, Object> build(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        LinkedHashMap<String, Object> info = new LinkedHashMap<>();
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdkInt", Build.VERSION.SDK_INT);
        info.put("screenWidth", metrics.widthPixels);
        info.put("screenHeight", metrics.heightPixels);
        return info;
    }
}
