/*
 * Hosts the game as a local page in a full-screen WebView and forwards system events to the page's
 * script. A deep link either starts the page with a deeplink query value or, when the activity is
 * already running, goes to window.onDeepLink. Back presses ask window.onAndroidBack, and pauses
 * call window.onAndroidPause.
 */
package net.cysaren.venomrush;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

public class MainActivity extends Activity {
  public WebView wv;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Fullscreen and keep the screen on while the game is shown.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    wv = new WebView(this);
    wv.setBackgroundColor(0xFF0F2E22);
    WebSettings s = wv.getSettings();
    s.setJavaScriptEnabled(true);
    s.setDomStorageEnabled(true);
    s.setDatabaseEnabled(true);
    s.setAllowFileAccess(true);
    s.setMediaPlaybackRequiresUserGesture(false);
    s.setSupportZoom(false);
    s.setTextZoom(100);

    wv.setWebChromeClient(new WebChromeClient());
    wv.setWebViewClient(new WebViewClient());
    wv.addJavascriptInterface(new Bridge(this), "AndroidApp");

    Intent it = getIntent();
    String dl = (it != null) ? it.getDataString() : null;
    if (dl != null) {
      // Encoding keeps characters such as & and ? inside the single deeplink value.
      wv.loadUrl("file:///android_asset/www/index.html?deeplink=" + Uri.encode(dl));
    } else {
      wv.loadUrl("file:///android_asset/www/index.html");
    }
    setContentView(wv);
  }

  @Override
  protected void onNewIntent(Intent it) {
    super.onNewIntent(it);
    // Replacing the stored intent makes later getIntent calls return this newer one.
    setIntent(it);
    String dl = it.getDataString();
    if (dl != null) {
      // Quoting makes a valid JavaScript string literal, and the && guard skips the call when no
      // handler exists.
      wv.evaluateJavascript("window.onDeepLink&&window.onDeepLink(" + JSONObject.quote(dl) + ")", null);
    }
  }

  @Override
  public void onBackPressed() {
    // The expression always yields '1' or '0', which BackCb reads to decide whether to finish.
    wv.evaluateJavascript("(window.onAndroidBack&&window.onAndroidBack())?'1':'0'", new BackCb(this));
  }

  @Override
  protected void onPause() { super.onPause(); wv.evaluateJavascript("window.onAndroidPause&&window.onAndroidPause()", null); }

}
