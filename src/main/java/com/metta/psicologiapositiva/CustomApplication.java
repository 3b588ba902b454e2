/*
 * Exposes the running application through a static field, tracks the current activity, and opens
 * URLs in an outside viewer.
 */
package com.metta.psicologiapositiva;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

public class CustomApplication extends Application {

  public static CustomApplication instance;
  public Activity currentActivity;

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
  }

  public void openBrowser(String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // Needed because this starts from a non-activity context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }
}
