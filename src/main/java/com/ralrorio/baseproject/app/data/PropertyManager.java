/*
 * Resolves a value for a listener: element references are answered by the shown fragment, anything
 * else is passed back unchanged.
 */
package com.ralrorio.baseproject.app.data;

import android.content.Context;

import com.metta.psicologiapositiva.CustomApplication;
import com.metta.psicologiapositiva.MainActivity;

public class PropertyManager {

  public interface PropertyListener {
    void onPropertyReady(String pCrossrefkey, Object value);
  }

  public static void get(String value, Context context, PropertyListener listener, String pCrossrefkey) {
    // Assumes currentActivity is a MainActivity with a shown fragment; a null value is passed back
    // as null.
    if (value != null && value.startsWith("@element.")) {
      ((MainActivity) CustomApplication.instance.currentActivity).currentFragment
          .getElementProperty(value, listener, pCrossrefkey);
    } else {
      listener.onPropertyReady(pCrossrefkey, value);
    }
  }

  public static void getKey(String key, Context context, PropertyListener listener, String pCrossrefkey) {
    listener.onPropertyReady(pCrossrefkey, key);
  }
}
