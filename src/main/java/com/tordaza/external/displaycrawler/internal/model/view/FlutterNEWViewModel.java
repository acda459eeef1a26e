/*
 * Captures the new-embedding FlutterView by reading the renderer's bitmap through reflection
 * instead of drawing the view. The static block resolves the view, engine and renderer classes and
 * their accessor methods once. generateViewBitmap then chains view to attached engine to renderer
 * to bitmap, and it rejects a result that is immutable or recycled, or one requested while the
 * shared debouncer is active. updateDebouncer swaps that shared debouncer, and platformPlugin
 * selects the bridge registered for FlutterView.
 */
package com.tordaza.external.displaycrawler.internal.model.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.tordaza.bridge.UEPlatformPluginManager;
import com.tordaza.bridge.model.UEPlatformPluginInterface;
import com.tordaza.external.displaycrawler.internal.converters.ViewDataConverter;
import com.tordaza.external.displaycrawler.internal.model.capture.BitmapGenerator;
import com.tordaza.external.displaycrawler.internal.model.capture.CaptureModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tordaza.services.screenshot.ScreenshotException;
import com.tordaza.utilities.Debouncer;
import com.tordaza.utilities.LogUtils;

import java.lang.reflect.Method;
import java.util.logging.Level;

/*
     Model for the new embedding FlutterView (io.flutter.embedding.android.FlutterView).
       Its bitmap is taken from the attached engine's renderer instead of the regular
       bitmap generation of views.
      */

@SuppressWarnings("ConstantConditions")
public class FlutterNEWViewModel extends ViewGroupModel implements BitmapGenerator, CaptureModel {

    private static final int DEFAULT_DEBOUNCE_MAX_EXECUTIONS = 0;
    private static final long DEFAULT_DEBOUNCE_WAIT_TIME_MS = 500L;
    public static Class<?> sViewClass;
    static Class<?> sEngineClass;
    static Class<?> sRendererClass;
    static Method sMethodGetAttachedFlutterEngine;
    static Method sMethodGetRenderer;
    static Method sMethodGetBitmap;
    private static long DEBOUNCE_WAIT_TIME_MS = DEFAULT_DEBOUNCE_WAIT_TIME_MS;
    /**
     * Shared by all instances; updateDebouncer replaces it outright rather than reconfiguring it.
     */
    private static Debouncer sDebouncer = new Debouncer(DEFAULT_DEBOUNCE_WAIT_TIME_MS);

    static {
        // The lookups run in order inside one try, so the first failure leaves that field and
        // every later field null.
        try {
            sViewClass = Class.forName("io.flutter.embedding.android.FlutterView");
            sEngineClass = Class.forName("io.flutter.embedding.engine.FlutterEngine");
            sRendererClass = Class.forName("io.flutter.embedding.engine.renderer.FlutterRenderer");

            sMethodGetAttachedFlutterEngine = sViewClass.getMethod("getAttachedFlutterEngine");
            sMethodGetRenderer = sEngineClass.getMethod("getRenderer");
            sMethodGetBitmap = sRendererClass.getMethod("getBitmap");
        } catch (Exception ignore) {
        }
    }

    /*
      Flutter screenshot is done by accessing the bitmap directly within the renderer's instance.
     */

    @SuppressWarnings("deprecation")
    @Override
    public Bitmap generateViewBitmap(Handler handler) {
        // The handler is only checked, never used; a null handler yields no bitmap.
        if (handler == null) {
            return null;
        }

        final View view = getView();
        if (view == null) {
            return null;
        }

        // Every failure here lands in the catch and becomes a null return. This covers a missing
        // engine, unresolved methods and the ScreenshotException thrown below.
        try {
            final Object flutterEngine = FlutterNEWViewModel.sMethodGetAttachedFlutterEngine.invoke(sViewClass.cast(view));
            final Object flutterRenderer = FlutterNEWViewModel.sMethodGetRenderer.invoke(flutterEngine);
            Object bitmapObject = FlutterNEWViewModel.sMethodGetBitmap.invoke(flutterRenderer);

            if (bitmapObject == null) {
                LogUtils.logger.log(Level.INFO, "Unable to retrieve fv pixel d: null o");
                return null;
            }

            if (bitmapObject instanceof Bitmap) {
                Bitmap bitmap = (Bitmap) bitmapObject;
                // For example, a recycled bitmap, or any call made while the debouncer reports
                // debounced, throws here, and the catch below turns that into null.
                if (!bitmap.isMutable() || bitmap.isRecycled() || sDebouncer.isDebounced()) {
                    throw new ScreenshotException("Can't make a screenshot because of a bad bitmap");
                }
                return bitmap;
            }
        } catch (Exception ignore) {
        }
        // Reached after a caught failure, and when getBitmap returns an object that is not a
        // Bitmap.
        return null;
    }

    /**
     * Stores the new wait time and replaces the shared debouncer; for example,
     * updateDebouncer(1000) makes later captures consult a fresh debouncer built with 1000 ms.
     */
    public static void updateDebouncer(long waitTimeInMs) {
        DEBOUNCE_WAIT_TIME_MS = waitTimeInMs;
        sDebouncer = new Debouncer(waitTimeInMs);
    }

    @Expose
    @SerializedName(Metadata.GRAVITY)
    int mGravity;

    @Override
    public void applyDataFromView(ViewDataConverter converter, View view) {
        super.applyDataFromView(converter, view);
    }

    @Override
    public UEPlatformPluginInterface platformPlugin() {
        // Uses the same lookup as the Compose models: the first bridge with a root class whose
        // simple name equals FlutterView, ignoring case.
        for (final UEPlatformPluginInterface ueppi : UEPlatformPluginManager.getInstance().getBridges()) {
            for (final Class<?> viewRoot : ueppi.pluginRootClasses()) {
                if (viewRoot.getSimpleName().equalsIgnoreCase(FlutterNEWViewModel.sViewClass.getSimpleName())) {
                    return ueppi;
                }
            }
        }
        return null;
    }

    /**
     * Interface which provides details about FlutterNEWViewModel data type.
     */
    @SuppressWarnings("ALL")
    public interface Metadata {
        String GRAVITY = "gravity";
    }
}
