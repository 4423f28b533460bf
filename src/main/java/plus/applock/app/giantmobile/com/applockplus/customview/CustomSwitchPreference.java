/*
 * Keeps a SwitchPreference's state in checkedValue and pushes it onto a SwitchCompat in the row
 * layout. When the user flips that switch, the new state is persisted and a status notification is
 * posted. The framework resolves the starting value through onGetDefaultValue and then
 * onSetInitialValue. Every onBindView writes checkedValue back to the widget, so a rebuilt row
 * shows the last value that was set.
 */
package plus.applock.app.giantmobile.com.applockplus.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import plus.applock.app.giantmobile.com.applockplus.R;
import plus.applock.app.giantmobile.com.applockplus.controllers.NotificationHelper;

/**
 * The switch widget must have the id mswitch_widget. checkedValue is set when the initial value
 * is resolved and on each toggle, and is applied on every bind.
 */
public class CustomSwitchPreference extends SwitchPreference implements Preference.OnPreferenceChangeListener {
	/**
	 * Stays false until the framework resolves an initial value.
	 */
	private boolean checkedValue = false;

	public CustomSwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view) {
		// Without a SwitchCompat under this id, no listener is set and only the base binding runs.
		View switchView = view.findViewById(R.id.mswitch_widget);
		if (switchView instanceof SwitchCompat) {
			final SwitchCompat switchWidget = (SwitchCompat) switchView;
			// A reused row drops the listener of its last bind before it is set.
			switchWidget.setOnCheckedChangeListener(null);
			switchWidget.setChecked(checkedValue);
			switchWidget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
					// The field and the stored boolean are updated before the notification, so the
					// next bind shows the new state. The notification text depends on the new
					// state, and it is posted as not ongoing.
					checkedValue = isChecked;
					persistBoolean(isChecked);
					if (isChecked){
						NotificationHelper.showNotification(buttonView.getContext(), R.mipmap.ic_launcher, buttonView.getContext().getString(R.string.app_name), buttonView.getContext().getString(R.string.str_sercuring_your_app),false);

					} else {
						NotificationHelper.showNotification(buttonView.getContext(), R.mipmap.ic_launcher, buttonView.getContext().getString(R.string.app_name), buttonView.getContext().getString(R.string.str_locking_function_is_disabled),false);
					}
				}
			});
		}

		super.onBindView(view);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View v = super.onCreateView(parent);

		return v;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		Log.i("sw", "onGetDefaultValue");
		// The resolved default is also kept in checkedValue, so a bind that comes before
		// onSetInitialValue already shows it.
		checkedValue = a.getBoolean(index, true);
		return checkedValue;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The value is applied through setChecked; returning false stops the framework from
		// applying the change again.
		setChecked((Boolean) newValue);
		return false;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		Log.i("sw", "onRestoreInstanceState");
		super.onRestoreInstanceState(state);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		Log.i("sw", "onSetInitialValue");
		// A stored value wins, and a missing one reads as false. Otherwise the XML default is used
		// and also written, so the next start restores it.
		if (restorePersistedValue) {
			checkedValue = (getPersistedBoolean(false));
		} else {
			checkedValue = (Boolean) defaultValue;
			persistBoolean((Boolean) defaultValue);
		}
	}
}
