/*
 * Hosts the account-adding screen: a WebView that loads authorization request and response URLs.
 * onCreate creates an RSOAddAccountPresenter with this activity as its view, then hands it
 * lifecycle, back, menu and finish events. The presenter works the screen through the
 * RSOAddAccountView methods this class implements. WebView navigation, error and HTTP-auth events
 * reach the presenter or the configuration through the client built in createWebViewClient.
 * createView must run before showProgress, hideProgress or the load methods, because it is what
 * looks up progressView and webView.
 */
package jp.co.prilelor.ridsso.view.addaccount;

import android.accounts.AccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import jp.co.prilelor.ridsso.R;
import jp.co.prilelor.ridsso.RIDSSO;
import jp.co.prilelor.ridsso.RSOClientParam;
import jp.co.prilelor.ridsso.internal.Logger;

public class RSOAddAccountActivity extends AppCompatActivity implements RSOAddAccountView {
    private static final String TAG = RSOAddAccountActivity.class.getSimpleName();


    /**
     * Stores client parameters, one-time token, authenticator response and base authorization URI
     * under fixed extra keys; any reader must use the same key strings.
     */
    public static Intent createIntent(Context context, RSOClientParam clientParam, String baseAuthZRequestUriString, String oneTimeToken, AccountAuthenticatorResponse response) {
        final Intent intent = new Intent(context, RSOAddAccountActivity.class)
                .putExtra("ssoClientParam", clientParam)
                .putExtra("oneTimeToken", oneTimeToken)
                .putExtra("authenticatorResponse", response)
                .putExtra("baseAuthZRequestUriString", baseAuthZRequestUriString);
        return intent;
    }

    /**
     * Set in createView; null until that runs.
     */
    ProgressBar progressView;
    WebView webView;
    WebViewClient webViewClient;
    RSOAddAccountPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG,"call onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ridsso_activity_add_account);

        // The presenter is built first and then given the saved state, so it can restore its state
        // after the activity is recreated.
        presenter = new RSOAddAccountPresenter(this);
        presenter.onCreate(this, savedInstanceState);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        Logger.d(TAG,"call onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Logger.d(TAG,"call onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Logger.d(TAG,"call onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Logger.d(TAG,"call onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG,"call onDestroy");
        super.onDestroy();
        presenter.onDestroy();
    }


    /**
     * Back walks the WebView history first. Only when no history is left is the presenter told and
     * the activity closed.
     */
    @Override
    public void onBackPressed() {
        Logger.d(TAG,"call onBackPressed");
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            presenter.onBackPressed();
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.d(TAG,"call onOptionsItemSelected");
        // The presenter gets first claim on menu items, such as the close button that createView
        // sets as the home indicator.
        if (presenter.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        presenter.finish();
        super.finish();
    }

    @Override
    public Context getApplicationContextFromView() {
        return this.getApplicationContext();
    }

    @Override
    public void createView() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ridsso_ic_close_black_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.ridsso_add_account_actionbar_title);
        }

        // Hidden right after lookup so the spinner starts out invisible.
        progressView = (ProgressBar) findViewById(R.id.ridsso_add_account_progress);
        this.hideProgress();

        webView = (WebView) findViewById(R.id.ridsso_add_account_webview);

        // JavaScript and DOM storage are enabled. LOAD_NO_CACHE makes each page come from the
        // network rather than the cache. Wide viewport with overview mode fits the page to the
        // screen width.
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            webViewClient = createWebViewClient();
            webView.setWebViewClient(webViewClient);
        }

        // Remote debugging of WebView content is a process-wide static switch taken from the SDK
        // configuration, and it is applied even when no WebView was found.
        WebView.setWebContentsDebuggingEnabled(RIDSSO.getConfig().isWebContentsDebuggingEnabled());
    }

    @Override
    public void destroyView() {
        finish();
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * Request and response both load into the same WebView; the presenter chooses which URL comes
     * next.
     */
    @Override
    public void startAuthZRequest(String uriString) {
        webView.loadUrl(uriString);
    }

    @Override
    public void startAuthZResponse(String uriString) {
        webView.loadUrl(uriString);
    }

    @Override
    public boolean openExternalWebBrowser(String uriString) {
        return RIDSSO.openExternalWebBrowser(this, uriString);
    }



    /**
     * Each callback forwards to the presenter, except HTTP auth, which reads credentials from the
     * RIDSSO configuration.
     */
    WebViewClient createWebViewClient() {
        WebViewClient client = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String uriString) {
                // A true result means the presenter consumed the URL and the WebView does not load
                // it; otherwise the default handling applies.
                boolean used = presenter.shouldOverrideUrlLoading(uriString);
                if (used) return true;

                return super.shouldOverrideUrlLoading(view, uriString);
            }

            @Override
            public void onPageStarted(WebView view, String uriString, Bitmap favicon) {
                presenter.onPageStarted(uriString);
            }

            @Override
            public void onPageFinished(WebView view, String uriString) {
                presenter.onPageFinished(uriString);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures are reported; errors for sub-resources such as images
                // or scripts are dropped.
                if (request.isForMainFrame()) {
                    presenter.onReceivedError(error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }

            // This older callback carries no frame information, so every error it receives is
            // forwarded.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                presenter.onReceivedError(errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // When basic-auth credentials are configured, they answer every challenge whatever
                // the host or realm; otherwise the default handling applies.
                if (RIDSSO.getConfig().getSSOFrontBasicAuthNUser() != null) {
                    handler.proceed(RIDSSO.getConfig().getSSOFrontBasicAuthNUser().name, RIDSSO.getConfig().getSSOFrontBasicAuthNUser().pass);
                } else {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }

        };
        return client;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
