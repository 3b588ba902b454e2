/*
 * Parses a JSON list of actions, runs them in order and reports the outcome to a listener;
 * definitions can be fetched by name from a bundled asset. One action sets a flag callers read
 * after execute.
 */
package com.ralrorio.baseproject.app;

import android.app.Activity;
import android.content.Context;

import com.metta.psicologiapositiva.CustomApplication;
import com.ralrorio.baseproject.app.data.PropertyManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Event {

  public interface EventListener {
    void onSuccess();

    void onFailed();
  }

  /**
   * Starts empty so a null or unparsable string gives no actions and execute reports success.
   */
  private JSONArray actions = new JSONArray();
  private final Context context;
  private boolean preventWebNavigation;

  public Event(String json, Activity activity, Context context) {
    this.context = context;
    if (json == null) return;
    try {
      Object value = new JSONTokener(json).nextValue();
      // A single object, as in {"action":"preventWebNavigation"}, becomes a one-element list.
      if (value instanceof JSONArray) actions = (JSONArray) value;
      else actions.put(value);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public Event(JSONArray actions, Activity activity, Context context) {
    this.actions = actions;
    this.context = context;
  }

  public static String getEvent(String name, Context context) {
    try (InputStream in = context.getAssets().open("cdz/events.json")) {
      // The \A delimiter makes next() return the whole file; a missing name yields null.
      JSONArray event = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).optJSONArray(name);
      return event == null ? null : event.toString();
    } catch (IOException | JSONException e) {
      e.printStackTrace();
      return null;
    }
  }

  public void execute(EventListener listener) {
    preventWebNavigation = false;
    for (int i = 0; i < actions.length(); i++) {
      // Stops at the first failing action: with preventWebNavigation then vibrate, the flag is set
      // but onFailed fires.
      if (!run(actions.optJSONObject(i))) {
        if (listener != null) listener.onFailed();
        return;
      }
    }
    if (listener != null) listener.onSuccess();
  }

  private boolean run(JSONObject action) {
    if (action == null) return false;
    switch (action.optString("action")) {
      case "openBrowser":
        // Counts as success at once, whether or not the URL resolves; a null result opens nothing.
        PropertyManager.get(action.optString("url"), context, (key, url) -> {
          if (url != null) CustomApplication.instance.openBrowser(url.toString());
        }, "openBrowser");
        return true;
      case "preventWebNavigation":
        preventWebNavigation = true;
        return true;
    }
    return false;
  }

  public boolean shouldPreventWebNavigation() {
    return preventWebNavigation;
  }
}
