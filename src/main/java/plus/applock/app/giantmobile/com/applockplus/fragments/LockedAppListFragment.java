/*
 * Shows the locked apps as a vertical list with dividers, a warning when none are locked, a switch
 * that turns locking on or off, and a dialog for adding apps to lock. After the view is created,
 * it binds the views, makes sure AppLockDatabase is initialised and registers itself as a lock
 * listener. It then fills the list from the database and starts a background load of all apps,
 * which the handler stores in apps. Lock and unlock callbacks reread the locked apps from the
 * database and refresh the list and the empty warning. showAddAppDialog offers the loaded apps
 * minus the locked ones, so its content comes from that background load.
 */
package plus.applock.app.giantmobile.com.applockplus.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.activity.CustomDialogBuilder;
import plus.applock.app.giantmobile.com.applockplus.adapters.LockedHorAdapter;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppListHelper;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppLockDatabase;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppPreferences;
import plus.applock.app.giantmobile.com.applockplus.controllers.NotificationHelper;
import plus.applock.app.giantmobile.com.applockplus.dialogs.AppListDialog;
import plus.applock.app.giantmobile.com.applockplus.dialogs.LoadingDialog;
import plus.applock.app.giantmobile.com.applockplus.listener.AppLockListener;
import plus.applock.app.giantmobile.com.applockplus.model.AppInfo;
import plus.applock.app.giantmobile.com.applockplus.task.AppListLoadTask;
import plus.applock.app.giantmobile.com.applockplus.utils.AdHelper;
import plus.applock.app.giantmobile.com.applockplus.utils.AnalyticsTracker;
import plus.applock.app.giantmobile.com.applockplus.utils.RatingBoxHelper;

public class LockedAppListFragment extends Fragment implements AppLockListener {

    private RecyclerView recyclerView = null;
    private LockedHorAdapter adapter;
    /**
     * Locked apps as last read from the database; it may be null, which setupList and
     * onAppUnlocked check.
     */
    private ArrayList<AppInfo> lockedApps;
    /**
     * Every app from the background load, filled in by the handler; null until the message
     * arrives.
     */
    private ArrayList<AppInfo> apps;
    private SwitchCompat lockSwitch;
    private AppLockDatabase appLockManager;
    private int registrationId = 0;
    private View emptyWarningView;
    private LoadingDialog loadingDialog;
    /**
     * Public and set by every constructor, so it refers to the most recently built fragment until
     * that one is destroyed.
     */
    public static LockedAppListFragment instance;

    /**
     * Unlike the grid screen, this handler only keeps the full list for showAddAppDialog and
     * closes the dialog.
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
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    };

    public LockedAppListFragment() {
        instance = this;
    }

    private void initViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerAppList);
        emptyWarningView = getView().findViewById(R.id.lno_no_locked_app_warning);
        lockSwitch = (SwitchCompat) getView().findViewById(R.id.sw_locking_on_off);
        // The switch starts from the stored boolean, and onResume rereads it each time the
        // fragment resumes.
        boolean enableApplock = AppPreferences.getBooleanPreference(getString(R.string.key_switch_enable_app_lock), getActivity());
        lockSwitch.setChecked(enableApplock);
        lockSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read inside a click listener, so this is the state after the user's toggle.
                final boolean enableApplock = lockSwitch.isChecked();
                final Activity activity = getActivity();


                // Turning locking on is saved at once; turning it off is saved only after the user
                // confirms in the dialog below.
                if (enableApplock) {
                    //save settings
                    AppPreferences.setBooleanPreference(activity, getString(R.string.key_switch_enable_app_lock), enableApplock);

                    NotificationHelper.showNotification(
                            activity, R.mipmap.ic_launcher, activity.getString(R.string.app_name),
                            activity.getString(R.string.str_sercuring_your_app), false);
                } else {
                    //show warning dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.str_confirm_locking_turn_off);
                    builder.setMessage(R.string.str_confirm_locking_turn_off_message);
                    // The value saved here is false, since this dialog is only built when the
                    // switch was turned off.
                    builder.setPositiveButton(getString(R.string.button_text_action_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //save settings
                            AppPreferences.setBooleanPreference(activity, getString(R.string.key_switch_enable_app_lock), enableApplock);
                            if (!enableApplock) {
                                NotificationHelper.showNotification(
                                        activity, R.mipmap.ic_launcher, activity.getString(R.string.app_name),
                                        activity.getString(R.string.str_locking_function_is_disabled), false);
                            }


                        }
                    });
                    builder.setNegativeButton(getString(R.string.button_text_action_cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Cancelling puts the switch back on without touching the preference,
                            // which was not changed on this path.
                            lockSwitch.setChecked(!enableApplock);
                            dialogInterface.dismiss();
                        }
                    });

                    // Closing the dialog without an answer counts as cancel.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            lockSwitch.setChecked(!enableApplock);
                        }
                    });
                    builder.create().show();
                }
            }
        });

        AdHelper.loadBannerAd(getView());

    }

    private void initData() {
        // The shared database is initialised only when no instance exists yet; then this fragment
        // registers, and the id is kept for onDetach.
        if (AppLockDatabase.getInstance() == null) {
            AppLockDatabase.initInstance(getActivity());
        }
        appLockManager = AppLockDatabase.getInstance();
        registrationId = appLockManager.registerListener(this);
        // Runs after initViews because it fills recyclerView and emptyWarningView.
        setupList();
        RatingBoxHelper.showRatingBox(getView());


    }

    private void setupList() {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Auto-measure lets the list size itself to its content.
        mLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // A NullPointerException anywhere in this block is printed and ends it, so if it fires
        // early, loadApps is not reached and apps stays unloaded.
        try {
            lockedApps = AppLockDatabase.getDatabase(getActivity().getApplicationContext()).getLockedApps();
            updateEmptyState();
            // When the database reports null, no adapter is set yet; onAppLocked creates one
            // later.
            if (lockedApps != null) {
                adapter = new LockedHorAdapter(lockedApps);
                recyclerView.setAdapter(adapter);
            }
            loadApps();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


    }

    private void loadApps() {

        // A new dialog is stored before the task starts so the handler can check and dismiss it.
        loadingDialog = new LoadingDialog(getActivity());
        AppListLoadTask loadTask = new AppListLoadTask(handler, getActivity(), loadingDialog);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
    }

    private void updateEmptyState() {
        // The warning follows the database count, not the size of the list held here.
        int appCount = AppLockDatabase.getDatabase(getActivity().getApplicationContext()).getLockedAppCount();
        if (appCount == 0) {
            emptyWarningView.setVisibility(View.VISIBLE);
        } else {
            emptyWarningView.setVisibility(View.GONE);
        }
    }


    /**
     * Returns the fragment held in instance and builds one only when none is held; since every
     * constructor also sets instance, a fragment the system recreates takes its place too.
     */
    public static LockedAppListFragment getInstance() {
        if (instance == null) {
            instance = new LockedAppListFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_locked_app_list, null);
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
        initViews();
        initData();
        AnalyticsTracker.trackScreen("Locked App screen", getActivity());
    }


