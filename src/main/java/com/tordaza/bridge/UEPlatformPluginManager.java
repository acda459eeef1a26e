package com.tordaza.bridge;

import com.tordaza.bridge.model.UEPlatformPluginInterface;

import java.util.Collections;
import java.util.List;

/**
 * Holds the registered platform plugins; none are registered, so every lookup answers null.
 */
public final class UEPlatformPluginManager {
    private static final UEPlatformPluginManager INSTANCE = new UEPlatformPluginManager();

    /**
     * A single instance for the whole process, created when the class loads.
     */
    public static UEPlatformPluginManager getInstance() {
        return INSTANCE;
    }

    public List<UEPlatformPluginInterface> getBridges() {
        // Every call gets the same immutable empty list, so callers find no plugin.
        return Collections.emptyList();
    }
}
