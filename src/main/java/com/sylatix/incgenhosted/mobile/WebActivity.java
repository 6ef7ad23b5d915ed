/*
 * Shows one URL in a WebView, with the title and analytics state name taken from intent extras.
 * Its WebViewClient cancels any page with a certificate error. Links the user follows are handed
 * to other apps: tel: to a dial chooser, mailto: to an email chooser, and everything else to
 * ACTION_VIEW. Returning true stops the WebView from loading those links itself, so only the
 * starting page shows in it.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylatix.incmobile.common.widget.BaseFragmentActivity;

/** Generic web view activity. */
public class WebActivity extends BaseFragmentActivity {

  public static Intent createIntent(
      Context ctx, String title, String url, String analyticsStateName) {
    Intent intent = new Intent(ctx, WebActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("url", url);
    intent.putExtra("analyticsStateName", analyticsStateName);
    return intent;
  }

  public WebActivity() {
    requireLogin();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.webview_activity);
    getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
    getSavedState()
        .putString(
            "AnalyticsManager.stateName", getIntent().getStringExtra("analyticsStateName"));

    WebView webview = (WebView) findViewById(R.id.webview);
    webview.setWebViewClient(
        new WebViewClient() {
          @Override
          public void onReceivedSslError(
              WebView view, SslErrorHandler handler, SslError error) {
            // refuse pages with invalid certificates
            handler.cancel();
          }

          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // For example, a "tel:" link opens a chooser for ACTION_DIAL with that URI, and a
            // "mailto:" link opens one for ACTION_SENDTO.
            if (url.startsWith("tel:")) {
              Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
              startActivity(Intent.createChooser(intent, getString(R.string.call_phone)));
            } else if (url.startsWith("mailto:")) {
              Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
              startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
            } else {
              // Every other scheme, including http and https, leaves the WebView and goes to
              // whichever app handles ACTION_VIEW for that URI.
              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
              startActivity(intent);
            }
            return true;
          }
        });
    // loadUrl called from code does not pass through shouldOverrideUrlLoading, so this starting
    // page loads inside the view.
    webview.loadUrl(getIntent().getStringExtra("url"));
  }
}
