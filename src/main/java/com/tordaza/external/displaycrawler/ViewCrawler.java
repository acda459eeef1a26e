/*
 * Takes a snapshot of every window root registered with WindowManagerGlobal, turning each view
 * into a model chosen by newModel and filled by applyDataFromView. Only roots whose model is a
 * ViewGroupModel are kept, and each is walked depth-first so the children lists mirror the view
 * hierarchy. During the walk, web view and capture models are recorded in the activity or dialog
 * mask maps according to the root's window type; roots of any other type are modeled but add no
 * masks. The maps are cleared at the start of every crawl, so they reflect only the latest
 * snapshot. collectNodes flattens a result back into pre-order.
 */
package com.tordaza.external.displaycrawler;

import android.opengl.GLSurfaceView;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsSeekBar;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.AdapterViewAnimator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordaza.external.displaycrawler.internal.converters.ViewDataConverter;
import com.tordaza.external.displaycrawler.internal.model.ModelNode;
import com.tordaza.external.displaycrawler.internal.model.capture.CaptureModel;
import com.tordaza.external.displaycrawler.internal.model.view.AbsSeekBarModel;
import com.tordaza.external.displaycrawler.internal.model.view.AbsSpinnerModel;
import com.tordaza.external.displaycrawler.internal.model.view.AbstractComposeViewModel;
import com.tordaza.external.displaycrawler.internal.model.view.AdapterViewAnimatorModel;
import com.tordaza.external.displaycrawler.internal.model.view.AdapterViewModel;
import com.tordaza.external.displaycrawler.internal.model.view.AndroidComposeViewModel;
import com.tordaza.external.displaycrawler.internal.model.view.ButtonModel;
import com.tordaza.external.displaycrawler.internal.model.view.CheckBoxModel;
import com.tordaza.external.displaycrawler.internal.model.view.CheckedTextViewModel;
import com.tordaza.external.displaycrawler.internal.model.view.ComposeViewModel;
import com.tordaza.external.displaycrawler.internal.model.view.CompoundButtonModel;
import com.tordaza.external.displaycrawler.internal.model.view.EditTextModel;
import com.tordaza.external.displaycrawler.internal.model.view.FlutterNEWViewModel;
import com.tordaza.external.displaycrawler.internal.model.view.FlutterOLDViewModel;
import com.tordaza.external.displaycrawler.internal.model.view.GLSurfaceViewModel;
import com.tordaza.external.displaycrawler.internal.model.view.ProgressBarModel;
import com.tordaza.external.displaycrawler.internal.model.view.SurfaceViewModel;
import com.tordaza.external.displaycrawler.internal.model.view.TextViewModel;
import com.tordaza.external.displaycrawler.internal.model.view.ViewGroupModel;
import com.tordaza.external.displaycrawler.internal.model.view.ViewModel;
import com.tordaza.external.displaycrawler.internal.model.view.WebViewModel;
import com.tordaza.external.displaycrawler.model.ViewTree;
import com.tordaza.services.privacy.PrivacyMasks;
import com.tordaza.services.privacy.PrivacyRules;

import java.util.ArrayList;

/**
 * Builds the ViewTree of the app's windows (activities and dialogs) with a model per view, and puts
 * web views and other capture models into their display's PrivacyMasks.
 */
public final class ViewCrawler {
    /**
     * One shared converter is handed to every model; it holds no state.
     */
    private static final ViewDataConverter CONVERTER = new ViewDataConverter();

