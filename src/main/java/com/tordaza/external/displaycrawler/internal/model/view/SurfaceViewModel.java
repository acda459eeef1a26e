package com.tordaza.external.displaycrawler.internal.model.view;

/**
 * Model representing a {@link android.view.SurfaceView} object displayed on the device.
 */
public class SurfaceViewModel extends ViewModel {
}
