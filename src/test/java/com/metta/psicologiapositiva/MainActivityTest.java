/*
 * Robolectric tests that start MainActivity, switch tabs and drive each tab's WebViewClient,
 * checking loaded URLs, started browser intents, element property lookups, back handling and event
 * parsing. The helpers share the activity built in start and the shadow of the application, whose
 * queue of started intents browsed reads.
 */
package com.metta.psicologiapositiva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.gui.fragments.Tab2Fragment;
import com.ralrorio.baseproject.gui.fragments.Tab3Fragment;
import com.ralrorio.baseproject.gui.fragments.Tab4Fragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * Base URL of the bundled web pages the tabs load.
   */
  static final String WEB = "file:///android_asset/cdz/web/";

  MainActivity activity;
  ShadowApplication app;

  @Before
  public void start() {
    activity = Robolectric.setupActivity(MainActivity.class);
    app = shadowOf(CustomApplication.instance);
  }

  WebView open(int tab, int webView) {
    activity.findViewById(tab).performClick();
    // Idling the main looper lets the fragment transaction finish, so the new tab's WebView can be
    // found.
    shadowOf(Looper.getMainLooper()).idle();
    return activity.findViewById(webView);
  }

  static boolean click(WebView webView, String url) {
    WebViewClient client = shadowOf(webView).getWebViewClient();
    // True means the client handled the URL itself instead of letting the WebView load it.
    return client.shouldOverrideUrlLoading(webView, url);
  }

  Object property(String value) {
    List<Object> got = new ArrayList<>();
    PropertyManager.get(value, activity, (key, v) -> got.add(v), "test");
    // get(0) throws if the listener was not called before get returned.
    return got.get(0);
  }

  String browsed() {
    // Each call takes the next started intent, so a later call sees only newer ones; null means
    // none started.
    Intent intent = app.getNextStartedActivity();
    if (intent == null) return null;
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    return intent.getDataString();
  }

  @Test
  public void startsOnTab2AndOpensEachTab() throws Exception {
    assertTrue(activity.getApplication() instanceof CustomApplication);
    assertEquals(activity, CustomApplication.instance.currentActivity);
    assertTrue(activity.currentFragment instanceof Tab2Fragment);
    WebView tab2 = activity.findViewById(R.id.serfeliz2);
    assertEquals(WEB + "SerFeliz.zip/tab2.html", shadowOf(tab2).getLastLoadedUrl());

    WebView tab3 = open(R.id.tab3, R.id.component1613852231100);
    assertTrue(activity.currentFragment instanceof Tab3Fragment);
    // The tab3 page lives under a folder named null, as the asset check below also requires.
    assertEquals(WEB + "null/tab3.html", shadowOf(tab3).getLastLoadedUrl());

    WebView tab4 = open(R.id.tab4, R.id.serfeliz4);
    assertTrue(activity.currentFragment instanceof Tab4Fragment);
    assertEquals(WEB + "SerFeliz.zip/tab4.html", shadowOf(tab4).getLastLoadedUrl());

    for (String page : new String[] {"SerFeliz.zip/tab2.html", "null/tab3.html", "SerFeliz.zip/tab4.html"}) {
      // Opening throws if the asset is missing, failing the test.
      activity.getAssets().open("cdz/web/" + page).close();
    }
  }

  @Test
  public void linkInTab2RunsTheEventAndLoadsThePage() {
    WebView tab2 = activity.findViewById(R.id.serfeliz2);
    // The client handles the in-app link itself, loads it, and starts no browser.
    assertTrue(click(tab2, WEB + "SerFeliz.zip/tab4.html"));
    assertEquals(WEB + "SerFeliz.zip/tab4.html", shadowOf(tab2).getLastLoadedUrl());
    assertEquals("tab4.html", property("@element.serfeliz2.url"));
    assertNull(browsed());
  }

  @Test
  public void tab4EventOpensTheBrowserAndKeepsThePage() {
    WebView tab4 = open(R.id.tab4, R.id.serfeliz4);
    assertTrue(click(tab4, "https://example.org/"));
    assertEquals("https://example.org/", browsed());
    assertEquals(WEB + "SerFeliz.zip/tab4.html", shadowOf(tab4).getLastLoadedUrl());
  }

  @Test
  public void linkInTab3IsLeftToTheWebView() {
    WebView tab3 = open(R.id.tab3, R.id.component1613852231100);
    assertFalse(click(tab3, "https://example.org/"));
    assertEquals(WEB + "null/tab3.html", shadowOf(tab3).getLastLoadedUrl());
    assertNull(browsed());
  }

  @Test
  public void externalLinkOpensTheBrowser() {
    assertTrue(click(activity.findViewById(R.id.serfeliz2), "external://https://example.org/"));
    assertEquals("https://example.org/", browsed());
  }

  @Test
  public void functionsLinkRunsItsActions() {
    WebView tab4 = open(R.id.tab4, R.id.serfeliz4);
    // The functions host carries a URL-encoded action list; the next click passes the same list
    // unencoded.
    assertTrue(click(tab4, "https://codoozer.functions/%5B%7B%22action%22%3A%22openBrowser%22%2C%22url%22%3A%22https%3A%2F%2Fexample.com%2F%22%7D%5D"));
    assertEquals("https://example.com/", browsed());

    assertTrue(click(tab4, "[{\"action\":\"openBrowser\",\"url\":\"https://example.com/\"}]"));
    assertEquals("https://example.com/", browsed());
    // Malformed lists are still consumed but start nothing and keep the page.
    assertTrue(click(tab4, "{not json"));
    assertTrue(click(tab4, "https://codoozer.functions/%5Bnot%20json"));
    assertNull(browsed());
    assertEquals(WEB + "SerFeliz.zip/tab4.html", shadowOf(tab4).getLastLoadedUrl());
  }

  @Test
  public void backGoesBackInTheWebHistoryThenLeaves() {
    WebView tab2 = activity.findViewById(R.id.serfeliz2);
    // Two entries give one step back; the first press uses it and the second, with no history
    // left, finishes the activity.
    shadowOf(tab2).pushEntryToHistory(WEB + "SerFeliz.zip/tab2.html");
    shadowOf(tab2).pushEntryToHistory(WEB + "SerFeliz.zip/tab4.html");
    activity.onBackPressed();
    assertFalse(tab2.canGoBack());
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void elementPropertyResolvesThroughTheShownTab() {
    assertEquals("tab2.html", property("@element.serfeliz2.url"));
    // A property the tab does not provide resolves to null.
    assertNull(property("@element.serfeliz2.title"));
    open(R.id.tab3, R.id.component1613852231100);
    assertEquals("tab3.html", property("@element.component1613852231100.url"));
    // Once tab3 replaced tab2, the old element no longer resolves.
    assertNull(property("@element.serfeliz2.url"));
    assertEquals("plain", property("plain"));
    List<Object> got = new ArrayList<>();
    // getKey returns the key unchanged, with no asset lookup.
    PropertyManager.getKey("@assets/cdz/web/x.html", activity, (key, v) -> got.add(v), "test");
    assertEquals("@assets/cdz/web/x.html", got.get(0));
  }

  @Test
  public void unknownActionFails() {
    List<String> result = new ArrayList<>();
    Event.EventListener listener = new Event.EventListener() {
      @Override
      public void onSuccess() {
        result.add("success");
      }

      @Override
      public void onFailed() {
        result.add("failed");
      }
    };
    new Event("[{\"action\":\"preventWebNavigation\"},{\"action\":\"vibrate\"}]", activity, activity).execute(listener);
    new Event("{\"action\":\"preventWebNavigation\"}", activity, activity).execute(listener);
    new Event((String) null, activity, activity).execute(listener);
    // The first event fails at the unknown vibrate action after preventWebNavigation ran; the
    // single object and the null string both succeed, the latter with no actions.
    assertEquals(List.of("failed", "success", "success"), result);
    // Null comes back when the name is absent from the asset or the asset cannot be read.
    assertNull(Event.getEvent("serfeliz3.onlocationchanged", activity));
  }
}