    @Override
    public void onAppLocked(AppInfo appInfo) {
        //update recyclerview content
        try {
            // The whole locked list is reread from the database rather than adding appInfo to the
            // current one.
            lockedApps = AppLockDatabase.getDatabase(getActivity().getApplicationContext()).getLockedApps();
            // The adapter is created here for the case where setupList found no locked apps.
            if (adapter == null) {
                adapter = new LockedHorAdapter(lockedApps);
                recyclerView.setAdapter(adapter);
            }
            adapter.setApps(lockedApps);
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
            updateEmptyState();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAppUnlocked(String packageName) {
        try {
            // Uses the manager saved in initData; when it reports null, the adapter is detached
            // from the list, and the empty warning is then updated from the database count.
            lockedApps = appLockManager.getLockedApps();
            if (lockedApps != null) {
                adapter.setApps(lockedApps);
            } else {
                recyclerView.setAdapter(null);
            }
            adapter.notifyDataSetChanged();
            updateEmptyState();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDetach() {
        try {
            // Any exception while unregistering is printed, and detaching continues.
            AppLockDatabase manager = AppLockDatabase.getDatabase(getActivity().getApplicationContext());
            manager.unregisterListener(registrationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("D", "Locked Fragment onDetach()");
        super.onDetach();
    }

    /**
     * Builds the add-app dialog from the background-loaded apps; when no locked list is held,
     * every loaded app is offered unfiltered.
     */
    public void showAddAppDialog(Context activity) {
        // offer only the apps that are not locked yet
        ArrayList<AppInfo> unlockedApps = apps;
        if (lockedApps != null) {
            // apps itself stays whole, so an app unlocked later is offered again.
            unlockedApps = AppListHelper.excludeApps(apps, lockedApps);
        }

        CustomDialogBuilder builder = new CustomDialogBuilder(activity);
        builder.setCancelable(true);
        final AppListDialog dialog = builder.createCustomDialog();
        dialog.setView(LayoutInflater.from(activity).inflate(R.layout.add_app_to_lock_dialog, null));
        dialog.setAppList(unlockedApps);
        dialog.setTitle(getString(R.string.str_select_app_to_lock));
        // Both button listeners are empty, so pressing either runs no code in this fragment.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_text_action_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_text_action_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        dialog.show();
    }

    @Override
    public void onDestroy() {
        Log.i("D", "Locked Fragment onDestroy()");
        // Only the held fragment clears the field, so destroying an older one keeps a newer one
        // reachable.
        if (instance == this) {
            instance = null;
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        // lockSwitch is null until the view has been bound; after that, each resume resyncs it
        // with the stored preference in case the value changed while the fragment was away.
        if (lockSwitch != null) {
            lockSwitch.setChecked(AppPreferences.getBooleanPreference(getActivity().getString(R.string.key_switch_enable_app_lock), getActivity()));
        }
        Log.i("ContentValues", "onResume: locked fragment");
        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
    }
}
