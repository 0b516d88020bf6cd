/*
 * Robolectric tests that start MainActivity with different intents and check what it loads, what
 * it evaluates in its WebView, and what the object registered as "AndroidApp" does. The helpers
 * build the activity through an ActivityController kept in ctl, so each test must start an
 * activity before reading ctl. WebView effects are read from the ShadowWebView, and started
 * activities, vibration and clipboard contents are read from Robolectric shadows or system
 * services.
 */
package net.cysaren.venomrush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.webkit.ValueCallback;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  static final String PAGE = "file:///android_asset/www/index.html";
  /**
   * Holds the controller of the most recently started activity; later calls such as newIntent,
   * pause and get act on it.
   */
  ActivityController<MainActivity> ctl;

  /**
   * setup() runs the activity through create, start and resume, so the page load has already
   * happened when this returns; a null intent gives a plain launch.
   */
  MainActivity start(Intent i) { ctl = Robolectric.buildActivity(MainActivity.class, i).setup(); return ctl.get(); }
  ShadowWebView web(MainActivity a) { return shadowOf(a.wv); }
  /**
   * Starts a fresh activity with no intent, which also replaces ctl, then casts whatever object
   * the WebView registered under "AndroidApp".
   */
  Bridge bridge() { return (Bridge) web(start(null)).getJavascriptInterface("AndroidApp"); }
  /**
   * Resolves against the app's manifest; if nothing matches, resolveActivity returns null and the
   * dereference fails the test.
   */
  ActivityInfo resolve(Intent i) { return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0).activityInfo; }

  @Test public void launchLoadsPageFromAssets() throws Exception {
    Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("net.cysaren.venomrush");
    assertEquals(MainActivity.class.getName(), resolve(i).name);
    MainActivity a = start(i);
    assertEquals(PAGE, web(a).getLastLoadedUrl());
    assertTrue(a.wv.getSettings().getJavaScriptEnabled());
    assertTrue(web(a).getJavascriptInterface("AndroidApp") instanceof Bridge);
    assertNull(a.getActionBar());
    // Reads the packaged page to confirm that it calls the share method of the bridge.
    assertTrue(new String(a.getAssets().open("www/index.html").readAllBytes()).contains("AndroidApp.share"));
  }

  @Test public void deepLinkAtStartIsOneEncodedValue() {
    // The link carries its own query with an ampersand and a percent escape, so the page URL only
    // has one parameter if the whole link was encoded as a single value.
    String link = "venomrush://join?room=42&x=a%20b";
    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
    assertEquals(MainActivity.class.getName(), resolve(i).name);
    String url = web(start(i)).getLastLoadedUrl();
    assertTrue(url.startsWith(PAGE + "?deeplink="));
    assertEquals(1, Uri.parse(url).getQueryParameterNames().size());
    assertEquals(link, Uri.parse(url).getQueryParameter("deeplink"));
  }

  @Test public void deepLinkWhileRunningGoesToPage() {
    String link = "venomrush://join?n=\"a\\b\"";
    // singleTask makes a running instance receive later links through onNewIntent instead of
    // starting a second activity.
    assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, resolve(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).launchMode);
    MainActivity a = start(null);
    // An intent without data must not produce an onDeepLink call.
    ctl.newIntent(new Intent());
    String js = web(a).getLastEvaluatedJavascript();
    assertTrue(js == null || !js.contains("onDeepLink"));
    ctl.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    // Inside the string literal, slashes become \/ and quotes and backslashes are escaped with a
    // backslash, as in JSON quoting.
    assertEquals("window.onDeepLink&&window.onDeepLink(\"venomrush:\\/\\/join?n=\\\"a\\\\b\\\"\")", web(a).getLastEvaluatedJavascript());
  }

  @Test public void backPressFinishesUnlessPageHandlesIt() {
    MainActivity a = start(null);
    a.onBackPressed();
    assertTrue(web(a).getLastEvaluatedJavascript().contains("window.onAndroidBack()"));
    ValueCallback<String> cb = web(a).getLastEvaluatedJavascriptCallback();
    // The callback gets the script result JSON-encoded, so "\"1\"" means the page handled back and
    // the activity stays open, while "\"0\"" finishes it.
    cb.onReceiveValue("\"1\"");
    assertFalse(a.isFinishing());
    cb.onReceiveValue("\"0\"");
    assertTrue(a.isFinishing());
  }

  @Test public void pauseTellsPage() {
    MainActivity a = start(null);
    ctl.pause();
    assertEquals("window.onAndroidPause&&window.onAndroidPause()", web(a).getLastEvaluatedJavascript());
  }

  @Test public void openUrlStartsBrowsableView() {
    bridge().openUrl("venomrush://join");
    Intent i = shadowOf(ctl.get()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, i.getAction());
    assertEquals("venomrush://join", i.getDataString());
    assertTrue(i.hasCategory(Intent.CATEGORY_BROWSABLE));
    // NEW_TASK must be set on the started view intent.
    assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }

  @Test public void vibrateRunsVibrator() {
    bridge().vibrate(300);
    // The shadow vibrator records the requested duration in milliseconds.
    assertEquals(300, shadowOf((Vibrator) ctl.get().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
  }

  @Test public void exitAppFinishes() {
    bridge().exitApp();
    assertTrue(ctl.get().isFinishing());
  }

  @Test public void shareStartsChooserWithText() {
    bridge().share("hi");
    Intent c = shadowOf(ctl.get()).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, c.getAction());
    // The chooser wraps the real send intent in EXTRA_INTENT.
    Intent i = c.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, i.getAction());
    assertEquals("text/plain", i.getType());
    assertEquals("hi", i.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test public void copyFillsClipboard() {
    bridge().copy("hi");
    ClipboardManager cm = (ClipboardManager) ctl.get().getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("hi", cm.getPrimaryClip().getItemAt(0).getText().toString());
  }
}
