/*
 * Tracks masking state that page JavaScript reports as JSON for a web view, and turns it into
 * screen rectangles to mask. updateWebDisplayMonitor stores the scroll and zoom flags, the content
 * width and rectangles in page coordinates. getMaskedLocationsOnScreen scales those rectangles by
 * view width over content width, then shifts them by the view's position on screen.
 * applyDataFromView must run before any update, because it creates the rectangle set that updates
 * fill.
 */
package com.tordaza.external.displaycrawler.internal.model.view;

import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;

import androidx.collection.ArraySet;

import com.tordaza.bridge.model.UEPlatformPluginInterface;
import com.tordaza.external.displaycrawler.internal.converters.ViewDataConverter;
import com.tordaza.external.displaycrawler.internal.model.capture.CaptureModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.Strictness;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tordaza.utilities.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

public class WebViewModel extends ViewModel implements CaptureModel {
   public static class JSPoint {
      @Expose
      @SerializedName(value="x")
      double mValueX;
      @Expose
      @SerializedName(value="y")
      double mValueY;

      private JSPoint() {
      }

   }

   public static class JSSize {
      @Expose
      @SerializedName(value="height")
      double mHeight;
      @Expose
      @SerializedName(value="width")
      double mWidth;

      private JSSize() {
      }

   }

   public static class JSRect {
      @Expose
      @SerializedName(value="origin")
      public WebViewModel.JSPoint mOrigin;
      @Expose
      @SerializedName(value="size")
      public WebViewModel.JSSize mSize;

      private JSRect() {
      }

      /**
       * Adds size to origin and truncates each edge, e.g. origin (10.7, 5.2) and size (20, 30)
       * give Rect(10, 5, 30, 35).
       */
      public Rect toRect() {
         return new Rect((int)this.mOrigin.mValueX, (int)this.mOrigin.mValueY, (int)(this.mOrigin.mValueX + this.mSize.mWidth), (int)(this.mOrigin.mValueY + this.mSize.mHeight));
      }
   }

   public static class JSMonitorData {
      @Expose
      @SerializedName(value="IsScrolling")
      boolean mIsScrolling;
      @Expose
      @SerializedName(value="isZooming")
      boolean mIsZooming;
      @Expose
      @SerializedName(value="locationsToMask")
      ArrayList<WebViewModel.JSRect> mLocationsToMask;
      @Expose
      @SerializedName(value="windowWidth")
      double mWindowWidth;

      private JSMonitorData() {
      }
   }
   private static final Gson sCoder = (new GsonBuilder()).setStrictness(Strictness.LENIENT).excludeFieldsWithoutExposeAnnotation().create();
   double mContentWidth;
   boolean mIsScrolling;
   boolean mIsZooming;
   Set<Rect> mLocationsToMask;
   /**
    * Reused buffer for getLocationOnScreen, with x at index 0 and y at index 1.
    */
   private final int[] mScreenOffset = new int[2];


   // Scales a rect from web content coordinates to the view's pixel width.
   private Rect convertRectToAndroidCoordinateSpace(View view, double contentWidth, Rect rect) {
      // Example: a view width of 1080 and a content width of 360 give a scale of 3, so rect (10,
      // 20, 110, 70) becomes (30, 60, 330, 210). The only caller runs after isSecured has ruled
      // out a content width of zero or less.
      double scale = view.getWidth();
      scale /= contentWidth;
      int left = (int)(rect.left * scale);
      int top = (int)(rect.top * scale);
      int right = (int)(rect.right * scale);
      return new Rect(left, top, right, (int)(rect.bottom * scale));
   }

   private double getContentWidth() {
      return this.mContentWidth;
   }

   private Set<Rect> getWebContentLocations() {
      View view = this.getView();
      double contentWidth = this.getContentWidth();
      ArraySet<Rect> locations = new ArraySet<>();
      // Without a view, the result is an empty set.
      if(view != null) {
         Iterator<Rect> iterator = this.getWebLocations().iterator();

         while(iterator.hasNext()) {
            locations.add(this.convertRectToAndroidCoordinateSpace(view, contentWidth, iterator.next()));
         }
      }

      return locations;
   }

