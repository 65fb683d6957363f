/*
 * Shows a web page in a WebView and can report an OK or cancel result to the screen that opened
 * it. The static start methods put the flags and the URL in the Intent, and onCreate reads them
 * back. The WebView client sends two app URL schemes to other apps through intents and loads every
 * other link in the same view. The chrome client turns the page's alert, confirm and prompt calls
 * into native dialogs or close actions. If no URL is given, the page path is added to the
 * session's API host.
 */
package com.sd.huolient.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.sd.huolient.R;
import com.sd.huolient.beans.H5ProtocalBean;
import com.sd.huolient.globalstatic.BaseActivity;

import com.gyf.barlibrary.ImmersionBar;
import app.session.AppSession;

import java.util.HashMap;

public class TermsActivity extends BaseActivity {

    /**
     * Read from the "showAction" extra in onCreate; only startForResult sets it true, which shows
     * the OK/cancel bar.
     */
    private boolean showAction = false;
    /**
     * Optional page address from the "url" extra; when it is null or empty, onCreate builds a
     * default address instead.
     */
    private String url = null;
    private ProgressBar progressBar;

    /**
     * Tapping the button closes the dialog, and that fires the dismiss listener, so a listener
     * passed here runs however the dialog is closed.
     */
    private void showMessageDialog(String message, final DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.setCancelable(true)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                })
                .create();
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        dialog.show();
    }

    /**
     * Used as the OK button's listener; the caller started with startForResult sees RESULT_OK in
     * onActivityResult.
     */
    private void finishOk(View v) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void finishCancel(View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Opens the page at the default address without the action bar and without asking for a
     * result.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, TermsActivity.class);
        intent.putExtra("showAction", false);
        activity.startActivity(intent);
    }

    public static void startWithUrl(Activity activity, String url) {
        Intent intent = new Intent(activity, TermsActivity.class);
        intent.putExtra("showAction", false);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    public static void startWithUrlAndTitle(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, TermsActivity.class);
        intent.putExtra("showAction", false);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    /**
     * Request code 1 is the value the caller checks in onActivityResult.
     */
    public static void startForResult(Activity activity) {
        Intent intent = new Intent(activity, TermsActivity.class);
        intent.putExtra("showAction", true);
        activity.startActivityForResult(intent, 1);
    }

    public void onOkClick(View view) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void onCancelClick(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true, 0.2f).navigationBarColorInt(Color.WHITE).init();
        setContentView(R.layout.terms_activity);
        // Defaults to false, so an Intent without the extra never shows the action bar.
        showAction = getIntent().getBooleanExtra("showAction", false);
        url = getIntent().getStringExtra("url");
        if (showAction){
            findViewById(R.id.action).setVisibility(View.VISIBLE);
            findViewById(R.id.ok).setOnClickListener(this::finishOk);
            findViewById(R.id.cancel).setOnClickListener(this::finishCancel);
        }
        progressBar = findViewById(R.id.progress);
        WebView webview = findViewById(R.id.web_view);
        webview.setHorizontalScrollBarEnabled(false);//水平不显示
        webview.setVerticalScrollBarEnabled(false); //垂直不显示


        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);

        // 不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 支持 DOM 存储
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);

        // Every link is handled here, so navigation stays inside this view or goes to another app
        // and never opens a separate browser.
        webview.setWebViewClient(new WebViewClient() {


            // Sent as the Referer header on the first payment-host load, then replaced by the URL
            // just loaded.
            public String referer = "商户申请H5时提交的授权域名";

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {

                try {
                    // parseUri can throw on a malformed URI, and startActivity throws if no app
                    // handles the intent; either way the catch returns false, so the WebView
                    // handles the URL itself.
                    if (s.startsWith("weixin://") || s.startsWith("alipays://")) {
                        Intent intent;
                        intent = Intent.parseUri(s, Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        // Clearing the component means the URI cannot name a fixed target; the
                        // system picks any app that matches the intent.
                        intent.setComponent(null);
                        TermsActivity.this.startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
                // Payment-host pages are loaded with a Referer header; after each load the field
                // holds this URL, so the next matching load sends the previous one as its Referer.
                if (s.contains("https://wx.tenpay.com")) {
                    HashMap<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", referer);
                    webView.loadUrl(s, extraHeaders);
                    referer = s;
                    return true;
                }
                // Returning true after loadUrl keeps the load in this view and stops the WebView
                // from handling the same URL a second time.
                webView.loadUrl(s);
                return true;
            }
        });


        webview.setWebChromeClient(new WebChromeClient() {

            // The alert text is read as a JSON command: action 1 shows its message, 2 closes the
            // screen, 3 shows the message and closes when it is dismissed. Other action values do
            // nothing. Text that is not JSON, or that gives a null bean, throws, and the catch
            // shows the raw text instead.
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {

                try {
                    H5ProtocalBean protocalBean = new Gson().fromJson(message, H5ProtocalBean.class);
                    switch (protocalBean.getAction()) {
                        case 1:
                            showMessageDialog(protocalBean.getMessage(), null);
                            break;
                        case 2:
                            finish();
                            break;
                        case 3:
                            showMessageDialog(protocalBean.getMessage(), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                            break;
                    }
                } catch (Exception e) {
                    showMessageDialog(message, null);
                }
                // The alert is confirmed at once, not when the dialog closes, so the page never
                // waits on the native dialog. Returning true stops the WebView's own alert box.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView webView, String s, String s1, final JsResult jsResult) {


                // OK confirms and Cancel cancels. Back or a tap outside also cancels through the
                // cancel listener, so the page's confirm call gets an answer on each way of
                // closing.
                new AlertDialog.Builder(TermsActivity.this)
                        .setCancelable(true)
                        .setTitle("提示")
                        .setMessage(s1)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                jsResult.confirm();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                jsResult.cancel();
                            }
                        })
                        .setOnCancelListener(dialog -> jsResult.cancel()).show();

                return true;
            }

            @Override
            public boolean onJsPrompt(WebView webView, String s, String s1, String s2, JsPromptResult jsPromptResult) {

                // Every prompt is cancelled without showing anything, so a page prompt returns
                // null.
                jsPromptResult.cancel();
                return true;
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again, so a new page load
                // brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页
                } else {
                    progressBar.setVisibility(View.VISIBLE);//开始加载网页
                    progressBar.setProgress(newProgress);//设置进度值
                }
                super.onProgressChanged(webView, newProgress);
            }
        });


        if (TextUtils.isEmpty(url)) {
            String host = null;
            if (AppSession.getConfig(getApplicationContext()) != null){
                host = AppSession.getConfig(getApplicationContext()).getApi_host();
            }
            webview.loadUrl(
                    ((TextUtils.isEmpty(host))? "http://api.service.example" : host)
                    +"/user/standard"
            );
        } else {
            webview.loadUrl(url);
        }

    }
}
