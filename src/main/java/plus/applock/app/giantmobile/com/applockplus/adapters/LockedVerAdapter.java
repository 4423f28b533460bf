/*
 * Backs a vertical list of apps in which a lock icon is shown only for entries whose AppInfo is
 * locked. Tapping or long-pressing a row opens a context menu to lock the app, open it, uninstall
 * it or show its system details. Locking goes through AppLockDatabase.getDatabase: a package
 * already in the database only produces a snackbar; otherwise its AppInfo is marked checked and
 * locked, inserted, and the row's icon is revealed in place. Each listener finds its app through
 * the position saved at the last bind.
 */
package plus.applock.app.giantmobile.com.applockplus.adapters;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppLockDatabase;
import plus.applock.app.giantmobile.com.applockplus.controllers.NotificationHelper;
import plus.applock.app.giantmobile.com.applockplus.controllers.SystemHelper;
import plus.applock.app.giantmobile.com.applockplus.model.AppInfo;

public class LockedVerAdapter extends RecyclerView.Adapter
{
    private ArrayList<AppInfo> apps;

    public LockedVerAdapter(ArrayList<AppInfo> apps)
    {
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public LockedVerViewHolder createVerViewHolder(ViewGroup parent, int viewType)
    {
        // No layout params are set on the inflated row, so RecyclerView gives it the layout
        // manager's defaults.
        View itemView = View.inflate(parent.getContext(), R.layout.app_item_locked_row_ver,null);
        return new LockedVerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindLockedViewHolder((LockedVerViewHolder)holder, position);
    }

    public void bindLockedViewHolder(LockedVerViewHolder holder, int position) {

        // Saved so that the menu listeners, created once per holder, act on whichever app the
        // holder currently shows.
        holder.position = position;
        holder.appNameView.setText(apps.get(position).getLabel());
        holder.appIconView.setImageDrawable(apps.get(position).getIcon());
        // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not the
        // app is locked.
        if (apps.get(position).isLocked()) {
            holder.lockIconView.setVisibility(View.VISIBLE);
        }
        else {
            holder.lockIconView.setVisibility(View.INVISIBLE);
        }


    }

    class LockedVerViewHolder extends RecyclerView.ViewHolder {
        public int position = 0;
        public TextView appNameView;
        public ImageView appIconView;
        public ImageView lockIconView;

        public LockedVerViewHolder(final View itemView) {
            super(itemView);
            appNameView = (TextView) itemView.findViewById(R.id.text_app_name);
            appIconView = (ImageView) itemView.findViewById(R.id.image_view_app_icon);
            lockIconView = (ImageView) itemView.findViewById(R.id.ic_locked);

            itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                    menu.setHeaderView(appNameView);
                    menu.setHeaderIcon(appIconView.getDrawable());
                    menu.setHeaderTitle(appNameView.getText());

                    menu.add(R.string.menu_lock_this_app)
                            .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    // The database check decides the branch; the AppInfo's own
                                    // locked flag is not consulted here.
                                    String packageName = apps.get(position).getPackageName();
                                    AppLockDatabase db = AppLockDatabase.getDatabase(itemView.getContext());
                                    if (db.isAppLocked(packageName)) {
                                        NotificationHelper.showSnackbar(itemView.getContext().getString(R.string.str_app_exiting_in_locked_list),
                                                itemView.getContext());
                                    } else {
                                        AppInfo appInfo = apps.get(position);
                                        // The in-memory entry is marked before insertion, so a
                                        // later rebind keeps the lock icon visible.
                                        appInfo.setChecked(true);
                                        appInfo.setLocked(true);
                                        AppLockDatabase.getDatabase(itemView.getContext()).insertApp(appInfo);
                                        // The icon is shown directly instead of notifying the
                                        // adapter, so only this row is redrawn.
                                        lockIconView.setVisibility(View.VISIBLE);
                                    }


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
                                        // exception raised next is caught and printed, so nothing
                                        // opens.
                                        Intent launchAppIntent = itemView.getContext().getPackageManager()
                                                .getLaunchIntentForPackage(apps.get(position).getPackageName());
                                        launchAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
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
                                    Uri packageUri = Uri.parse("package:"
                                            + apps.get(position).getPackageName());
                                    Intent uninstallIntent =
                                            new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
                                    itemView.getContext().startActivity(uninstallIntent);
                                    return false;
                                }
                            });
                    menu.add(R.string.str_menu_detail_info)
                            .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // The row's context is cast to AppCompatActivity before
                                    // SystemHelper is called, so this item works only when the
                                    // list sits in such an activity; any other context throws
                                    // ClassCastException.
                                    SystemHelper.openAppDetails((android.support.v7.app.AppCompatActivity)itemView.getContext(),apps.get(position).getPackageName());
                                    return false;
                                }
                            });

                }
            });
            // Because onLongClick returns false, a long press is left unhandled and the view shows
            // the context menu.
            itemView.setLongClickable(true);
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
        return createVerViewHolder(parent,viewType);
    }
}
