package com.tordaza.bridge.model;

/**
 * A plugin for a non-View UI toolkit, matched to a model by the simple name of one of its root classes.
 */
public interface UEPlatformPluginInterface {
    /**
     * The root classes this plugin handles. Models are matched by their simple names.
     */
    Class<?>[] pluginRootClasses();
}
