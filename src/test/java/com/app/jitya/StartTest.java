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
        assertEquals(DashboardActivity.class, device.login(email).getClass());
        assertNotNull(device.view("drawer_layout"));
        assertEquals("Asha Dental Care", ApiServiceFactory.getPreferences(device.screen).getString("cname", null));
    }
}
