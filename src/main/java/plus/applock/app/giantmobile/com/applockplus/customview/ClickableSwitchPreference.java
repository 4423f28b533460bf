/*
 * A SwitchPreference whose row tap is made inert by an empty onClick, so the checked state no
 * longer flips from tapping the row. Each constructor only passes its arguments to the matching
 * SwitchPreference constructor.
 */
package plus.applock.app.giantmobile.com.applockplus.customview;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

public class ClickableSwitchPreference extends SwitchPreference {

    public ClickableSwitchPreference(Context context) {
        super(context);
    }

    public ClickableSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ClickableSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                   int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The base onClick is never called, so a row tap neither toggles nor persists anything.
     */
    @Override
    protected void onClick() {
        // Do nothing, prevent the preference click event to trigger the onPreferenceChangeListener
    }
}
