package com.app.jitya.fragments;

/**
 * The appointments list for the second pane of the two-pane (tablet) layout,
 * tab_frame_fragment_home. It is the same screen as ShowAppointments, under its own class so the
 * pane's fragment is told apart from the main frame's.
 */
public class TabShowAppointments extends ShowAppointments {

    public TabShowAppointments() {
        // Required empty public constructor
    }
}
