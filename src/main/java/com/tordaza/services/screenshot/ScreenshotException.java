package com.tordaza.services.screenshot;

public class ScreenshotException extends Exception {
    public ScreenshotException(String message) {
        super(message);
    }
}
