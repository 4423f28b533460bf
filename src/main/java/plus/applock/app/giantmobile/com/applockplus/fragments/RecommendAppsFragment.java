/*
 * Shows the apps suggested for locking, grouped by category, as one child box fragment per group,
 * and keeps those boxes in step with lock changes. onViewCreated binds the views and loads a
 * banner. It then builds the boxes from AppListHelper.getSuggestedGroups in one child transaction
 * and registers this fragment as a listener on the shared AppLockDatabase. Lock and unlock
 * callbacks are passed on by package name to every box. The static instance field points at the
 * most recently constructed fragment; onDestroy clears it if it still points here, and onDetach
 * unregisters the listener with the saved id.
 */
package plus.applock.app.giantmobile.com.applockplus.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppListHelper;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppLockDatabase;
import plus.applock.app.giantmobile.com.applockplus.dialogs.LoadingDialog;
import plus.applock.app.giantmobile.com.applockplus.listener.AppLockListener;
import plus.applock.app.giantmobile.com.applockplus.model.AppInfo;
import plus.applock.app.giantmobile.com.applockplus.utils.AdHelper;
import plus.applock.app.giantmobile.com.applockplus.utils.AnalyticsTracker;
import plus.applock.app.giantmobile.com.applockplus.utils.RatingBoxHelper;

public class RecommendAppsFragment extends Fragment implements AppLockListener {
    /**
     * Set by the constructor, so it refers to the last fragment created; getInstance hands this
     * back instead of making a new fragment.
     */
    public static RecommendAppsFragment instance = null;
    private RecyclerView appListView = null;

    private AppLockDatabase lockManager;
    private View noLockedAppWarning;
    private ArrayList<AppInfo> lockedApps;
    /**
     * Id returned by registerListener; it stays 0 until initLockManager runs and is passed to
     * unregisterListener in onDetach.
     */
    private int listenerId = 0;
    /**
     * Maps a group key to its suggested apps; setupRecommendBoxes turns known keys such as
     * "1_chat_app" into localized titles.
     */
    private HashMap<String, ArrayList<AppInfo>> appsByCategory;
    /**
     * Keeps every box added to the child fragment manager so the lock callbacks can reach them; it
     * is null until setupRecommendBoxes runs.
     */
    private ArrayList<RecommendAppFragment> recommendBoxes;

    private LoadingDialog progressDialog;

    public RecommendAppsFragment() {
        instance = this;
    }

    /**
     * Relies on getView(), so it can run only after onCreateView has returned the inflated layout.
     */
    private void bindViews() {
        appListView = (RecyclerView) getView().findViewById(R.id.recyclerAppList);
        noLockedAppWarning = getView().findViewById(R.id.lno_no_locked_app_warning);

        AdHelper.loadBannerAd(getView());
    }


    /**
     * Creates the shared database on first use, then registers this fragment so onAppLocked and
     * onAppUnlocked get called.
     */
    private void initLockManager() {
        if (AppLockDatabase.getInstance() == null) {
            AppLockDatabase.initInstance(getActivity());
        }

        lockManager = AppLockDatabase.getInstance();
        listenerId = lockManager.registerListener(this);

        RatingBoxHelper.showRatingBox(getView());
    }

    /**
     * Creates one RecommendAppFragment per category key. Each box is tagged "recommend_box_" plus
     * its key, so tags stay unique per group.
     */
    private void setupRecommendBoxes() {
        recommendBoxes = new ArrayList<>(3);
        appsByCategory = AppListHelper.getSuggestedGroups(getActivity());
        LinearLayout containerView = (LinearLayout) getView().findViewById(R.id.box_recommend_app_container);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        for (String key : appsByCategory.keySet()) {
            RecommendAppFragment boxFragment = new RecommendAppFragment();
            // Each of these three checks keeps the earlier title when its key does not match,
            // ignoring case. An unknown key such as "4_games" is shown unchanged as its own title.
            String title = key.equalsIgnoreCase("2_system_app") ? getString(R.string.recommand_app_key_system) : key;
            title = key.equalsIgnoreCase("1_chat_app") ? getString(R.string.recommand_app_key_mesage) : title;
            title = key.equalsIgnoreCase("3_other_app") ? getString(R.string.recommand_app_key_other_app) : title;

            boxFragment.setTitle(title);
            boxFragment.setApps(appsByCategory.get(key));
            recommendBoxes.add(boxFragment);
            ft.add(R.id.box_recommend_app_container, boxFragment, "recommend_box_" + key);
        }

        // All boxes go in one commit, which Android schedules rather than runs immediately.
        ft.commit();
    }

    Handler messageHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 123: the loaded app list arrives in msg.obj
            if (msg.what == 123) {
                lockedApps = (ArrayList<AppInfo>) msg.obj;
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    public static RecommendAppsFragment getInstance() {
        // With no live instance, a new fragment is returned, and its constructor stores itself in
        // instance.
        return instance != null ? instance : new RecommendAppsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null parent means the layout's root layout params are not applied from a container.
        View view = inflater.inflate(R.layout.fragment_recommend_apps, null);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Boxes are built before initLockManager registers the listener, so a lock callback finds
        // recommendBoxes already filled instead of null.
        bindViews();
        setupRecommendBoxes();
        initLockManager();
        AnalyticsTracker.trackScreen("Locked App screen", getActivity());
    }

    @Override
    public void onAppLocked(AppInfo app) {
        // Every box receives the package name of the newly locked app.
        for (RecommendAppFragment fragment : recommendBoxes) {
            fragment.setAppLocked(app.getPackageName());
        }

    }

    @Override
    public void onAppUnlocked(String packageName) {
        for (RecommendAppFragment fragment : recommendBoxes) {
            fragment.setAppUnlocked(packageName);
        }
    }

    @Override
    public void onDetach() {
        try {
            // Any exception from the lookup or unregister is printed and swallowed, so
            // super.onDetach() still runs.
            AppLockDatabase db = AppLockDatabase.getDatabase(getActivity().getApplicationContext());
            db.unregisterListener(listenerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("D", "Locked Fragment onDetach()");
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        Log.i("D", "Locked Fragment onDestroy()");
        // Clears the static reference only if no newer fragment has replaced it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
