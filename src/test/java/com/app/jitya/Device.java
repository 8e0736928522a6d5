package com.app.jitya;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;
import org.json.JSONObject;

/**
 * The host's part under Robolectric: starts the backend replacement on the port of the server
 * setting, launches activities from the intents the app sends, runs the main looper while the
 * network answers, and shows a screen as text. A user's taps and typing go through the views.
 */
public class Device {
    private static boolean backendUp;
    /** What has been printed to the console, where the backend shows the SMS and e-mail it sends. */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    public Activity screen;

    public Device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseManager.instance = null; // as in a fresh process: the singleton outlives Robolectric's reset
        ApiServiceFactory.setmCredential(null); // so does the chosen Google account
        PrintShadow.reset(); // and the print jobs of the shadow
        Field roots = FileProvider.class.getDeclaredField("sCache"); // and FileProvider's storage roots of an earlier test
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true); // and the queue of snackbars, whose current one an earlier test's screen held
        snackbars.set(null, null);
        if (!backendUp) {
            System.setOut(new PrintStream(new Tee(System.out, printed), true));
            String url = app.getString(R.string.server_url);
            String port = url.replaceAll(".*:(\\d+)/.*", "$1");
            try {
                backend.Backend.start(Integer.parseInt(port), null);
            } catch (BindException alreadyRunning) {
                // a server of an earlier test class in this JVM answers
            }
            backendUp = true;
        }
    }

    /** What the launcher does: opens the package's MAIN/LAUNCHER activity. */
    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        screen = controller.get();
        return screen;
    }

    /** Runs the app (its timers and the replies of the network) until it starts another activity. */
    public Activity next(long timeoutMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (long waited = 0; waited < timeoutMs; waited += 50) {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() == null) {
                android.content.pm.ResolveInfo target = app.getPackageManager().resolveActivity(started, 0);
                if (target == null) {
                    System.out.println("(no app here handles " + started + ")");
                    continue;
                }
                started.setClassName(target.activityInfo.packageName, target.activityInfo.name);
            }
            if (started != null) {
                return open(started);
            }
            run(50);
        }
        throw new AssertionError("no screen followed " + screen.getClass().getSimpleName() + ": " + show());
    }

    /** A user's login from the launcher: splash, the login screen, e-mail and password, then the screen that follows. */
    public Activity login(String email) throws Exception {
        launch();
        next(5000);
        type("edt_login_email", email);
        type("edt_login_password", "secret1");
        tap("btn_login");
        next(5000);
        run(500);
        return screen;
    }

    /** Runs the app until the network has been quiet a while: every call made has had its reply. */
    public void settle() throws InterruptedException {
        okhttp3.Dispatcher calls = ApiServiceFactory.getSslHttpClient().dispatcher();
        for (int quiet = 0, i = 0; quiet < 3 && i < 300; i++) {
            run(50);
            quiet = calls.runningCallsCount() + calls.queuedCallsCount() == 0 ? quiet + 1 : 0;
        }
    }

    /** A row of the dashboard's drawer, as a user taps it, then waits for its screen to load. */
    public void drawer(int itemId) throws Exception {
        ((NavigationView) view("nvView")).getMenu().performIdentifierAction(itemId, 0);
        run(500);
        settle();
    }

    /** A phone with one Google account, whose user lets the app see it (GET_ACCOUNTS allowed). */
    public static void googleAccount(String name) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account(name, "com.google"));
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    /** The account picker the screen started, answered with the phone's Google account as a user taps it. */
    public void pickAccount() {
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        if (picker == null || !"com.google.android.gms.common.account.CHOOSE_ACCOUNT".equals(picker.intent.getAction())) {
            throw new AssertionError("no account picker followed " + show());
        }
        Account account = AccountManager.get(screen).getAccountsByType("com.google")[0];
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name).putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type));
    }

    /** Lets the app run for a while: the main looper's clock and the network both move on. */
    public void run(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public View view(String idName) {
        int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
        View v = screen.findViewById(id);
        if (v == null) throw new AssertionError("no view " + idName + " on " + screen.getClass().getSimpleName());
        return v;
    }

    public void type(String idName, String text) {
        ((EditText) view(idName)).setText(text);
    }

    public void tap(String idName) {
        view(idName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A multi-select spinner: its list dialog, the row ticked, OK. */
    public void chooseMany(View spinner, String item) throws Exception {
        spinner.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = listIn(d.getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(100);
    }

    /** The first ListView in a window's views. */
    public static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = listIn(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    /** The screen as a person sees it: its name, then each shown text, field and button. */
    public String show() {
        StringBuilder out = new StringBuilder("[" + screen.getClass().getSimpleName() + "]");
        describe(screen.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void describe(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            out.append(" {").append(e.getHint()).append(": ").append(e.getText()).append('}');
        } else if (v instanceof Button) {
            out.append(" [").append(((Button) v).getText()).append(']');
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" \"").append(((TextView) v).getText()).append('"');
        } else if (v instanceof Spinner && ((Spinner) v).getSelectedItem() != null) {
            out.append(" <").append(((Spinner) v).getSelectedItem()).append('>');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) describe(g.getChildAt(i), out);
        }
    }

    /** The last text the backend sent to a phone number or address, as it printed it. */
    public static String sent(String to) {
        Matcher m = Pattern.compile("OUTBOX \\S+ \\S+ " + Pattern.quote(to) + ": (.*)").matcher(printed.toString());
        String last = null;
        while (m.find()) last = m.group(1);
        return last;
    }

    /** How many texts the backend has sent to a phone number or address. */
    public static int sentCount(String to) {
        Matcher m = Pattern.compile("OUTBOX \\S+ \\S+ " + Pattern.quote(to) + ": ").matcher(printed.toString());
        int n = 0;
        while (m.find()) n++;
        return n;
    }

    /**
     * A clinic signed up and verified through the app's own calls, with one doctor and one
     * treatment when asked; returns its e-mail (the password is "secret1").
     */
    public static String newClinic(boolean withDoctorAndTreatment) throws Exception {
        ApiServiceFactory.ApiService api = ApiServiceFactory.getApiSerice();
        String stamp = String.format("%09d", System.nanoTime() % 1000000000L);
        String email = "dr" + stamp + "@clinic.test", mobile = "9" + stamp;
        String userid = reply(api.requestSignup("chkSignUp", "Dr Asha Rao", email, "secret1", "Asha Dental Care", mobile,
                "12 Lake Road", "", "Chennai", "600001", "Tamil Nadu", "India").execute().body()).getString("userid");
        String code = sent(mobile).replaceAll(".*code is (\\d+).*", "$1");
        reply(api.requestVerification("verify", userid, code, "").execute().body());
        if (withDoctorAndTreatment) {
            String sid = reply(api.requestLogin("login", email, "secret1").execute().body()).getString("sessionid");
            reply(api.requestAddDoctor("addDoctor", sid, "Dr Ravi", "9876500001", "ravi@clinic.test", "#3F51B5", "91").execute().body());
            reply(api.requestAddTreatment("addTreatment", sid, "Scaling", "500").execute().body());
        }
        return email;
    }

    private static JSONObject reply(ResponseBody body) throws Exception {
        return new JSONObject(body.string());
    }

    private static class Tee extends OutputStream {
        private final OutputStream a, b;

        Tee(OutputStream a, OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int c) throws IOException {
            a.write(c);
            synchronized (b) {
                b.write(c);
            }
        }
    }
}
