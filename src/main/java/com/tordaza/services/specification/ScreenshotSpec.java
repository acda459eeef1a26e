/*
 * Describes one shown view group for capture: the screen rects to mask, its root view, its dim
 * amount and the first bitmap-producing node beneath it. SpecBuilder builds one for each shown
 * activity or dialog group and passes in mask rects, which toRegions tags with kind 1; getRegions
 * later hands out copies tagged 3. For dialog groups, getTouchSummary turns up to three touchable
 * views into a short string of their ids.
 */
package com.tordaza.services.specification;

import android.graphics.Rect;
import android.view.View;

import com.tordaza.external.displaycrawler.ViewCrawler;
import com.tordaza.external.displaycrawler.internal.model.ModelNode;
import com.tordaza.external.displaycrawler.internal.model.capture.BitmapGenerator;
import com.tordaza.external.displaycrawler.internal.model.view.ViewGroupModel;
import com.tordaza.services.screenshot.ScreenshotSpecSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ScreenshotSpec implements ScreenshotSpecSource {
    /**
     * Regions are built once in the constructor; getRegions never returns this list itself.
     */
    public final ArrayList<MaskRegion> rects;
    public final ViewGroupModel group;
    public final View rootView;
    
    
    @Override
    public final List<MaskRegion> getRegions() {
     final ArrayList<MaskRegion> list = new ArrayList<>();
     final Iterator<? extends MaskRegion> iterator = Collections.unmodifiableList(this.rects).iterator();
     while (iterator.hasNext()) {
      final MaskRegion region = iterator.next();
      // Each copy keeps the rect but replaces the stored kind 1 with 3, and callers get a fresh
      // unmodifiable list.
      list.add(new MaskRegion(region.rect, 3));
     }
     return Collections.unmodifiableList(list);
    }

    @Override
    public final String getTouchSummary() {
        String summary = "";
        // Only dialog groups that have a root view get a summary; every other group returns the
        // empty string.
        if (this.group.isDialogDisplay() && this.rootView != null) {
            ArrayList<View> touchables = this.rootView.getTouchables();

            // Stops after three touchables. When a view has no app resource id, idName stays null
            // and append writes the text null, so views with ids a and b followed by one without
            // an id give a-b-null-.
            for (int i = 0; i < touchables.size() && i != 3; ++i) {
                StringBuilder builder = new StringBuilder();
                View view = touchables.get(i);
                String idName = null;
                if (view != null) {
                    try {
                        int id = view.getId();
                        // app-defined resource ids start at 0x7F000000
                        if (id >= 2130706432 && id <= Integer.MAX_VALUE) {
                            String resourceName = touchables.get(i).getResources().getResourceName(touchables.get(i).getId());
                            // Keeps only the part after :id/, so a name ending in :id/login gives
                            // login.
                            idName = resourceName.substring(resourceName.indexOf(":id/") + 4);
                        }
                    } catch (Exception ignored) {
                        ;
                    }
                }

                builder = builder.append(idName).append("-");
                summary = summary + builder;
            }

            // Cuts the summary to 90 chars and adds three dots, so a 100-char summary becomes 93
            // chars; trim then strips only whitespace and leaves any trailing dash.
            if (summary.length() > 90) {
                summary = summary.substring(0, 90) + "...";
            }

            summary = summary.trim();
        }

        return summary;
    }

    @Override
    public final BitmapGenerator getCaptureModel() {
        // Returns the first BitmapGenerator in the order collectNodes yields, or null when the
        // group has none.
        for(final ModelNode node : ViewCrawler.collectNodes(group)) {
            if(node instanceof BitmapGenerator) return (BitmapGenerator)node;
        }
        return null;
    }
    @Override
    public final View getRootView() { return this.rootView; }

    @Override
    public final float getDimValue() { return this.group.isDimWindow() ? this.group.getDimAmount() : -1.0f; }

    public static ArrayList<MaskRegion> toRegions(ArrayList<Rect> maskRects) {
        ArrayList<MaskRegion> regions = new ArrayList<MaskRegion>();

        for(Rect rect : maskRects) {
            regions.add(new MaskRegion(rect, 1));
        }

        return regions;
    }
    /**
     * model.getView() must not be null; the root view is resolved once here and kept.
     */
    public ScreenshotSpec(ViewGroupModel model, ArrayList<Rect> maskRects) {
        this.group = model;
        this.rootView = model.getView().getRootView();
        this.rects = toRegions(maskRects);
    }
}
