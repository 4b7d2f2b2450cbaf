/* Stand-in for FullStory's session-capture SDK (an outside analytics service): logs go to android.util.Log, the
 * capture hooks hand back what they get. */
package com.fullstory;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class FS {
  private FS() {}

  public static void init(Context application, Context base) {}

  public static void log_d(String tag, String msg) { Log.d(tag, msg); }
  public static void log_d(String tag, String msg, Throwable t) { Log.d(tag, msg, t); }
  public static void log_i(String tag, String msg) { Log.i(tag, msg); }
  public static void log_i(String tag, String msg, Throwable t) { Log.i(tag, msg, t); }
  public static void log_w(String tag, String msg) { Log.w(tag, msg); }
  public static void log_w(String tag, String msg, Throwable t) { Log.w(tag, msg, t); }
  public static void log_e(String tag, String msg) { Log.e(tag, msg); }
  public static void log_e(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }

  public static void setWebViewClient(WebView webView, WebViewClient client) { webView.setWebViewClient(client); }
  public static void trackWebView(WebView webView) {}
  public static Object urlconnection_wrapInstance(Object connection) { return connection; }
  public static Object okhttp_addInterceptors(Object builder) { return builder; }
  public static void bitmap_recycle(Bitmap bitmap) { bitmap.recycle(); }
}
