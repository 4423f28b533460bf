/*
 * Lets the user pick apps to lock from a searchable list. The caller supplies the apps through
 * setAppList, and onStart wraps them in an AppListAdapter inside the recycler view and wires up
 * the search box. The positive button saves every app the adapter reports as checked into
 * AppLockDatabase and closes the dialog. The full list stays in appList, while the adapter only
 * receives filtered copies.
 */
package plus.applock.app.giantmobile.com.applockplus.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.adapters.AppListAdapter;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppLockDatabase;
import plus.applock.app.giantmobile.com.applockplus.model.AppInfo;

public class AppListDialog extends AlertDialog{
    /**
     * Must be set before the dialog starts, because onStart and the search filter both read it.
     */
    private ArrayList<AppInfo> appList;
    private AppListAdapter adapter;

    public AppListDialog(Context context) {
        super(context);
    }
    
    private void setupSearch() {
        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Builds a fresh list on each change so appList keeps every app, and clearing the
                // box restores them all because every label contains the empty string.
                ArrayList<AppInfo> filteredApps = new ArrayList<AppInfo>();
                for(AppInfo info : appList) {
                    // Matching ignores case and finds the text anywhere in the label, e.g. "cal"
                    // matches both "Calculator" and "My Calendar".
                    if(info.getLabel().toLowerCase().contains(newText.toLowerCase())) {
                        filteredApps.add(info);
                    }
                }

                adapter.setApps(filteredApps);
                adapter.notifyDataSetChanged();
                return false;
            }
        });
    }
    public void setAppList(ArrayList<AppInfo> appList) {
        this.appList = appList;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AppLockDatabase db = AppLockDatabase.getInstance();
                HashMap<String, AppInfo> checkedApps = adapter.getCheckedApps();
                ArrayList<HashMap.Entry<String,AppInfo>> entries = new ArrayList<HashMap.Entry<String,AppInfo>>(checkedApps.entrySet());

                for(HashMap.Entry<String,AppInfo> entry : entries) {
                    AppInfo app = entry.getValue();
                    // Each checked app is inserted separately through the shared database
                    // instance.
                    db.insertApp(app);
                    app.setChecked(false);//uncheck for next time
                }
                dismiss();
            }
        });
    }
    @Override
    protected void onStart() {
        // A new adapter is made each time the dialog starts, so it is built from whatever appList
        // holds at that moment.
        adapter = new AppListAdapter(appList);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerAppList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutFrozen(true);
        recyclerView.setAdapter(adapter);
        setupSearch();
    }
}
