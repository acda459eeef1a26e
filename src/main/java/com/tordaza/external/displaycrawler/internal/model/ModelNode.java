package com.tordaza.external.displaycrawler.internal.model;

/**
 * A node of a crawled view tree.
 */
public interface ModelNode {
}
