/*
 * Backs a RecyclerView list of apps in which each row shows a label, an icon and a switch.
 * Toggling the switch, directly or by tapping the row, writes the state into the row's AppInfo and
 * adds or removes that AppInfo in a map keyed by package name. The map starts empty and only
 * reflects toggles made through this adapter, so apps that are already checked when the list is
 * set are absent from it until toggled. Callers read the selection through getCheckedApps.
 */
package plus.applock.app.giantmobile.com.applockplus.adapters;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.model.AppInfo;

public class AppListAdapter extends RecyclerView.Adapter {

    private ArrayList<AppInfo> apps;
    /**
     * Keyed by package name, so switching the same app on twice keeps a single entry, and
     * switching it off removes that entry.
     */
    private HashMap<String, AppInfo> checkedApps = new HashMap<>();

    public AppListAdapter(ArrayList<AppInfo> apps)
    {
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public AppViewHolder createAppViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated with a null parent, so the layout params of the XML root are not applied; the
        // params set next make the row fill the width and wrap its height.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_item_row, null);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new AppViewHolder(itemView);
    }
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder)
    {
        recycleAppViewHolder((AppViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindAppViewHolder((AppViewHolder) holder, position);
    }

    /**
     * Replaces the list without notifying the adapter, so the caller must trigger a refresh for
     * rows to change; checkedApps keeps its entries from the old list.
     */
    public void setApps(ArrayList<AppInfo> apps)
    {
        this.apps = apps;
    }

    public void recycleAppViewHolder(AppViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void bindAppViewHolder(AppViewHolder holder, int position) {
        final AppInfo appInfo = apps.get(position);
        holder.appNameView.setText(appInfo.getLabel());
        holder.appIconView.setImageDrawable(appInfo.getIcon());
        //Clear all change listeners
        holder.lockSwitch.setOnCheckedChangeListener(null);
        // The old listener is removed before setChecked, so a recycled switch does not fire the
        // previous app's listener and alter its map entry when it takes this app's state.
        holder.lockSwitch.setChecked(appInfo.isChecked());
        holder.lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                String packageName = appInfo.getPackageName();
                appInfo.setChecked(isChecked);
                if (!isChecked) {
                    if (checkedApps.containsKey(packageName)) {
                        checkedApps.remove(packageName);
                    }
                } else {
                    checkedApps.put(packageName, appInfo);
                }

                Log.i("DB", "checked -> " + checkedApps.size());
            }
        });
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        public TextView appNameView;
        public ImageView appIconView;
        public SwitchCompat lockSwitch;

        public AppViewHolder(View itemView) {
            super(itemView);
            appNameView = (TextView) itemView.findViewById(R.id.text_app_name);
            appIconView = (ImageView) itemView.findViewById(R.id.image_view_app_icon);
            lockSwitch = (SwitchCompat) itemView.findViewById(R.id.chk_locked);
            // A tap anywhere on the row flips the switch, which runs the listener installed in
            // bindAppViewHolder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lockSwitch.setChecked(!lockSwitch.isChecked());
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createAppViewHolder(viewGroup, i);
    }

    /**
     * Returns the adapter's own map, so toggles made later show up in it and changes the caller
     * makes affect the adapter.
     */
    public HashMap<String, AppInfo> getCheckedApps() {
        return checkedApps;
    }
}
