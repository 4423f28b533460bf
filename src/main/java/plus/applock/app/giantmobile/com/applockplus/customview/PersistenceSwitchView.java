package plus.applock.app.giantmobile.com.applockplus.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.CompoundButton;

import plus.applock.app.giantmobile.com.applockplus.AppStyleables;
import plus.applock.app.giantmobile.com.applockplus.controllers.AppPreferences;

/**
 * Extension of the SwitchCompat component which get and save a boolean value corresponding to one
 * of the user settings
 */
@SuppressWarnings("EmptyMethod")
public class PersistenceSwitchView extends SwitchCompat {

    public String getPersistenceKey() {
        return persistenceKey;
    }

    public void setPersistenceKey(String persistenceKey) {
        this.persistenceKey = persistenceKey;
    }

    /**
     * This key comes from the first attribute of Styleable.PersistenceSwitchView or from the
     * constructor, and it is used for every read and write.
     */
    private String persistenceKey;

    public PersistenceSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, AppStyleables.Styleable.PersistenceSwitchView);
        persistenceKey = attributes.getString(0);
        attributes.recycle();

        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
    }


    public PersistenceSwitchView( Context context, String persistenceKey) {
        super(context);

        this.persistenceKey = persistenceKey;
    }

    public void loadSettingValue() {
        boolean settingValue = AppPreferences.getBooleanPreference(persistenceKey, getContext());
        Log.i("ContentValues", "requestSettingValue: " + persistenceKey + " -> " + (settingValue ? "true" : "false"));
        // setChecked writes the loaded value straight back under the same key.
        setChecked(settingValue);
        requestLayout();
        refreshDrawableState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The value is reloaded on every attach, so changes made elsewhere appear when the view
        // returns.
        loadSettingValue();
    }

    @Override
    public void setChecked(boolean checked) {
        // Every state change through setChecked is saved before the view updates, including
        // changes from loading.
        // The base constructor sets the state before the key is known; that one is not saved.
        if (persistenceKey != null) {
            AppPreferences.setBooleanPreference(getContext(), persistenceKey, checked);
        }
        super.setChecked(checked);
    }

}