   private Set<Rect> getWebLocations() {
      return Collections.unmodifiableSet(this.mLocationsToMask);
   }

   private Set<Rect> screenLocations(View view, Set<Rect> rects) {
      ArraySet<Rect> locations = new ArraySet<>();
      // Example: with the view at screen (0, 200), rect (30, 60, 330, 210) becomes (30, 260, 330,
      // 410).
      view.getLocationOnScreen(this.mScreenOffset);
      Iterator<Rect> iterator = rects.iterator();

      while(iterator.hasNext()) {
         Rect rect = iterator.next();
         int[] offset = this.mScreenOffset;
         int offsetX = offset[0];
         int offsetY = offset[1];
         locations.add(new Rect(rect.left + offsetX, rect.top + offsetY, offsetX + rect.right, offsetY + rect.bottom));
      }

      return locations;
   }

   private Set<Rect> securedLocation() {
      ArraySet<Rect> locations = new ArraySet<>();
      // Masks the single rectangle from getOriginalRect instead of the rectangles for individual
      // elements.
      locations.add(this.getOriginalRect());
      return locations;
   }

   @Override
   public void applyDataFromView(ViewDataConverter converter, View view) {
      super.applyDataFromView(converter, view);
      // Clears the flags and width, so the view counts as secured until fresh JSON arrives.
      this.resetMonitor();
      // The set is created only once; later calls keep the stored rectangles.
      if(this.mLocationsToMask == null) {
         this.mLocationsToMask = new ArraySet<>();
      }

   }

   @Override
   public Set<Rect> getMaskedLocationsOnScreen() {
      View view = this.getView();
      Set<Rect> locations;
      // A missing view gives no rectangles; a secured view gives the whole rectangle; otherwise
      // the scaled web rectangles are placed on screen.
      if(view == null) {
         locations = new ArraySet<>();
      } else if(this.isSecured()) {
         locations = this.securedLocation();
      } else {
         locations = this.screenLocations(view, this.getWebContentLocations());
      }

      return locations;
   }

   public WebView getWebView() {
      return (WebView)this.getView();
   }

   public boolean isScrolling() {
      return this.mIsScrolling;
   }

   @Override
   public boolean isSecured() {
      // A content width of zero or less, zooming or scrolling each force full masking before the
      // superclass rule is consulted.
      return this.getContentWidth() <= 0.0D? true:(this.isZooming()?true:(this.isScrolling()?true: super.isSecured()));
   }

   public boolean isZooming() {
      return this.mIsZooming;
   }

   @Override
   public UEPlatformPluginInterface platformPlugin() {
      return null;
   }

   public synchronized void resetMonitor() {
      this.mIsZooming = false;
      this.mIsScrolling = false;
      this.mContentWidth = 0.0D;
   }

   public synchronized void updateWebDisplayMonitor(String json) {
      if(json != null && !json.isEmpty() && !json.equalsIgnoreCase("null")) {
         // Removing every backslash unescapes the quotes inside the returned JavaScript string,
         // e.g. "{\"isZooming\":true}" becomes "{"isZooming":true}", and the substring step then
         // yields {"isZooming":true}.
         String unescaped = json.replace("\\", "");
         // Drops the surrounding quotes of the returned JavaScript string.
         String content = unescaped.substring(1, unescaped.length() - 1);
         try {
            WebViewModel.JSMonitorData data = sCoder.fromJson(content, WebViewModel.JSMonitorData.class);
            this.mIsZooming = data.mIsZooming;
            this.mIsScrolling = data.mIsScrolling;
            this.mContentWidth = data.mWindowWidth;
            // If locationsToMask is absent, the loop throws a NullPointerException that is caught
            // here. By then the flags and width are already updated and the set is already empty.
            this.mLocationsToMask.clear();
            for(WebViewModel.JSRect rect : data.mLocationsToMask) {
               this.mLocationsToMask.add(rect.toRect());
            }
         } catch(JsonParseException | NullPointerException e) {
            LogUtils.LOGGER.log(Level.INFO, "WVVM: gVB: PxC " + e.getMessage());
         }
         return;
      }
      // Null, empty or "null" input zeroes the width, which makes isSecured true, while the flags
      // and rectangles keep their previous values.
      this.mContentWidth = 0.0D;
   }
}
