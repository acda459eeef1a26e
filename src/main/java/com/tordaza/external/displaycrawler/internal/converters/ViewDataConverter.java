package com.tordaza.external.displaycrawler.internal.converters;

/**
 * Handed to every applyDataFromView by the crawler; the models read nothing from it.
 */
public final class ViewDataConverter {
}
