/*
 * Supplies a four-page tab pager. Positions 0 to 3 each map to a fragment obtained through its
 * getInstance and to a localized, upper-cased tab title read through the stored Context. getCount,
 * getItem and getPageTitle must agree on the same positions, so adding a tab means updating all
 * three.
 */
package plus.applock.app.giantmobile.com.applockplus.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.fragments.LockScreenSettingFragment;
import plus.applock.app.giantmobile.com.applockplus.fragments.LockedAppListFragment;
import plus.applock.app.giantmobile.com.applockplus.fragments.RecommendAppsFragment;
import plus.applock.app.giantmobile.com.applockplus.fragments.SelfProtectionFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    public TabsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // A position outside 0 to 3 falls through the switch and returns null.
        switch (position)
        {
            case 0:
                fragment = RecommendAppsFragment.getInstance();
                break;
            case 1:
                fragment = LockedAppListFragment.getInstance();
                break;
            case 2:
                fragment = LockScreenSettingFragment.getInstance();
                break;
            case 3:
                fragment = SelfProtectionFragment.getInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at four to match the cases handled in getItem and getPageTitle.
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        switch (position)
        {
            case 0:
                // toUpperCase without an argument uses the device's default locale.
                title = context.getString(R.string.tab_title_recommend_apps).toUpperCase();
                break;
            case 1:
                title = context.getString(R.string.tab_title_locked_app_list).toUpperCase();
                break;
            case 2:
                title = context.getString(R.string.tab_title_lock_screen_setting).toUpperCase();
                break;
            case 3:
                title = context.getString(R.string.tab_title_self_protection).toUpperCase();
                break;
        }
        return title;
    }


}
