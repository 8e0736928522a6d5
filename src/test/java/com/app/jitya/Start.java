package com.app.jitya;

import android.app.Activity;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/**
 * Starts the program the way its users start it (the README's start command runs this):
 * the backend replacement, then the launcher's activity under Robolectric; it prints each screen a
 * new user reaches: splash, login, sign-up, the code sent by SMS (read from the backend's outbox),
 * welcome, login again, then the setup wizard.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void newUser() throws Exception {
        Device device = new Device();

        say(device.launch(), device);
        say(device.next(5000), device);                      // the splash timer runs out

        device.tap("txt_login_signup");
        say(device.next(2000), device);
        String email = "owner" + System.currentTimeMillis() + "@clinic.test";
        String mobile = "9" + String.valueOf(System.currentTimeMillis()).substring(4);
        device.type("edt_sign_name", "Dr Asha Rao");
        device.type("edt_sign_email", email);
        device.type("edt_sign_password", "secret1");
        device.type("edt_sign_confirm_password", "secret1");
        device.type("edt_sign_clinic_name", "Asha Dental Care");
        device.type("edt_sign_mobile", mobile);
        device.type("edt_sign_addr1", "12 Lake Road");
        device.type("edt_sign_addr2", "Near the park");
        device.type("edt_sign_city", "Chennai");
        device.type("edt_sign_pincode", "600001");
        ((android.widget.Spinner) device.view("spn_select_state")).setSelection(1);
        say(device.screen, device);
        device.tap("btn_signup");
        say(device.next(5000), device);

        device.type("edt_verification_code", Device.sent(mobile).replaceAll(".*code is (\\d+).*", "$1"));
        device.tap("btn_verification_submit");
        say(device.next(5000), device);

        device.tap("btn_gotoLogin");
        say(device.next(2000), device);
        device.type("edt_login_email", email);
        device.type("edt_login_password", "secret1");
        device.tap("btn_login");
        device.next(5000);
        device.run(500);
        say(device.screen, device);
    }

    private static void say(Activity screen, Device device) {
        Toast toast = ShadowToast.getLatestToast();
        System.out.println(device.show() + (toast == null ? "" : "   (toast: " + ShadowToast.getTextOfLatestToast() + ")"));
        ShadowToast.reset();
    }
}
