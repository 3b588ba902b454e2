/*
 * Base for tab fragments, giving defaults that decline back presses and answer element property
 * requests with null.
 */
package com.ralrorio.baseproject.gui.fragments;

import android.app.Fragment;
import android.view.View;

import com.ralrorio.baseproject.app.data.PropertyManager;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

  protected View v;

  public abstract void refresh(String pCrossrefkey);

  public boolean onBackPressed() {
    return false;
  }

  public boolean getElementProperty(String key, final PropertyManager.PropertyListener propertyReceiver,
      final String pCrossrefkey) {
    // Answers synchronously before returning, so callers collecting into a list see the value at
    // once.
    propertyReceiver.onPropertyReady(pCrossrefkey, null);
    return false;
  }

  public void setElementProperty(String key, Object value) {
  }
}
