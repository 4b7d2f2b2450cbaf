/*
 * Exposes the card scanner view to React Native. Props set from JavaScript reach the annotated
 * setters here, which pass them to the scanner view, parsing color strings and scaling opacity on
 * the way. Each new view gets a result listener that turns scan success, failure and progress into
 * events, sent back by view id through Utils. Commands named in getCommandsMap arrive as integer
 * ids in receiveCommand, which maps them to the permission, resume and shutdown calls on the view.
 */
package com.torrator.dyscan.reactnative;

import android.graphics.Color;

import androidx.annotation.Nullable;

import com.torrator.android.dyscan.CreditCard;
import com.torrator.android.dyscan.DyScanProgressUpdate;
import com.torrator.android.dyscan.DyScanView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManagerDelegate;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.viewmanagers.RNDyScanViewAndroidManagerDelegate;
import com.facebook.react.viewmanagers.RNDyScanViewAndroidManagerInterface;
import com.fullstory.FS;

import java.util.Map;

public class RNDyScanViewManager extends SimpleViewManager<DyScanView> implements RNDyScanViewAndroidManagerInterface<DyScanView> {
  /**
   * Built once in the constructor with this manager as its target, then returned from getDelegate
   * for every view.
   */
  private final ViewManagerDelegate<DyScanView> mDelegate;

  /**
   * Returned by getName, so it must match the component name used on the JavaScript side.
   */
  public static final String REACT_CLASS = "RNDyScanViewAndroid";

  /**
   * These ids must stay distinct and agree between getCommandsMap, which publishes them, and
   * receiveCommand, which switches on them.
   */
  private static final int COMMAND_ON_PERMISSIONS_GRANTED = 1;
  private static final int COMMAND_ON_RESUME = 2;
  private static final int COMMAND_SHUTDOWN = 3;

  public RNDyScanViewManager() {
    mDelegate = new RNDyScanViewAndroidManagerDelegate<>(this);
  }

  @Nullable
  @Override
  protected ViewManagerDelegate<DyScanView> getDelegate() {
      return mDelegate;
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  public DyScanView createViewInstance(ThemedReactContext context) {
    final DyScanView view = new DyScanView(context, null);
    view.setIsReactNative(true);
    // The listener captures both the context and this view. It reads view.getId() each time an
    // event fires, not at creation, so every event carries the id the view holds at that moment.
    view.setResultListener(new DyScanView.DyScanResultListener() {
      @Override
      public void onSuccess(CreditCard scannedCard) {
        FS.log_d(REACT_CLASS, "DYS onSuccess");

        // The scanned card becomes a WritableMap, which is the event payload.
        WritableMap card = RNDyScanModuleImpl.toWritableMap(scannedCard);

        Utils.dispatchEvent(context, view.getId(), "topScanCallback", card);
      }

      @Override
      public void onFailure(int failureReason) {
        FS.log_d(REACT_CLASS, "DYS onFailure reason: " + failureReason);

        // Failure reuses the success event name with a null payload, so JavaScript tells the two
        // apart by whether a card is present. The numeric reason is not sent.
        Utils.dispatchEvent(context, view.getId(), "topScanCallback", null);
      }

      @Override
      public void onProgressUpdate(DyScanProgressUpdate progress) {
        FS.log_d(REACT_CLASS, "DYS onProgressUpdate lastFourDigits: " + progress.getLastFourDigits() + " cardNetwork: " + progress.getNetwork());

        // Progress goes out under its own event name with just two keys, lastFourDigits and
        // cardNetwork, so partial updates reach a different JavaScript handler than final results.
        WritableMap updates= Arguments.createMap();
        updates.putString("lastFourDigits", progress.getLastFourDigits());
        updates.putString("cardNetwork", progress.getNetwork());

        Utils.dispatchEvent(context, view.getId(),"topHandleScanUpdatesCallback", updates);
      }
    });

    return view;
  }

  @Nullable
  @Override
  public Map<String, Integer> getCommandsMap() {
    // Each key is the name JavaScript uses to issue the command, and its value is the id
    // receiveCommand later receives.
    return MapBuilder.of(
      "onPermissionsGranted", COMMAND_ON_PERMISSIONS_GRANTED,
      "onResume", COMMAND_ON_RESUME,
      "shutdown", COMMAND_SHUTDOWN);
  }

  @Override
  public void receiveCommand(DyScanView view, int commandId, @Nullable ReadableArray args) {
    FS.log_d(REACT_CLASS, "received command " + commandId);
    // An id that matches no case does nothing.
    switch (commandId) {
      case COMMAND_ON_PERMISSIONS_GRANTED:
        onPermissionsGranted(view);
        break;
      case COMMAND_ON_RESUME:
        onResume(view);
        break;
      case COMMAND_SHUTDOWN:
        shutdown(view);
        break;
    }
  }

  @Nullable
  @Override
  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
    // Maps each top-prefixed name passed to dispatchEvent to the JavaScript prop that receives it,
    // e.g. topScanCallback is delivered to onScanCallback.
    return MapBuilder.<String, Object>of(
      "topScanCallback",
        MapBuilder.of("registrationName", "onScanCallback"),
      "topHandleScanUpdatesCallback",
        MapBuilder.of("registrationName", "onHandleScanUpdatesCallback"));
  }

