package com.app.jitya.jobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.Device;
import com.app.jitya.R;
import com.app.jitya.fragments.ProfileFragment;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/**
 * A clinic with one patient; then logged in as a user does, on one tab of the patient's profile
 * (drawer Patients, the patient's row, the tab), finding, tapping and reading that tab's views.
 */
class PatientTab {
    final Device device = new Device();
    final ApiServiceFactory.ApiService api = ApiServiceFactory.getApiSerice();
    final String email, sid, pid;
    View page;

    PatientTab() throws Exception {
        email = Device.newClinic(true);
        sid = json(api.requestLogin("login", email, "secret1").execute().body().string()).getString("sessionid");
        pid = json(api.requestAddPatient("newPat", sid, "Meena Iyer", "9800000011", "meena@mail.test", "", "", "", "Chennai",
                "", "", "34", "", "", "n", "", "Mrs", "Female", "1", "91").execute().body().string()).getString("pid");
    }

    PatientTab open(String tab) throws Exception {
        device.login(email);
        device.drawer(R.id.nav_patients);
        row("patient_card_recycler_view", 0, device.view("drawer_layout"));
        TabLayout tabs = (TabLayout) device.view("tabs");
        for (int i = 0; i < tabs.getTabCount(); i++) if (tab.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        settle();
        ViewPager pager = (ViewPager) device.view("profileViewPager");
        for (Fragment f : ((FragmentActivity) device.screen).getSupportFragmentManager().getFragments())
            if (f instanceof ProfileFragment)
                page = f.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem()).getView();
        return this;
    }

    static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    View v(String id) {
        return page.findViewById(page.getResources().getIdentifier(id, "id", page.getContext().getPackageName()));
    }

    /** Lets the app run until none of its calls is on the network and their replies are handled. */
    void settle() throws Exception {
        device.settle();
    }

    void tap(String id) throws Exception {
        v(id).performClick();
        settle();
    }

    void type(String id, String text) {
        ((EditText) v(id)).setText(text);
    }

    String text(String id) {
        return ((TextView) v(id)).getText().toString();
    }

    /**
     * Picks a spinner's item once, as a phone does: Robolectric's spinner otherwise tells the
     * listener at once and again on the next layout, which a phone never does.
     */
    void pick(String spinnerId, String item) throws Exception {
        Spinner s = (Spinner) v(spinnerId);
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            for (int i = 0; i < s.getCount(); i++) if (item.equals(s.getItemAtPosition(i).toString())) s.setSelection(i);
            settle();
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /** Taps row n of a list on the page (or under root). */
    void row(String listId, int n, View root) throws Exception {
        View list = root.findViewById(root.getResources().getIdentifier(listId, "id", root.getContext().getPackageName()));
        ((RecyclerView) list).getChildAt(n).performClick();
        settle();
    }

    void row(String listId, int n) throws Exception {
        row(listId, n, page);
    }

    /** Taps YES on the "Are you sure" dialog. */
    void confirm() throws Exception {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
    }

    /** Picks the row of an open popup menu, as a user taps it. */
    void menu(String title) throws Exception {
        Field f = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<View> roots = (List<View>) f.get(android.view.WindowManagerGlobal.getInstance());
        for (View root : roots) {
            ListView list = listIn(root);
            if (list == null) continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (title.equals(list.getAdapter().getItem(i).toString())) {
                    list.performItemClick(null, i, i);
                    settle();
                    return;
                }
        }
        throw new AssertionError("no menu row " + title);
    }

    private static ListView listIn(View v) {
        if (v instanceof ListView && v.isShown()) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = listIn(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    /** The texts shown on the page, as a person reads them. */
    String shown() {
        StringBuilder out = new StringBuilder();
        shown(page, out);
        return out.toString();
    }

    private static void shown(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(" \"").append(((TextView) v).getText()).append('"');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shown(((ViewGroup) v).getChildAt(i), out);
    }
}
