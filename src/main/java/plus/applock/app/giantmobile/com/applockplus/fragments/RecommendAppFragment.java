/*
 * Shows a titled list of apps handed in by a caller and marks which of them are locked. The caller
 * sets the title and the apps before the view is created, since onCreateView reads the title and
 * onViewCreated builds the adapter only when apps is present. setAppLocked and setAppUnlocked then
 * flip the flag on a matching app and refresh the list, which needs both the apps and the adapter
 * to exist.
 */
package plus.applock.app.giantmobile.com.applockplus.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.adapters.LockedHorAdapter;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppLockDatabase;
import plus.applock.app.giantmobile.com.applockplus.model.AppInfo;

public class RecommendAppFragment extends Fragment {
    private RecyclerView recyclerView;
    private ArrayList<AppInfo> apps;
    private String title;
    private LockedHorAdapter adapter;
    private static RecommendAppFragment instance = null;

    public RecommendAppFragment() {
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.box_recommand_list, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.app_list);

        Toolbar myToolbar = (Toolbar) view.findViewById(R.id.my_toolbar);
        // The title is read only here, so calling setTitle after the view exists does not change
        // the toolbar.
        myToolbar.setTitle(title);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without apps, no layout manager or adapter is set, so the list stays empty.
        if (apps != null) {
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            mLayoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(mLayoutManager);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
            recyclerView.addItemDecoration(dividerItemDecoration);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            adapter = new LockedHorAdapter(apps);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * The list is kept as given, so the lock flags are set on the caller's AppInfo objects, and
     * AppLockDatabase.getInstance() must already be initialised. Only true is written, so a flag
     * that is already true stays true.
     */
    public void setApps(ArrayList<AppInfo> apps) {
        this.apps = apps;

        AppLockDatabase appLockManager = AppLockDatabase.getInstance();
        for (AppInfo appInfo : this.apps) {
            boolean locked = appLockManager.isAppLocked(appInfo.getPackageName());
            if (locked) {
                appInfo.setLocked(true);
            }
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAppUnlocked(String packageName) {
        // Matching ignores case and stops at the first hit; an unmatched package changes nothing
        // and skips the refresh.
        for (AppInfo app : apps) {
            if (app.getPackageName().equalsIgnoreCase(packageName)) {
                app.setLocked(false);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Mirrors setAppUnlocked: the first case-insensitive match is marked locked and the whole list
     * is refreshed.
     */
    public void setAppLocked(String packageName) {
        for (AppInfo app : apps) {
            if (app.getPackageName().equalsIgnoreCase(packageName)) {
                app.setLocked(true);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
