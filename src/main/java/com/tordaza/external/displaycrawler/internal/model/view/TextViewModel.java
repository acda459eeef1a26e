package com.tordaza.external.displaycrawler.internal.model.view;

/**
 * Model representing a {@link android.widget.TextView} object displayed on the device.
 */
public class TextViewModel extends ViewModel {
}
