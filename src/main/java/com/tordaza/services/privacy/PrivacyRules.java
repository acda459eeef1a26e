package com.tordaza.services.privacy;

import com.tordaza.services.recording.RecordingState;

/**
 * The masks for activity and dialog displays, and the recording state.
 */
public final class PrivacyRules {
    /**
     * Owned by one RecordingManager and shared with its SpecBuilder, so the crawl's masks reach
     * the spec.
     */
    public final PrivacyMasks activityMasks = new PrivacyMasks();
    public final PrivacyMasks dialogMasks = new PrivacyMasks();
    public final RecordingState recordingState = new RecordingState();
}
