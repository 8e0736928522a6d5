/*
 * Splash screen that decides where the app starts. initViews opens the local database and loads
 * the stored clinic detail. With a clinic name it reads the session id and schedules
 * runHandlerService. Without one it looks for a push registration id saved under the current app
 * version; if there is none, it checks the network and Google Play services before going to login.
 * runHandlerService waits SPLASH_TIME_OUT milliseconds, then routes on the doctor and treatment
 * JSON cached in preferences. The registration id and its app version share one SharedPreferences
 * file, written by storeRegistrationId and checked by getRegistrationId.
 */
package com.app.jitya.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.LoginActivity;
import com.app.jitya.R;
import com.app.jitya.dbAdapters.ClidetailsDbAdapter;
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.dbAdapters.TreateMentsDbAdapter;
import com.app.jitya.models.Clidetail;
import com.app.jitya.models.Dashboardapp;
import com.app.jitya.utils.AsyncHttpPost;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

public class SplashActivity extends AppCompatActivity {

	// Splash screen timer
	private static int SPLASH_TIME_OUT = 1000;
	/**
	 * Log tag used when no usable Play services APK is found.
	 */
	static final String TAG_LOGS= "PushApp:GCM";
	/**
	 * Key in the preferences file from getGCMPreferences; the version stored beside the id lets
	 * getRegistrationId drop an id saved by another app build.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Request code handed to the Play services error dialog in checkPlayServices.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	TextView txt_effectivetext;

    /**
     * Set from getRegistrationId only on the no-clinic path; on the clinic path it is still null
     * when forwarded to LoginActivity as "gcm_reg_id".
     */
    String regid;
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
	String scope = "GCM";
	private String TAG = "Device registered: regId = ";
	/**
	 * Clinic name from the stored Clidetail; runHandlerService treats null here as no clinic set
	 * up and sends the user to login.
	 */
	String name;
	/**
	 * Read from the "sessionid" preference only when a clinic name exists;
	 * sendRegistrationIdToBackend sends it as "cid".
	 */
	private String sessionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initViews();
	}

	/**
	 * Both listeners open a screen without finishing the splash, so back returns here.
	 */
	View.OnClickListener goLoginListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener goSignupLisnter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SplashActivity.this, SignupActivity.class);
			startActivity(intent);
		}
	};


	/**
	 * Reached when no registration id is stored but the network and Play services are present; it
	 * skips the splash delay.
	 */
	private void openLoginScreen() {
		Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
		startActivity(intent);
		// This only opens LoginActivity with a slide transition and closes the splash screen.
		overridePendingTransition(R.anim.slide_out_right,
				R.anim.slide_in_left);
		finish();
	}

	/**
	 * Schedules the delayed routing first, then posts tag "token", the registration id and the
	 * session id as "cid" to app/settings.php under server_url. get() makes this thread wait for
	 * the post's result; the id is saved locally only when the result is an empty string, and an
	 * interrupted or failed post just prints a trace.
	 */
	private void sendRegistrationIdToBackend() {
		runHandlerService();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tag", "token");
		map.put("token", regid);
		map.put("cid", sessionId);
		AsyncHttpPost asyncPushIdpost = new AsyncHttpPost(map, this);

		try {
			String result = asyncPushIdpost.execute(getString(R.string.server_url) + "app/settings.php").get();
			if(result != null && result.equals("")) {
				storeRegistrationId(this, regid);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the id together with the current versionCode; commit writes synchronously, and
	 * getRegistrationId compares against that version later.
	 */
	public void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Returns true only for SUCCESS. A user-recoverable problem shows the Play services resolution
	 * dialog and returns false; any other result logs, finishes the splash and returns false.
	 */
	private boolean checkPlayServices() {
		int res = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(SplashActivity.this);
		if (res != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(res)) {
				GooglePlayServicesUtil.getErrorDialog(res, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("PushApp identification Push", "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns "" when no id is stored or when it was stored under another versionCode; the
	 * Integer.MIN_VALUE default makes a missing version count as a mismatch.
	 */
	private String getRegistrationId(SplashActivity context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			return "";
		}
		return registrationId;
	}

	/**
	 * Looks up this app's own package, and turns NameNotFoundException into a RuntimeException
	 * instead of returning a value.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * The context argument is not read; the file is this activity's private preferences, named
	 * after the class's simple name.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// The registration ID is persisted in shared preferences.
		return getSharedPreferences(SplashActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	private void initViews() {
		txt_effectivetext = (TextView) findViewById(R.id.txt_effectivetext);
		txt_effectivetext.setText(Html.fromHtml("Effectively & Efficiently"));

		SharedPreferences preferences = ApiServiceFactory.getPreferences(this);

		// Set up before ClidetailsDbAdapter reads the database on the next lines.
		DatabaseManager.initializeInstance(new JithyaSqliteHelper(this));
		Clidetail clidetail = null;
		try {
			// A read failure is logged and handled the same as no stored clinic.
			clidetail = new ClidetailsDbAdapter().getClidetail();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(clidetail != null) {
			name = clidetail.getCname();
		}

		if(name != null) {
			// Without a network only a toast appears here; the delayed routing still runs.
			sessionId = preferences.getString("sessionid", null);
			if(!ApiServiceFactory.isNetworkAvailable(this)){
				ApiServiceFactory.showToast(SplashActivity.this,getString(R.string.msg_connect_internet));

			}

			runHandlerService();

		}else{
			regid = getRegistrationId(this);

			// No id: online with Play services goes straight to login; online without them goes
			// through the delayed routing, which reaches login because name is null; offline only
			// shows a toast and leaves the splash open.
			if (regid.isEmpty()) {
				if(ApiServiceFactory.isNetworkAvailable(this)){
					if (checkPlayServices()) {
						openLoginScreen();
					}else{
						Log.i(TAG_LOGS, "No valid Google Play Services APK found.");
						runHandlerService();
					}
				}
				else {
					ApiServiceFactory.showToast(SplashActivity.this,getString(R.string.msg_connect_internet));
				}
			}else{
				// A usable id exists and name is null, so the delayed routing ends at login.
				runHandlerService();
			}
		}
	}

	/**
	 * new Handler() binds to the calling thread's looper, here the main thread, so the routing
	 * runs on the UI thread after SPLASH_TIME_OUT (1000 ms). Every branch starts the next screen
	 * and finishes the splash.
	 */
	private void runHandlerService() {
		// Post a Runnable that will be executed on the Thread(Looper)
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				DoctorsDbAdatper doctorsDbAdatper;
				TreateMentsDbAdapter treateMentsDbAdapter;
				String docNames;
				if(name != null) {
					// Computed before routing and passed as the "ip" extra to the dashboard or
					// clinic settings.
					String ipAddress  = getIpAddress();

					SharedPreferences preferences = ApiServiceFactory.getDoctorPreferences(SplashActivity.this);
					docNames = preferences.getString("docNames", null);
					doctorsDbAdatper = new DoctorsDbAdatper();
					treateMentsDbAdapter = new TreateMentsDbAdapter();
					doctorsDbAdatper.getDoctorsifExist();
					treateMentsDbAdapter.getTreatmentsifExist();
					// Gson returns null for a null docNames string, so with nothing cached the
					// user goes to login in the else branch.
					Dashboardapp dashboardapp = new Gson().fromJson(docNames, Dashboardapp.class);
					if (dashboardapp != null) {
						if (dashboardapp.doctors == null && (!dashboardapp.doctors.isEmpty() || dashboardapp.treatments == null) && !dashboardapp.doctors.isEmpty()) {
							//starting dasboard activity after timeout

							Intent intent = new Intent(SplashActivity.this, DashboardActivity.class).putExtra("ip", ipAddress);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_out_right,
									R.anim.slide_in_left);
							finish();
						}else if(dashboardapp.doctors.size() == 0 && dashboardapp.treatments.size() == 0) {
							DatabaseManager.initializeInstance(new JithyaSqliteHelper(SplashActivity.this));
							Intent clinicSettingsIntent = new Intent(SplashActivity.this, ClinicSettingsActivity.class);
							clinicSettingsIntent.putExtra("ip", ipAddress);
							clinicSettingsIntent.putExtra("updateDisplay",16);
							// NEW_TASK with CLEAR_TASK removes the task's existing activities, so
							// back cannot return to the splash.
							clinicSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(clinicSettingsIntent);
							overridePendingTransition(R.anim.slide_out_right,
									R.anim.slide_in_left);
							finish();
						}else {
							try {
								// When getRole(5) is null, clinic settings are fetched and the
								// parsed Clidetail stored; any failure is logged and the dashboard
								// still opens.
								if(ApiServiceFactory.getRole(5) == null) {
									String responseText = ApiServiceFactory.getClinicSett(SplashActivity.this);
									Clidetail clidetail = new Gson().fromJson(responseText, Clidetail.class);
									new ClidetailsDbAdapter().insert(clidetail);
								}
							}catch (Exception e){
								e.printStackTrace();
							}
							//starting dasboard activity after timeout
							Intent intent = new Intent(SplashActivity.this, DashboardActivity.class).putExtra("ip", ipAddress);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_out_right,
									R.anim.slide_in_left);
							finish();
						}
					}else{
						//starting Login activity after timeout
						Intent intent = new Intent(SplashActivity.this, LoginActivity.class).putExtra("gcm_reg_id",regid);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_out_right,
								R.anim.slide_in_left);
						finish();
					}
				}else{
					//starting Login activity after timeout
					Intent intent = new Intent(SplashActivity.this, LoginActivity.class).putExtra("gcm_reg_id",regid);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_out_right,
							R.anim.slide_in_left);
					finish();
				}
			}
		}, SPLASH_TIME_OUT);
	}

	/**
	 * Returns the Wi-Fi IPv4 address when Wi-Fi is available and enabled, otherwise null; mobile
	 * data or no network only show a toast.
	 */
	private String getIpAddress() {
		ConnectivityManager connectivityManager =(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		String ipAddress = null;
		if (wifiInfo.isAvailable()) {

			WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

			Boolean wifiOn = wifiManager.isWifiEnabled();
			if(wifiOn) {
				WifiInfo wifiinfo = wifiManager.getConnectionInfo();
				int ipAddr = wifiinfo.getIpAddress();

				// WifiInfo.getIpAddress packs the address low byte first, so the lowest byte is
				// the first octet: 0x0101A8C0 gives 192.168.1.1.
				ipAddress = String.format("%d.%d.%d.%d", (ipAddr & 0xff),
						(ipAddr >> 8 & 0xff), (ipAddr >> 16 & 0xff),
						(ipAddr >> 24 & 0xff));
			}
		} else if (mobileInfo.isAvailable()) {
			GetLocalIpAddress();
			Toast.makeText(SplashActivity.this, "3G Available", Toast.LENGTH_LONG)
					.show();
		} else {
			Toast.makeText(SplashActivity.this, "No Network Available",
					Toast.LENGTH_LONG).show();
		}
		return ipAddress;
	}

	/**
	 * Returns the first non-loopback IPv4 address across all interfaces, in enumeration order. It
	 * returns null when none exists or when listing the interfaces throws SocketException, and "No
	 * IP Available" for any other exception.
	 */
	private String GetLocalIpAddress() {
		try {
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()&& inetAddress instanceof Inet4Address) {
						String ip = inetAddress.getHostAddress();

						return ip;
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
			return "No IP Available";
		}
		return null;
	}
}
