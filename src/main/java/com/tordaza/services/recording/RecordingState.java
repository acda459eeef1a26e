package com.tordaza.services.recording;

/**
 * Recording state read by SpecBuilder; nothing sets it active.
 */
public final class RecordingState {
    public boolean isActive() {
        return false;
    }
}
