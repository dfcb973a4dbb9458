// Stand-in for Vitamio's io.vov.vitamio.R: the ids and drawables the player views use, equal to the app's R.
package io.vov.vitamio;

public final class R {
    public static final class id {
        public static final int controller_seekbar = com.zaltarex.sport.R.id.controller_seekbar;
        public static final int controller_total_time = com.zaltarex.sport.R.id.controller_total_time;
        public static final int controller_current_time = com.zaltarex.sport.R.id.controller_current_time;
        public static final int controller_screen_full = com.zaltarex.sport.R.id.controller_screen_full;
        public static final int controller_screen_clock = com.zaltarex.sport.R.id.controller_screen_clock;
        public static final int controller_start_pause = com.zaltarex.sport.R.id.controller_start_pause;
    }

    public static final class drawable {
        public static final int scrubber_back = com.zaltarex.sport.R.drawable.scrubber_back;
        public static final int scrubber_progress_horizontal_holo_dark = com.zaltarex.sport.R.drawable.scrubber_progress_horizontal_holo_dark;
        public static final int scrubber_control_selector_holo = com.zaltarex.sport.R.drawable.scrubber_control_selector_holo;
        public static final int mediacontroller_pause_selector = com.zaltarex.sport.R.drawable.mediacontroller_pause_selector;
        public static final int mediacontroller_start_selector = com.zaltarex.sport.R.drawable.mediacontroller_start_selector;
    }
}
