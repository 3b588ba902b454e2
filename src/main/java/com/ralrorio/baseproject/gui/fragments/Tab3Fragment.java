/*
 * Shows one tab as a WebView whose first page comes from a PropertyManager lookup of "tab3.html",
 * with links that start events or the browser intercepted. onCreateView inflates the layout and
 * passes the WebView to prepareWebView, which enables scripting and storage and requests the
 * source; the registered listener loads whatever the lookup returns and then installs a
 * WebViewClient. No location-changed event is supplied, so ordinary links are left to the WebView
 * and componentsURL changes only when the lookup answers. getElementProperty reads componentsURL
 * to report the page address, and back presses first step through the WebView history.
 */
package com.ralrorio.baseproject.gui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.metta.psicologiapositiva.CustomApplication;
import com.metta.psicologiapositiva.R;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONArray;

public class Tab3Fragment extends BaseFragment {

  View element;
  /**
   * Base URL per component key, recorded only for pages loaded from packaged assets; it is
   * stripped from file: links when a location-changed event is present.
   */
  HashMap<String, String> relativeURL = new HashMap<>();
  /**
   * Last known location per component key, written by the lookup listener and read for the
   * "component1613852231100.url" property.
   */
  HashMap<String, String> componentsURL = new HashMap<>();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    v = inflater.inflate(R.layout.fragment_tab3, container, false);

    Event event = null;
    // No archive name and no events are passed, so ready, error and location-changed callbacks are
    // all skipped for this view.
    prepareWebView("component1613852231100", v.findViewById(R.id.component1613852231100), null, "tab3.html", false, null, null, event);
    loadFromSource();
    return v;
  }

  private void loadFromSource() {
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  @Override
  public void refresh(String pCrossrefkey) {
    loadFromSource();
  }

  @Override
  public boolean onBackPressed() {
    // While the page has history the back press is consumed by going back one page; otherwise the
    // base fragment handles it.
    if (((WebView) v.findViewById(R.id.component1613852231100)).canGoBack()){
      ((WebView) v.findViewById(R.id.component1613852231100)).goBack();
      return true;
    }
    return super.onBackPressed();
  }

  @Override
  public boolean getElementProperty(String key, final PropertyManager.PropertyListener propertyReceiver,
      final String pCrossrefkey) {
    // A null key is answered with null and reported as not handled.
    if (key == null) {
      propertyReceiver.onPropertyReady(pCrossrefkey, null);
      return false;
    }
    // Removes the "@element." marker, so "@element.component1613852231100.url" matches the case
    // below; other names are forwarded already stripped.
    String property = key.replace("@element.","");
    switch (property) {
      case "component1613852231100.url":
        propertyReceiver.onPropertyReady(pCrossrefkey, componentsURL.get("component1613852231100"));
        return true;
    }
    return super.getElementProperty(property, propertyReceiver, pCrossrefkey);
  }

  @Override
  public void setElementProperty(String key, Object value) {
    switch (key) {
    }
    super.setElementProperty(key, value);
  }


  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  private void prepareWebView(final String key, final WebView webView, final String filename,
      final String path,
      boolean showZoomControls, final Event onReady, final Event onError, final Event onLocationChanged) {
    // Scripts, script-opened windows and DOM storage are switched on before the source is
    // requested.
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setDomStorageEnabled(true);
    final PropertyManager.PropertyListener listener = new PropertyManager.PropertyListener() {

      @Override
      public void onPropertyReady(String s, Object o) {
        // Null leads to a blank page, values starting with "http" (https included) load as web
        // addresses, "@assets" and ".html" values load packaged files, and any other text is
        // rendered as inline HTML.
        String url = o == null ? null : o.toString();
        if (url == null) {
          webView.loadUrl("about:blank");
        } else if (url.startsWith("http")) {
          webView.loadUrl(url);
          componentsURL.put(key, url);
        }
        else if (url.startsWith("@assets")){
          // Cuts eight characters, the marker plus the next one: "@assets/web/pages/a.html" turns
          // into "web/pages/a.html", the slash searched from index 8 is at 9, and the base becomes
          // "web/pages/" under the asset root. No slash there makes indexOf return -1 and the base
          // the asset root itself.
          url = url.substring(8);
          webView.loadUrl("file:///android_asset/"+url);
          componentsURL.put(key, url);
          String ruta = url.substring(0, url.indexOf('/', 8)+1);
          relativeURL.put(key, "file:///android_asset/"+ruta);
        }
        else if (url.endsWith(".html")) {
          // A bare page name is looked up inside the filename folder under cdz/web, and that
          // folder is kept as the base for later file: links.
          webView.loadUrl("file:///android_asset/cdz/web/" + filename + "/" + url);
          componentsURL.put(key, url);
          relativeURL.put(key, "file:///android_asset/cdz/web/" + filename + "/");
        } else {
          webView.loadData(url, "text/html; charset=utf-8", "UTF-8");
          componentsURL.put(key, url);
        }
        // A fresh client is attached each time the lookup answers.
        webView.setWebViewClient(
            new WebViewClient() {
              @Override
              public void onPageFinished(WebView view, String url) {
                // on the UI thread now
                if (onReady != null) onReady.execute(null);
              }

              @Override
              public void onReceivedError(WebView view, WebResourceRequest request,
                  WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (onError != null) onError.execute(null);
              }

              @SuppressWarnings("deprecation")
              @Override
              public void onReceivedError(WebView view, int errorCode, String description,
                  String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (onError != null) onError.execute(null);
              }

              // True means the URL is handled here and the WebView does not load it; false leaves
              // navigation to the WebView.
              @Override
              public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Text that opens like a JSON object or array is executed directly as an event.
                if (url.startsWith("{") || url.startsWith("[")) {
                  // It is an object
                  new Event(url, null, view.getContext()).execute(null);
                  return true;
                } else if (url.startsWith("https://codoozer.functions/")) {
                  try {
                    JSONArray json = new JSONArray(URLDecoder.decode(url.substring(27)));
                    Event ev = new Event(json, null, webView.getContext());
                    ev.execute(null);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                  return true;
                } else if (url.startsWith("external://")) {
                  CustomApplication.instance.openBrowser(url.substring(11));
                  return true;
                } else if (onLocationChanged != null){
                  String newURL = url;
                  // Cutting the stored base turns a file: link such as ".../web/pages/b.html" into
                  // "b.html".
                  if (url.startsWith("file:")) newURL = url.substring(relativeURL.get(key).length());
                  componentsURL.put(key, newURL);
                  onLocationChanged.execute(new Event.EventListener() {

                    @Override
                    public void onSuccess() {
                      // Loads the link only when the event succeeded and did not ask to hold
                      // navigation; a failed event leaves the page unchanged.
                      if (!onLocationChanged.shouldPreventWebNavigation()){
                        webView.loadUrl(url);
                      }
                    }

                    @Override
                    public void onFailed() {

                    }
                  });
                  return true;
                }
                return false;
              }
            });
      }

    };
    // An "@asset" path goes through getKey, any other through get; "tab3.html" takes get.
    if (path.startsWith("@asset")) PropertyManager.getKey(path, webView.getContext(), listener, "componentweb");
    else PropertyManager.get(path, webView.getContext(), listener, "componentweb");

    // Turns on pinch zoom but hides the zoom buttons.
    if (showZoomControls) {
      webView.getSettings().setBuiltInZoomControls(true);
      webView.getSettings().setDisplayZoomControls(false);
    }
  }
}
