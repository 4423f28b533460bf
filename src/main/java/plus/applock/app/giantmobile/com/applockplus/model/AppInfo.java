/*
 * Holds one app's display and lock data: label, package name and icon, plus a lock flag, lock
 * type, category, sort order and two separate UI flags, selected and checked, each exposed through
 * a plain getter and setter.
 */
package plus.applock.app.giantmobile.com.applockplus.model;

import android.graphics.drawable.Drawable;

public class AppInfo{
    /**
     * Label and package name stay null until set.
     */
    private String label;
    private String packageName;
    private Drawable icon = null;
    private boolean locked = false;
    /**
     * Lock type and category default to empty strings rather than null.
     */
    private String lockType="";
    private String category="";
    private int sortOrder = 0;
    private boolean selected = false;
    /**
     * Marks an app picked in the list; AppListDialog clears it after saving the app.
     */
    private boolean checked = false;

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;

    }
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
    public void setCategory(String category) {
        this.category = category;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public boolean isSelected() {
        return selected;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    public boolean isChecked() {
        return checked;
    }
    public int getSortOrder() {
        return sortOrder;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    public String getCategory() {
        return category;
    }
    public void setLockType(String lockType) {
        this.lockType = lockType;
    }
    public Drawable getIcon() {
        return icon;
    }
    public String getLabel() {
        return label;
    }
    public String getPackageName() {
        return packageName;
    }
    public boolean isLocked() {
        return locked;
    }
    public String getLockType() {
        return lockType;
    }

}
