/*
 * Gives the app's activities toast helpers, one RxJava subscription container, status-bar styling
 * and toolbar wiring. Subscriptions registered through addDisposable are held together and all
 * cancelled when the activity is destroyed. The toolbar helpers look up views by id in the current
 * content view, so they work only after a layout containing those ids has been set.
 */
package com.sd.huolient.globalstatic;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowInsets;
import android.widget.TextView;

import com.sd.huolient.R;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import com.gyf.barlibrary.ImmersionBar;
import app.session.FinishClickListener;
import app.util.ToastHelper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BaseActivity extends RxAppCompatActivity {
    /**
     * Holds each subscription passed to addDisposable so that the single dispose call in onDestroy
     * cancels all of them together.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private void finishActivity(View sender) {
        finish();
    }

    public void showToast(final String msg) {
        ToastHelper.showShortBottom(this, msg);
    }

    public void showInfoToast(final String msg) {
        ToastHelper.showLongBottom(this, msg);
    }

    public void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    @Override
    protected void onDestroy() {
        // Disposed before super.onDestroy runs; once disposed, a CompositeDisposable immediately
        // disposes any item added later instead of keeping it.
        compositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the window has no action bar, hence the check
        // before hiding its default title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Offset of the scrolled content from its top, 0 or negative; a pull-to-refresh layout starts
     * pulling only at 0.
     */
    public int getTopOffset() {
        return 0;
    }

    public int getContentLayoutId() {
        return 0;
    }

    public void setTransparentStatusBar() {
        ImmersionBar.with(this)
                .transparentBar()
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    public void setDefaultStatusBarColor() {
        setStatusBarColor2(Color.WHITE);
    }

    /**
     * The same color is applied to both the status bar and the navigation bar, with dark
     * status-bar icons and fitsSystemWindows so content is laid out below the bars.
     */
    public void setStatusBarColor2(int color) {
        ImmersionBar.with(this)
                .statusBarColorInt(color)
                .statusBarDarkFont(true)
                .navigationBarColorInt(color)
                .fitsSystemWindows(true)
                .init();
    }

    /**
     * Requires the content view to contain a Toolbar with id toolbar; otherwise findViewById
     * returns null or the cast fails, and bindBackButton below has the same requirement.
     */
    public void setOnBackClickListener(View.OnClickListener listener) {
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(listener);
    }

    /**
     * Takes a View parameter so it can be wired as an onClick handler from a layout.
     */
    public void onBackClicked(View sender) {
        finish();
    }

    public void bindBackButton() {
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new FinishClickListener(this));
    }

    public void makeStatusBarTransparent() {
        // Window insets listeners and Window.setStatusBarColor exist only from API 21, so on older
        // versions this method does nothing.
        if (Build.VERSION.SDK_INT >= 21) {
            final View decorView = getWindow().getDecorView();
            decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    // The view's default inset handling runs first; the returned insets then have
                    // the top status-bar inset replaced by 0 while left, right and bottom are
                    // kept, letting content extend under the status bar.
                    windowInsets = view.onApplyWindowInsets(windowInsets);
                    return windowInsets.replaceSystemWindowInsets(
                            windowInsets.getSystemWindowInsetLeft(),
                            0,
                            windowInsets.getSystemWindowInsetRight(),
                            windowInsets.getSystemWindowInsetBottom());
                }
            });
            // Forces a new inset dispatch so that the listener also takes effect on a decor view
            // that is already attached.
            ViewCompat.requestApplyInsets(decorView);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        }
    }

    /**
     * toolbar_title is searched inside the toolbar view rather than in the whole window.
     */
    public void setToolbarTitle(String title) {
        ((TextView) findViewById(R.id.toolbar).findViewById(R.id.toolbar_title)).setText(title);
    }

    public void clearToolbarBackground() {
        findViewById(R.id.toolbar_back).setBackgroundColor(Color.TRANSPARENT);
    }
}
