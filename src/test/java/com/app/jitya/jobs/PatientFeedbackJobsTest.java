/*
 * Robolectric tests that drive the patient's Feedback and Track tabs through a PatientTab helper
 * and check the results both on screen and on the server. The feedback helper fills and submits
 * the add form. Each test then reads toasts, the rows drawn in the tab, and the records fetched
 * back through the API. The Track test seeds its feedback straight through the API before the tab
 * opens, so paging is tested on data already on the server. The offline test swaps the default
 * uncaught-exception handler to collect crashes and always puts the previous one back.
 */
package com.app.jitya.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.speech.SpeechRecognizer;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

/** The patient's feedback and activity track tabs. */
@RunWith(RobolectricTestRunner.class)
public class PatientFeedbackJobsTest {

    /**
     * Opens the add form with the floating button, sets the three rating bars, types the comment,
     * taps the recommend choice whose view id is given, and submits. A rating of 0 leaves that bar
     * unrated.
     */
    private static void feedback(PatientTab t, int availability, int convenience, int waiting, String comment, String recommend) throws Exception {
        t.tap("fab_AddFeedback_USer");
        ((RatingBar) t.v("ratb_avaliablity")).setRating(availability);
        ((RatingBar) t.v("ratb_convenience")).setRating(convenience);
        ((RatingBar) t.v("ratb_waitingtime")).setRating(waiting);
        t.type("edt_feedback_comments", comment);
        t.tap(recommend);
        t.tap("btn_feedback_submit");
    }

    @Test
    public void noRatingOrCommentIsRefusedThenTwoFeedbacks() throws Exception {
        PatientTab t = new PatientTab().open("Feedback");
        // All three ratings are zero, so the form refuses with the ratings toast even though a
        // comment is given.
        feedback(t, 0, 0, 0, "kind staff", "lay_recommend_yes");
        assertEquals("Please give ratings", ShadowToast.getTextOfLatestToast());
        // Keeps the recognizer this first form created, so it can be checked after the form is
        // opened a second time.
        SpeechRecognizer firstForm = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Back closes the refused form, so the next call to feedback opens a fresh one.
        t.device.screen.onBackPressed();
        // A rating is now given but the comment is empty, so the comment check is the one that
        // fails.
        feedback(t, 4, 0, 0, "", "lay_recommend_yes");
        assertEquals("Please enter comments", ShadowToast.getTextOfLatestToast());
        assertTrue(((ShadowSpeechRecognizer) Shadow.extract(firstForm)).isDestroyed());   // the form opened again released it
        t.device.screen.onBackPressed();
        feedback(t, 5, 2, 3, "kind staff", "lay_recommend_yes");
        feedback(t, 2, 0, 1, "long wait", "lay_recommend_no");
        assertEquals("Feedback created successfully", ShadowToast.getTextOfLatestToast());
        JSONArray server = new JSONArray(t.api.getFeedback("getfeedback", t.sid, t.pid).execute().body().string());
        // The server lists the newest first, so index 1 is the first feedback sent. An unrated bar
        // is stored as an empty slot: ratings 5,2,3 give "5|2||3|", and 2,0,1 give "2|||1|". The
        // recommend flag follows as Y or N.
        assertEquals("5|2||3|Y 2|||1|N", server.getJSONObject(1).getString("questions") + server.getJSONObject(1).getString("recommend")
                + " " + server.getJSONObject(0).getString("questions") + server.getJSONObject(0).getString("recommend"));
        assertEquals(2, ((ViewGroup) t.v("lay_FeedbackList_user")).getChildCount());
        // Child 1 is the older feedback, since the list is drawn newest first. Its second slot
        // fills the convenience bar, and its empty third slot leaves friendliness at 0.0.
        android.view.View kind = ((ViewGroup) t.v("lay_FeedbackList_user")).getChildAt(1);
        assertEquals("2.0 0.0", ((RatingBar) kind.findViewById(R.id.rb_convenience)).getRating() + " "
                + ((RatingBar) kind.findViewById(R.id.rb_friendliness)).getRating());
        // From the first recommend label on, each row shows recommend, the server's date, the
        // comment and "More...", newest first.
        assertEquals(" \"Recommend : No\" \"" + server.getJSONObject(0).getString("date") + "\" \"long wait\" \"More...\" \"Recommend : Yes\" \""
                + server.getJSONObject(1).getString("date") + "\" \"kind staff\" \"More...\"", t.shown().substring(t.shown().indexOf(" \"Recommend")));
    }

    @Test
    public void aFeedbackThatCannotReachTheServerIsToldAndCanBeSentAgain() throws Exception {
        PatientTab t = new PatientTab().open("Feedback");
        // The submit runs while the backend cannot be reached. The progress dialog must close and
        // the error toast show, and the filled form stays open, so a second tap on submit succeeds
        // without refilling.
        backend.Backend.outOfReach(() -> feedback(t, 4, 0, 0, "kind staff", "lay_recommend_yes"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Error_During...", ShadowToast.getTextOfLatestToast());
        t.tap("btn_feedback_submit");
        assertEquals("Feedback created successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackShowsTenThenTheNextPageOnScroll() throws Exception {
        PatientTab t = new PatientTab();
        for (int i = 1; i <= 11; i++)
            t.api.requestAddNewFeedback("insertfeedback", t.sid, t.pid, "Meena Iyer", "9800000011", "visit " + i, "Yes", "4|4|4|4|").execute();
        t.open("Track");
        RecyclerView track = (RecyclerView) t.v("recyclerV_Track");
        // Only the first page of 10 is loaded at first.
        assertEquals(10, track.getAdapter().getItemCount());
        assertEquals("Feedback given", ((TextView) track.getChildAt(0).findViewById(R.id.track_msg_content)).getText().toString());
        track.scrollBy(0, 5000);
        // Waits at most 40 steps of 200 ms for the page that scrolling asked for.
        for (int i = 0; i < 40 && track.getAdapter().getItemCount() < 12; i++) t.device.run(200);
        assertEquals(12, track.getAdapter().getItemCount());   // 11 feedbacks and the profile's creation
        track.scrollBy(0, 5000);
        // After the second scroll the last row drawn is the profile's creation entry.
        t.settle();
        assertTrue(t.shown(), t.shown().endsWith("\"Profile created\""));
    }

    @Test
    public void theTrackTabOfAProfileOpenedOfflineDoesNotCrash() throws Exception {
        PatientTab t = new PatientTab();
        java.util.List<String> crashes = new java.util.ArrayList<>();
        Thread.UncaughtExceptionHandler phone = Thread.getDefaultUncaughtExceptionHandler();
        // Records each uncaught exception's stack trace instead of letting it end the run. The
        // finally block restores the earlier handler so later tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(android.util.Log.getStackTraceString(e)));
        try {
            t.device.login(t.email);
            t.device.drawer(R.id.nav_patients);
            // With no active network the app sees itself as offline before the profile is opened.
            org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) t.device.screen.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(null);
            t.row("patient_card_recycler_view", 0, t.device.view("drawer_layout"));   // the profile builds all its tabs
            t.device.run(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(phone);
        }
        assertTrue(t.device.show(), t.device.show().contains("Track"));
        // Only a crash whose trace passes through TrackFragment fails the test; other recorded
        // crashes are ignored.
        for (String crash : crashes) assertFalse(crash, crash.contains("TrackFragment"));
    }
}
