/*
 * Gives a PreferenceActivity the support action bar and app-compat theming by routing content,
 * menu, title and lifecycle calls through one lazily created AppCompatDelegate. Subclasses call
 * getSupportActionBar() and the usual setContentView methods, and the delegate, not the framework
 * window, then holds the content views. The delegate must see onCreate before the framework does,
 * while the other lifecycle callbacks reach it after super.
 */
package plus.applock.app.giantmobile.com.applockplus.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class DelegatePreferenceActivity extends PreferenceActivity {
    private AppCompatDelegate delegate;


    /**
     * Creates the delegate on first use with no callback, so every override below shares one
     * instance for the activity's lifetime.
     */
    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    // action bar supplied by the compat delegate
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void addContentView(View v, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(v, params);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view factory has to be installed before super.onCreate inflates anything, or the
        // inflated widgets are not swapped for their compat versions.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }
    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Copies the window title into the delegate so the support action bar shows it too.
        getDelegate().setTitle(title);
    }

    @Override
    public void setContentView(int layoutResId) {
        // All three setContentView forms go to the delegate so the content sits under its action
        // bar decor.
        getDelegate().setContentView(layoutResId);
    }

    @Override
    public void setContentView(View v) {
        getDelegate().setContentView(v);
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(v, params);
    }

}
