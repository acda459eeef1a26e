package com.tordaza.services.privacy;

import java.util.HashMap;

/**
 * Masks of one display kind, keyed by View: view models, capture models and web view models.
 */
public final class PrivacyMasks {
    /**
     * Raw maps keyed by the View instance. ViewCrawler clears them at the start of every crawl.
     */
    public final HashMap maskedViews = new HashMap();
    public final HashMap maskedCaptures = new HashMap();
    public final HashMap maskedWebViews = new HashMap();
}
