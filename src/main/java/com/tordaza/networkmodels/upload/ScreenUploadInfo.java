/*
 * Plain holder of a segment's screen name, its length in whole seconds as text and the device id,
 * handed to the zip upload.
 */
package com.tordaza.networkmodels.upload;

public final class ScreenUploadInfo {
    public final String screenDescription;
    public final String screenLengthSeconds;
    public final String deviceId;

    public ScreenUploadInfo(String screenDescription, String screenLengthSeconds, String deviceId) {
        this.screenDescription = screenDescription;
        this.screenLengthSeconds = screenLengthSeconds;
        this.deviceId = deviceId;
    }
}
