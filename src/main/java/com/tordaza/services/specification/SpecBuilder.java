/*
 * Builds the ViewportSpec for one activity frame from a crawled ViewTree and the current privacy
 * rules. It first finds the bounds of the shown group rooted in the activity's window. Then, for
 * each shown activity or dialog group, it gathers the on-screen rects of that group's masked
 * views, captures and web views into a ScreenshotSpec. A scrolling flag is taken from the
 * recording state and the masked web views, and everything is wrapped in a ScreenshotPlan. The
 * privacy rules are read on every call and never changed here.
 */
package com.tordaza.services.specification;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;

import com.tordaza.external.displaycrawler.internal.model.capture.CaptureModel;
import com.tordaza.external.displaycrawler.internal.model.view.ViewGroupModel;
import com.tordaza.external.displaycrawler.internal.model.view.ViewModel;
import com.tordaza.external.displaycrawler.internal.model.view.WebViewModel;
import com.tordaza.external.displaycrawler.internal.model.ViewVisibility;
import com.tordaza.external.displaycrawler.model.ViewTree;
import com.tordaza.services.privacy.PrivacyMasks;
import com.tordaza.services.privacy.PrivacyRules;
import com.tordaza.services.screenshot.ScreenshotSpecSource;
import com.tordaza.utilities.WindowUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class SpecBuilder {
    public final PrivacyRules privacy;

    public final ViewportSpec createSpec(Activity activity, int position, boolean fullscreen, ViewTree tree) {
        Window window = activity.getWindow();
        // Stays an empty 0,0,0,0 rect when the window is invalid or no shown group shares the
        // decor view's root.
        Rect bounds = new Rect();
        if (WindowUtils.isValidWindow(window)) {
            View rootView = window.getDecorView().getRootView();
            ArrayList<ViewGroupModel> shownGroups = new ArrayList<>();
            Iterator<ViewGroupModel> iterator = tree.getViewGroups().iterator();

            while(iterator.hasNext()) {
                ViewGroupModel model = iterator.next();
                if(model.isShown()) shownGroups.add(model);
            }

            iterator = shownGroups.iterator();

            while(iterator.hasNext()) {
                ViewGroupModel model = iterator.next();
                View view = model.getView();
                // The first shown group whose view sits under the decor view's root gives the
                // bounds; later matches are ignored.
                if(rootView == view.getRootView()) {
                    bounds = model.getOriginalRect();
                    break;
                }
            }
        }

        PrivacyRules rules = this.privacy;
        // Applies the same shown-group filter as above, rebuilt separately for the masking pass.
        ArrayList<ViewGroupModel> visibleGroups = new ArrayList<>();
        Iterator<ViewGroupModel> groupIterator = tree.getViewGroups().iterator();
        while (groupIterator.hasNext()) {
            ViewGroupModel model = groupIterator.next();
            if (model.isShown()) {
                visibleGroups.add(model);
            }
        }

        ScreenshotSpecSource dialogSpec = null;
        ScreenshotSpec activitySpec = null;
        for (ViewGroupModel model : visibleGroups) {
            PrivacyMasks masks;
            // Activity is checked first, so a group flagged as both kinds uses the activity masks;
            // groups of neither kind are skipped and get no spec.
            if (model.isActivityDisplay()) {
                masks = rules.activityMasks;
            } else if (model.isDialogDisplay()) {
                masks = rules.dialogMasks;
            } else {
                masks = null;
            }
            if (masks == null) {
                continue;
            }

            ArrayList<Rect> maskRects = new ArrayList<>();
            for (Map.Entry entry : (Set<Map.Entry>) masks.maskedViews.entrySet()) {
                // Entries with null keys are skipped in each of the three mask maps.
                if (entry.getKey() == null) {
                    continue;
                }
                ViewModel view = (ViewModel) entry.getValue();
                // Plain views must be VISIBLE, shown and attached; the captures and web views
                // below skip the visibility check and may add several rects each.
                if (view == null
                        || view.getVisibility() != ViewVisibility.VISIBLE
                        || !view.isShown() || !view.isAttachedToWindow()) {
                    continue;
                }
                maskRects.add(view.getOriginalRect());
            }

            ArrayList<Rect> captureRects = new ArrayList<>();
            for (Map.Entry entry : (Set<Map.Entry>) masks.maskedCaptures.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                CaptureModel capture = (CaptureModel) entry.getValue();
                if (capture == null || !capture.isShown() || !capture.isAttachedToWindow()) {
                    continue;
                }
                captureRects.addAll(capture.getMaskedLocationsOnScreen());
            }
            // The final order is view rects, then capture rects, then web view rects.
            maskRects.addAll(captureRects);

            ArrayList<Rect> webRects = new ArrayList<>();
            for (Map.Entry entry : (Set<Map.Entry>) masks.maskedWebViews.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                WebViewModel webView = (WebViewModel) entry.getValue();
                if (webView == null || !webView.isShown() || !webView.isAttachedToWindow()) {
                    continue;
                }
                webRects.addAll(webView.getMaskedLocationsOnScreen());
            }
            maskRects.addAll(webRects);

            ScreenshotSpec spec = new ScreenshotSpec(model, maskRects);
            // When several shown groups match, the last one of each kind wins; a group of both
            // kinds fills both slots with the same spec.
            if (model.isActivityDisplay()) {
                activitySpec = spec;
            }
            if (model.isDialogDisplay()) {
                dialogSpec = spec;
            }
        }
        // dialogSpec is never null in the plan, while activitySpec stays null if no shown activity
        // group was found.
        if (dialogSpec == null) {
            dialogSpec = new EmptyScreenshotSpec();
        }

        // true while recording reports active or any masked web view is scrolling or zooming
        boolean scrolling = rules.recordingState.isActive();
        if (!scrolling) {
            // These loops read every masked web view, shown or not, and need activityMasks and
            // dialogMasks to be non-null. For example, a hidden masked web view that is still
            // zooming sets scrolling to true.
            for (Map.Entry entry : (Set<Map.Entry>) rules.activityMasks.maskedWebViews.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                WebViewModel webView = (WebViewModel) entry.getValue();
                if (webView != null && (webView.isScrolling() || webView.isZooming())) {
                    scrolling = true;
                    break;
                }
            }
        }
        if (!scrolling) {
            for (Map.Entry entry : (Set<Map.Entry>) rules.dialogMasks.maskedWebViews.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                WebViewModel webView = (WebViewModel) entry.getValue();
                if (webView != null && (webView.isScrolling() || webView.isZooming())) {
                    scrolling = true;
                    break;
                }
            }
        }

        ScreenshotPlan plan = new ScreenshotPlan(scrolling, activitySpec, dialogSpec);

        // position and fullscreen pass through unchanged from the caller.
        return new ViewportSpec(position, fullscreen, bounds, plan);
    }
    public SpecBuilder(PrivacyRules privacy) {
        // The rules object is held by reference, so its masks are read fresh on each createSpec
        // call.
        this.privacy = privacy;
    }
}