  @ReactProp(name="awaitScanStorage", defaultBoolean = false)
  @Override
  public void setAwaitScanStorage(DyScanView view, boolean awaitScanStorage) {
    view.setAwaitScanStorage(awaitScanStorage);
  }

  @ReactProp(name="enableSidewaysScanning", defaultBoolean = false)
  @Override
  public void setEnableSidewaysScanning(DyScanView view, boolean enableSidewaysScanning) {
    view.setSidewaysScanningEnabled(enableSidewaysScanning);
  }

  @ReactProp(name="showCorners", defaultBoolean = true)
  @Override
  public void setShowCorners(DyScanView view, boolean showCorners) {
    view.setShowCorners(showCorners);
  }

  /**
   * The default of 15 applies when the prop is absent or reset.
   */
  @ReactProp(name="cornerThickness", defaultFloat = 15)
  @Override
  public void setCornerThickness(DyScanView view, float cornerThickness) {
    view.setCornerThickness(cornerThickness);
  }

  @ReactProp(name="cornerInactiveColor")
  @Override
  public void setCornerInactiveColor(DyScanView view, String color) {
    // A missing or unparseable color leaves the view's current color unchanged instead of
    // resetting it.
    Integer c = colorToInt(color);
    if (c != null) {
      view.setCornerInactiveColor(c);
    }
  }

  @ReactProp(name="cornerCompletedColor")
  @Override
  public void setCornerCompletedColor(DyScanView view, String color) {
    Integer c = colorToInt(color);
    if (c != null) {
      view.setCornerCompletedColor(c);
    }
  }

  @ReactProp(name="bgColor")
  @Override
  public void setBgColor(DyScanView view, String color) {
    Integer c = colorToInt(color);
    if (c != null) {
      view.setBgColor(c);
    }
  }

  @ReactProp(name="showTorratorLogo", defaultBoolean = true)
  @Override
  public void setShowTorratorLogo(DyScanView view, boolean showTorratorLogo) {
    view.setShowTorratorLogo(showTorratorLogo);
  }

  @ReactProp(name="bgOpacity", defaultFloat = 0.5f)
  @Override
  public void setBgOpacity(DyScanView view, float bgOpacity) {
    // Opacity is scaled to the 0 to 255 alpha range and truncated, e.g. the default 0.5 gives
    // (int) 127.5 = 127. Values outside 0 to 1 are passed on without clamping.
    view.setBgOpacity((int) (255.0f * bgOpacity));
  }

  @ReactProp(name="lightTorchWhenDark", defaultBoolean = true)
  @Override
  public void setLightTorchWhenDark(DyScanView view, boolean lightTorchWhenDark) {
    view.setLightTorchWhenDark(lightTorchWhenDark);
  }

  @ReactProp(name="vibrateOnCompletion", defaultBoolean = true)
  @Override
  public void setVibrateOnCompletion(DyScanView view, boolean vibrateOnCompletion) {
    view.setVibrateOnCompletion(vibrateOnCompletion);
  }

  @ReactProp(name="showCardOverlay", defaultBoolean = true)
  @Override
  public void setShowCardOverlay(DyScanView view, boolean showCardOverlay) {
    view.setShowCardOverlay(showCardOverlay);
  }

  @ReactProp(name="expectedBIN")
  @Override
  public void setExpectedBIN(DyScanView view, @Nullable String expectedBIN) {
    view.setExpectedBIN(expectedBIN);
  }

  @ReactProp(name="expectedLastFourDigits")
  @Override
  public void setExpectedLastFourDigits(DyScanView view, @Nullable String expectedLastFourDigits) {
    view.setExpectedLastFourDigits(expectedLastFourDigits);
  }

  @ReactProp(name="needsReview", defaultBoolean = false)
  @Override
  public void setNeedsReview(DyScanView view, boolean needsReview) {
    view.setNeedsReview(needsReview);
  }

  @Override
  public void onPermissionsGranted(DyScanView view) {
    view.onPermissionsGranted();
  }

  @Override
  public void onResume(DyScanView view) {
    view.onResume();
  }

  @Override
  public void shutdown(DyScanView view) {
    // Pause runs before destroy, so teardown follows the usual lifecycle order.
    view.onPause();
    view.onDestroy();
  }

  /**
   * Returns null for a null input and for any string Color.parseColor rejects. For example,
   * "#FF0000" gives opaque red, while an unrecognized name gives null, and callers then keep the
   * current color.
   */
  private static Integer colorToInt(String c) {
    if (c == null) {
      return null;
    }

    try {
      return Color.parseColor(c);
    } catch(IllegalArgumentException ex) {
      FS.log_d("DYS", "Failed to parse color " + c);
    }

    return null;
  }
}
