/*
 * Shows all apps in a three-column grid and keeps that list in step with lock events and package
 * removals. Once the view exists, it registers with AppLockDatabase as a lock listener and starts
 * an AppListLoadTask on the thread pool. The task posts the list back to the handler, which builds
 * the grid adapter and dismisses the loading dialog. A receiver registered in onCreate and
 * unregistered in onDestroy drops a removed package from the shared list, and onDetach unregisters
 * the lock listener with the stored registration id.
 */
package plus.applock.app.giantmobile.com.applockplus.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.adapters.LockedVerAdapter;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppLockDatabase;
import plus.applock.app.giantmobile.com.applockplus.controllers.NotificationHelper;
import plus.applock.app.giantmobile.com.applockplus.dialogs.LoadingDialog;
import plus.applock.app.giantmobile.com.applockplus.listener.AppLockListener;
import plus.applock.app.giantmobile.com.applockplus.model.AppInfo;
import plus.applock.app.giantmobile.com.applockplus.task.AppListLoadTask;
import plus.applock.app.giantmobile.com.applockplus.utils.AdHelper;
import plus.applock.app.giantmobile.com.applockplus.utils.AnalyticsTracker;

public class AppListFragment extends Fragment implements AppLockListener {
    private RecyclerView recyclerView = null;
    private LockedVerAdapter adapter;
    private int registrationId = 0;
    private LoadingDialog loadingDialog;
    private ArrayList<AppInfo> apps;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment, and handleMessage runs there, where the views are touched.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // the load task delivers the app list with what == 123
            if (msg.what == 123) {
                apps = (ArrayList<AppInfo>) msg.obj;

                // Each delivered list builds a fresh layout manager and adapter, so a second load
                // replaces the grid rather than adding to it.
                RecyclerView.LayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(mGridLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                // The adapter wraps the same list object held in apps, so removals made by the
                // receiver appear once the adapter is notified.
                adapter = new LockedVerAdapter(apps);
                recyclerView.setAdapter(adapter);
                // The dialog was handed to the load task, so it is dismissed here only if it is
                // still showing.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    };
    private BroadcastReceiver receiver;

    private void initViews() {
        AdHelper.loadBannerAd(getView());

        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerAppList);
    }

    private void registerAppListener() {
        // The id is kept so onDetach can unregister this exact registration; it stays 0 until this
        // runs.
        registrationId = AppLockDatabase.getDatabase(getActivity()).registerListener(this);
        loadApps();
    }

    private void loadApps() {
        // A new dialog is made for each load and stored before the task starts, so the handler
        // finds a non-null dialog to check.
        loadingDialog = new LoadingDialog(getActivity());
        AppListLoadTask loadTask = new AppListLoadTask(handler, getActivity(), loadingDialog);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});

    }

    @Override
    public void onAppLocked(AppInfo appInfo) {
        String appLabel = appInfo.getLabel();
        String text = getString(R.string.str_app_have_added_to_locked_list);
        // This is plain text substitution rather than formatting, and every "%s" is replaced: with
        // a string "%s was locked" and the label "Maps", the snackbar reads "Maps was locked".
        text = text.replace("%s", appLabel);
        NotificationHelper.showSnackbar(text, getActivity());
    }

    @Override
    public void onAppUnlocked(String packageName) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Before the list has loaded there is nothing to remove; the load reads the
                // installed apps anew.
                if (apps == null) {
                    return;
                }
                // A null or unmatched package removes nothing, since equalsIgnoreCase returns
                // false for null, but the adapter is still notified.
                String packageName = intent.getStringExtra("package");
                AppInfo appInfoRemoved = null;
                for (AppInfo app : apps) {
                    if (app.getPackageName().equalsIgnoreCase(packageName)) {
                        appInfoRemoved = app;
                        break;
                    }
                }
                if (appInfoRemoved != null) {
                    apps.remove(appInfoRemoved);
                }
                // adapter is non-null here because it is assigned in the same handler branch that
                // sets apps.
                adapter.notifyDataSetChanged();
            }
        };

        getActivity().registerReceiver(receiver, new IntentFilter("action.package.removed.noti"));

        AnalyticsTracker.trackScreen("App manager screen", getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_app_list, null);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        try {
            // Any exception while unregistering is printed, and detaching still continues.
            AppLockDatabase manager = AppLockDatabase.getDatabase(getActivity().getApplicationContext());
            manager.unregisterListener(registrationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("D", "App list Fragment onDetach()");


        super.onDetach();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before loading starts because the handler writes into recyclerView when
        // the list arrives.
        initViews();

        registerAppListener();
    }
}
