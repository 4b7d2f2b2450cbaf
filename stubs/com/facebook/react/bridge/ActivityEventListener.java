/* Stand-in for React Native (the host; no JavaScript runtime runs here): see stubhost.Host and the README. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

public interface ActivityEventListener {
  void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
  void onNewIntent(Intent intent);
}
