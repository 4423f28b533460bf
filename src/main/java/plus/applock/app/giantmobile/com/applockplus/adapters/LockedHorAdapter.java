/*
 * Backs a horizontal list of apps with a lock switch on each row. Each toggle updates the row's
 * AppInfo and syncs the AppLockDatabase singleton: switching on inserts the package if it is
 * absent, and switching off deletes it after 100ms if it is still unlocked. Tapping or
 * long-pressing a row opens a context menu to unlock, open or uninstall the app. Each holder
 * records the position it was last bound to, and every listener resolves its app through that
 * position in the current list at the moment it fires.
 */
package plus.applock.app.giantmobile.com.applockplus.adapters;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppLockDatabase;
import plus.applock.app.giantmobile.com.applockplus.model.AppInfo;

public class LockedHorAdapter extends RecyclerView.Adapter {
    private ArrayList<AppInfo> apps;

    public LockedHorAdapter(ArrayList<AppInfo> apps)
    {
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public LockedHorViewHolder createHorViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated with no parent, so the row gets no params from the XML root; the params set
        // below make it full width with wrapped height.
        View itemView = View.inflate(parent.getContext(), R.layout.app_item_locked_row_hor,null);
        itemView.setId(0);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new LockedHorViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindLockedViewHolder((LockedHorViewHolder)holder, position);
    }

    /**
     * Swaps in the new list and rebinds every visible row, so each holder's position then points
     * into the new list.
     */
    public void setApps(ArrayList<AppInfo> apps)
    {
        this.apps = apps;
        notifyDataSetChanged();
    }

    public void bindLockedViewHolder(LockedHorViewHolder holder, int position) {

        // The position must be stored before setChecked, because setChecked can fire the switch
        // listener, which reads it.
        holder.position = position;
        holder.appNameView.setText(apps.get(position).getLabel());
        holder.appIconView.setImageDrawable(apps.get(position).getIcon());
        // The listener set in the constructor stays attached, so this call fires it whenever the
        // recycled switch's state differs from this app's. It then acts on this app: a locked app
        // is inserted into the database if absent, and an unlocked one is scheduled for deletion.
        holder.lockSwitch.setChecked(apps.get(position).isLocked());

    }

    class LockedHorViewHolder extends RecyclerView.ViewHolder {
        /**
         * Index of the bound app, written by bindLockedViewHolder; the listeners read it when they
         * run rather than keeping the value from creation.
         */
        public int position = 0;
        public TextView appNameView;
        public ImageView appIconView;
        public SwitchCompat lockSwitch;

        public LockedHorViewHolder(final View itemView) {
            super(itemView);
            appNameView = (TextView) itemView.findViewById(R.id.text_app_name);
            appIconView = (ImageView) itemView.findViewById(R.id.image_view_app_icon);
            lockSwitch = (SwitchCompat)itemView.findViewById(R.id.sw_locked);
            lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    //When switched off, the app is removed from the database after 100ms if it is still unlocked;
                    //when switched on, it is added to the database if it is not there yet
                    Log.i("LLL",position + " -> locked -> " + isChecked);
                    // The in-memory flag is updated at once, so the delayed check below sees the
                    // latest state of the switch.
                    apps.get(position).setLocked(isChecked);

                    if (!isChecked) {
                        // Deletion waits 100ms on the view's handler. If the switch is turned back
                        // on within that window, run finds the AppInfo locked again and leaves the
                        // database as it is.
                        itemView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Exceptions from the list lookup or the database are swallowed,
                                // so a failed delete leaves no log.
                                try
                                {
                                    if (position > apps.size()) return;
                                    AppInfo appInfo = apps.get(position);
                                    if (!appInfo.isLocked())
                                    {
                                        AppLockDatabase.getInstance().deleteApp(appInfo.getPackageName());
                                        LockedHorAdapter.this.notifyDataSetChanged();
                                    }
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        },100);
                    }
                    else
                    {
                        try {
                            AppInfo appInfo = apps.get(position);
                            AppLockDatabase db = AppLockDatabase.getInstance();
                            // Inserts only when the package is not already in the database, so
                            // repeated toggles or rebinds add no duplicates.
                            if (!db.isAppLocked(appInfo.getPackageName())) {
                                db.insertApp(appInfo);
                                // Rebinding all rows here calls setChecked on each switch again,
                                // which can fire their listeners for apps whose displayed state
                                // differs.
                                LockedHorAdapter.this.notifyDataSetChanged();
                            }
                        }
                        catch (Exception e)
                        {

                        }

                    }
                }
            });
            itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                    menu.setHeaderView(appNameView);
                    menu.setHeaderIcon(appIconView.getDrawable());
                    menu.setHeaderTitle(appNameView.getText());
                    menu.add(R.string.menu_unlock_this_app)
                            .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    // Removes the package from the database only; the AppInfo and
                                    // the list are left as they are, and the adapter is not
                                    // notified.
                                    String packageName = apps.get(position).getPackageName();
                                    AppLockDatabase.getInstance().deleteApp(packageName);
                                    return false;
                                }
                            });

                    menu.add(R.string.str_menu_open_this_app)
                            .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    try
                                    {
                                        // For a package with no launch activity,
                                        // getLaunchIntentForPackage returns null, and the
                                        // exception raised on the next line is caught and printed,
                                        // so nothing opens.
                                        Intent launchAppIntent = itemView.getContext().getPackageManager()
                                                .getLaunchIntentForPackage(apps.get(position).getPackageName());
                                        launchAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                        // setFlags replaces any flags already on the returned
                                        // intent; NEW_TASK is needed to start an activity from a
                                        // context that may not be an activity.
                                        launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        itemView.getContext().startActivity(launchAppIntent);
                                    }
                                    catch (Exception ex)
                                    {
                                        ex.printStackTrace();
                                    }
                                    return false;
                                }
                            });

                    menu.add(R.string.menu_uninstall)
                            .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // The package: scheme names the app to remove, and
                                    // ACTION_UNINSTALL_PACKAGE hands it to the system uninstall
                                    // screen.
                                    Uri packageUri = Uri.parse("package:"
                                            + apps.get(position).getPackageName());
                                    Intent uninstallIntent =
                                            new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
                                    itemView.getContext().startActivity(uninstallIntent);
                                    return false;
                                }
                            });
                }
            });
            itemView.setLongClickable(true);
            // Returning false leaves the long press unhandled, so the view falls back to showing
            // the context menu built above.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
            // A short tap opens the same context menu as a long press.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemView.showContextMenu();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHorViewHolder(parent,viewType);
    }
}
