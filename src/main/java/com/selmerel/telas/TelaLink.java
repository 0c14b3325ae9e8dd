/*
 * Opens the Canal passed under the "link" extra inside an embedded WebView, titled with its name,
 * and offers menu actions to open the same URL in an external browser, copy it to the clipboard or
 * share it as plain text. The progress bar stays until a page finishes loading, and the back key
 * walks the WebView's history before leaving the activity.
 */
package com.selmerel.telas;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.selmerel.R;
import com.selmerel.modal.Canal;

public class TelaLink extends AppCompatActivity {

    private Canal link;

    private WebView browser;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_link);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            link = (Canal) extras.getSerializable("link");
            this.setTitle(link.getName());
        }
        progressBar = findViewById(R.id.progressBar);
        browser = findViewById(R.id.web_view);
        // onPageFinished hides the spinner and shows the WebView; it fires for every finished
        // page, including pages reached by following links.
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                browser.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }
        });
        browser.loadUrl(link.getUrl());

        // JavaScript and DOM storage let script-driven pages run; wide viewport with overview mode
        // fits pages to the screen width, and pinch zoom is enabled while the on-screen zoom
        // buttons stay hidden.
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setDomStorageEnabled(true);
        browser.getSettings().setLoadWithOverviewMode(true);
        browser.getSettings().setUseWideViewPort(true);
        browser.getSettings().setBuiltInZoomControls(true);
        browser.getSettings().setDisplayZoomControls(false);
        browser.getSettings().setSupportZoom(true);
        browser.getSettings().setDefaultTextEncodingName("utf-8");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_link, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each custom item maps to one helper that works on the stored link's URL, and returning
        // true marks the event as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.navegador:
                OpenBrowser();
                return true;
            case R.id.copy:
                CopyText();
                return true;
            case R.id.share:
                Share();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends the name as subject and the URL as text, and always wraps the Intent in a chooser
     * titled by the share string, so the user picks the target app each time.
     */
    private void Share() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, link.getName());
        sendIntent.putExtra(Intent.EXTRA_TEXT, link.getUrl());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
    }

    private void OpenBrowser() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl()));
        startActivity(browserIntent);
    }

    /**
     * The clipboard label comes from the copy string resource; the copied text is the original
     * link URL, not the page the WebView shows after navigation.
     */
    private void CopyText() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getResources().getString(R.string.copy), link.getUrl());
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back navigates within the WebView while it has history; only when it cannot go back does
        // the key fall through and close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && browser.canGoBack()) {
            browser.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
