package plus.applock.app.giantmobile.com.applockplus;

/**
 * Attribute arrays for obtainStyledAttributes. Each array lists R.attr ids in the index order its
 * view reads them, which is also ascending id order (attrs.xml declares them in this order).
 */
public final class AppStyleables {
    private AppStyleables() {
    }

    public static final class Styleable {
        private Styleable() {
        }

        public static final int[] PatternView = {
                R.attr.pattern_path_color,        // 0
                R.attr.pattern_path_size,         // 1
                R.attr.pattern_path_color_alpha,  // 2
                R.attr.pattern_point_color,       // 3
                R.attr.pattern_point_color_alpha, // 4
                R.attr.pattern_point_touch_color, // 5
                R.attr.pattern_point_radius,      // 6
                R.attr.pattern_ring_color,        // 7 (not read)
                R.attr.pattern_rows,              // 8
                R.attr.pattern_cols,              // 9
                R.attr.pattern_pending_color      // 10
        };

        public static final int[] PersistenceSwitchView = {
                R.attr.persistence_key            // 0
        };
    }
}
