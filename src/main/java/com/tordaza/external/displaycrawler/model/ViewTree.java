package com.tordaza.external.displaycrawler.model;

import com.tordaza.external.displaycrawler.internal.model.view.ViewGroupModel;

import java.util.List;

/**
 * A crawl result: one view group model per window root.
 */
public final class ViewTree {
    private final List<ViewGroupModel> viewGroups;

    public ViewTree(List<ViewGroupModel> viewGroups) {
        // The list is kept as given, so later changes to it show here.
        this.viewGroups = viewGroups;
    }

    public List<ViewGroupModel> getViewGroups() {
        return viewGroups;
    }
}
