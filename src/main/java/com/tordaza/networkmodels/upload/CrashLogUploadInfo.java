/*
 * Carries the device id for one crash log upload.
 */
package com.tordaza.networkmodels.upload;

public final class CrashLogUploadInfo {
    public final String deviceId;

    public CrashLogUploadInfo(String deviceId) {
        this.deviceId = deviceId;
    }
}
