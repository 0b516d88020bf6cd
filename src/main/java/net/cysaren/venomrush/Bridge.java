/*
 * Gives the page's script native actions: opening a link in another app, vibrating, closing the
 * activity, sharing and copying text. Each call goes through the activity the bridge was built
 * with. All but exitApp catch every Throwable and return nothing, so the script cannot tell
 * whether an action happened.
 */
package net.cysaren.venomrush;

import android.webkit.JavascriptInterface;

// Methods exposed to the page's JavaScript as "AndroidApp".
public class Bridge {
  public MainActivity act;
  public Bridge(MainActivity a){ act = a; }
  // Failures in these actions are swallowed so they never reach the JavaScript caller.
  @JavascriptInterface public void openUrl(String url){
    try{
      android.net.Uri uri = android.net.Uri.parse(url);
      android.content.Intent i = new android.content.Intent(android.content.Intent.ACTION_VIEW, uri);
      // BROWSABLE limits the targets to activities that accept links opened from a browser.
      i.addCategory(android.content.Intent.CATEGORY_BROWSABLE);
      i.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
      act.startActivity(i);
    }catch(Throwable t){}
  }
  @JavascriptInterface public void vibrate(int ms){
    try{
      android.os.Vibrator v = (android.os.Vibrator)act.getSystemService(android.content.Context.VIBRATOR_SERVICE);
      // If the vibrator service is missing, v is null and the exception is caught below.
      v.vibrate(ms);
    }catch(Throwable t){}
  }
  @JavascriptInterface public void exitApp(){ act.finish(); }
  @JavascriptInterface public void share(String text){
    try{
      android.content.Intent i = new android.content.Intent(android.content.Intent.ACTION_SEND);
      i.setType("text/plain");
      i.putExtra(android.content.Intent.EXTRA_TEXT, text);
      // The chooser asks the user for a target each time instead of using a default app.
      android.content.Intent c = android.content.Intent.createChooser(i, "Invite friends to Venom Rush");
      c.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
      act.startActivity(c);
    }catch(Throwable t){}
  }
  @JavascriptInterface public void copy(String text){
    try{
      android.content.ClipboardManager cm = (android.content.ClipboardManager)act.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
      cm.setPrimaryClip(android.content.ClipData.newPlainText("Venom Rush invite", text));
    }catch(Throwable t){}
  }
}
