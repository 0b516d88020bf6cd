/*
 * Decides, from the page script's answer to a back press, whether the activity should close.
 */
package net.cysaren.venomrush;

import android.webkit.ValueCallback;

// Receives the result of window.onAndroidBack() evaluated in the WebView.
public class BackCb implements ValueCallback {
  public MainActivity act;
  public BackCb(MainActivity a){ act = a; }
  public void onReceiveValue(Object v){
    // evaluateJavascript delivers results JSON-encoded, so the string 1 arrives wrapped in quotes.
    if(!"\"1\"".equals(v)) act.finish(); // not handled in web -> exit the app
  }
}
