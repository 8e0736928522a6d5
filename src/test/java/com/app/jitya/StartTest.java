package com.app.jitya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallGoesFromSplashToLogin() throws Exception {
        Device device = new Device();
        assertEquals(SplashActivity.class, device.launch().getClass());
        assertEquals(LoginActivity.class, device.next(5000).getClass());
    }

    @Test
    public void loginOfASetUpClinicOpensTheDashboardWithItsDrawer() throws Exception {
        Device device = new Device();
        String email = Device.newClinic(true);
        device.launch();
        device.next(5000);
        device.type("edt_login_email", email);
        device.type("edt_login_password", "secret1");
        device.tap("btn_login");
        assertEquals(DashboardActivity.class, device.next(5000).getClass());
        device.run(500);
        assertNotNull(device.view("drawer_layout"));
        assertEquals("Asha Dental Care", ApiServiceFactory.getPreferences(device.screen).getString("cname", null));
    }
}
