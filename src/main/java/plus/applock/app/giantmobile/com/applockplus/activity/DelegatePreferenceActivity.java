package plus.applock.app.giantmobile.com.applockplus.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.a.h;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class DelegatePreferenceActivity extends PreferenceActivity {
    private h delegate;


    private h getDelegate() {
        if (delegate == null) {
            delegate = h.a(this, null);
        }
        return delegate;
    }

    // action bar supplied by the compat delegate
    public android.support.v7.a.a getSupportActionBar() {
        return getDelegate().a();
    }

    @Override
    public void addContentView(View v, ViewGroup.LayoutParams params) {
        getDelegate().b(v, params);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().b();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().f();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().a(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getDelegate().i();
        getDelegate().a(savedInstanceState);
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().g();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().b(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().e();
    }
    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().d();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().a(title);
    }

    @Override
    public void setContentView(int layoutResId) {
        getDelegate().b(layoutResId);
    }

    @Override
    public void setContentView(View v) {
        getDelegate().a(v);
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        getDelegate().a(v, params);
    }

}
