package com.tordaza.external.displaycrawler.internal.model.view;

/**
 * Model representing a {@link android.widget.ProgressBar} object displayed on the device.
 */
public class ProgressBarModel extends ViewModel {
}