    public static ViewTree crawl(PrivacyRules rules) {
        // Emptying all three maps of both kinds first drops views that left the screen;
        // maskedViews is cleared here but never filled by the crawler.
        for (PrivacyMasks masks : new PrivacyMasks[]{rules.activityMasks, rules.dialogMasks}) {
            masks.maskedViews.clear();
            masks.maskedCaptures.clear();
            masks.maskedWebViews.clear();
        }
        ArrayList<ViewGroupModel> groups = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        // Each registered root name is one window attached by this process, such as an activity's
        // decor view or a dialog's.
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            // A root that went away between the two calls comes back null and is skipped.
            if (root == null) continue;
            ViewModel model = modelOf(root);
            // A root whose model is not a ViewGroupModel, or whose view is not a ViewGroup, is
            // left out of the tree entirely.
            if (!(model instanceof ViewGroupModel) || !(root instanceof ViewGroup)) continue;
            ViewGroupModel group = (ViewGroupModel) model;
            // TYPE_BASE_APPLICATION selects the activity masks and TYPE_APPLICATION the dialog
            // masks; any other type, for example a popup panel, gets null, and its subtree adds
            // nothing to the masks.
            PrivacyMasks masks = group.isActivityDisplay() ? rules.activityMasks
                    : (group.isDialogDisplay() ? rules.dialogMasks : null);
            addChildren(group, (ViewGroup) root, masks);
            groups.add(group);
        }
        return new ViewTree(groups);
    }

    /** The group and all its nodes, in crawl order (pre-order). */
    public static ArrayList<ModelNode> collectNodes(ViewGroupModel group) {
        ArrayList<ModelNode> nodes = new ArrayList<>();
        nodes.add(group);
        for (ViewModel child : group.children) {
            if (child instanceof ViewGroupModel) nodes.addAll(collectNodes((ViewGroupModel) child));
            else nodes.add(child);
        }
        return nodes;
    }

    /**
     * The root itself is never put into the masks, only its descendants. The web view test comes
     * first, so a model that is both a WebViewModel and a CaptureModel lands only in
     * maskedWebViews.
     */
    private static void addChildren(ViewGroupModel group, ViewGroup view, PrivacyMasks masks) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            ViewModel model = modelOf(child);
            group.children.add(model);
            if (masks != null && model instanceof WebViewModel) {
                masks.maskedWebViews.put(child, model);
            } else if (masks != null && model instanceof CaptureModel) {
                masks.maskedCaptures.put(child, model);
            }
            // Recursion needs both a group model and a real ViewGroup, so a group model over any
            // other view gets no children.
            if (model instanceof ViewGroupModel && child instanceof ViewGroup) addChildren((ViewGroupModel) model, (ViewGroup) child, masks);
        }
    }

    private static ViewModel modelOf(View view) {
        // Data is applied right after creation, so every returned model already holds the view's
        // current rect and state.
        ViewModel model = newModel(view);
        model.applyDataFromView(CONVERTER, view);
        return model;
    }

    // Most specific first; toolkit classes that may be absent are matched through their sViewClass.
    private static ViewModel newModel(View v) {
        if (is(FlutterNEWViewModel.sViewClass, v)) return new FlutterNEWViewModel();
        if (is(FlutterOLDViewModel.sViewClass, v)) return new FlutterOLDViewModel();
        if (is(AndroidComposeViewModel.sViewClass, v)) return new AndroidComposeViewModel();
        if (is(ComposeViewModel.sViewClass, v)) return new ComposeViewModel();
        if (is(AbstractComposeViewModel.sViewClass, v)) return new AbstractComposeViewModel();
        // Subclasses are tested before their superclasses: AdapterViewAnimator and AbsSpinner come
        // before AdapterView, so a Spinner becomes AbsSpinnerModel, not AdapterViewModel.
        if (v instanceof WebView) return new WebViewModel();
        if (v instanceof AdapterViewAnimator) return new AdapterViewAnimatorModel();
        if (v instanceof AbsSpinner) return new AbsSpinnerModel();
        if (v instanceof AdapterView) return new AdapterViewModel();
        // WebView is itself a ViewGroup, so it has to be matched above this line; its children are
        // still crawled because WebViewModel goes through the same recursion test.
        if (v instanceof ViewGroup) return new ViewGroupModel();
        // CheckBox extends CompoundButton, which extends Button, which extends TextView; so a
        // Switch becomes CompoundButtonModel and a plain Button becomes ButtonModel. Likewise
        // AbsSeekBar precedes ProgressBar and GLSurfaceView precedes SurfaceView.
        if (v instanceof CheckBox) return new CheckBoxModel();
        if (v instanceof CompoundButton) return new CompoundButtonModel();
        if (v instanceof Button) return new ButtonModel();
        if (v instanceof EditText) return new EditTextModel();
        if (v instanceof CheckedTextView) return new CheckedTextViewModel();
        if (v instanceof TextView) return new TextViewModel();
        if (v instanceof AbsSeekBar) return new AbsSeekBarModel();
        if (v instanceof ProgressBar) return new ProgressBarModel();
        if (v instanceof GLSurfaceView) return new GLSurfaceViewModel();
        if (v instanceof SurfaceView) return new SurfaceViewModel();
        // Any other view, an ImageView for instance, gets the plain model.
        return new ViewModel();
    }

    /**
     * A null class never matches, so the chain falls through to the framework checks.
     */
    private static boolean is(Class<?> viewClass, View view) {
        return viewClass != null && viewClass.isInstance(view);
    }
}
