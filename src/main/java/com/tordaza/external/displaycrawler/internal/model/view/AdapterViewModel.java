package com.tordaza.external.displaycrawler.internal.model.view;

/**
 * Model representing a {@link android.widget.AdapterView} object displayed on the device.
 */
public class AdapterViewModel extends ViewGroupModel {
}
