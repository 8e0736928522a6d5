/*
 * Runs the OTP step of registration. onCreate reads the user id from the launching Intent, wires
 * the submit and resend handlers, and registers an SMS callback that copies the code from an
 * incoming message into the input field. The device IP is computed once when the views are set up.
 * Submitting sends the user id, the typed code and that IP to the "verify" API and opens
 * WelcomeActivity on a "Success" reply. Resending asks the "resend" API for a new code. The
 * userid, verificaCode and ipAddress fields are shared by these handlers.
 */
package com.app.jitya.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.interfaces.SmsListener;
import com.app.jitya.services.SmsReceiver;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VertificationActivity extends AppCompatActivity {

    EditText edt_verification_code;
    Button btn_verification_submit;
    TextView txt_resend_code;

    /**
     * userid comes from the "userid" extra, verificaCode is filled by isValid just before each
     * submit, and ipAddress is set once in initViews and sent with every verify request.
     */
    String userid = "", verificaCode = "", ipAddress = "";
    /**
     * Both click listeners build their requests from this one service instance.
     */
    ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("OTP-Verification");
        Intent intent = getIntent();
        // This is null if the launcher passed no "userid" extra; the resend handler checks for
        // that, the verify handler sends it as is.
        userid = intent.getStringExtra("userid");

        initViews();

        // The sixth whitespace-separated word of each message is taken as the code. For example,
        // "Your code for app is 123456" splits into six words, and index 5 gives "123456".
        // Messages with fewer words do not fit this rule.
        SmsReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                Log.d("Text", messageText);
                if (messageText.length() > 0) {
                    // "\\s+" treats any run of spaces, tabs or newlines as one separator, so
                    // double spaces do not shift the word index.
                    String s[] = messageText.split("\\s+");
                    edt_verification_code.setText(s[5]);
                }

            }
        });
    }

    private void initViews() {
        edt_verification_code = (EditText) findViewById(R.id.edt_verification_code);
        btn_verification_submit = (Button) findViewById(R.id.btn_verification_submit);
        txt_resend_code = (TextView) findViewById(R.id.txt_resend_code);

        btn_verification_submit.setOnClickListener(verificationLisnter);
        txt_resend_code.setOnClickListener(resendCodeListner);

        // The address is read only here, so a network change after this point is not reflected in
        // later verify requests.
        ipAddress = getIpAddress();
    }

    /**
     * Builds a dotted address only for an enabled Wi-Fi connection. All other paths, including
     * mobile data, return null.
     */
    private String getIpAddress() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (mWifi.isAvailable()) {
            WifiManager wifiManager = (WifiManager) VertificationActivity.this.getSystemService(WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                int ipAddress = wifiInfo.getIpAddress();

                // The Wi-Fi int stores the first octet in its lowest byte, so the bytes are
                // printed from low to high. For example, 0x0101A8C0 gives 192.168.1.1.
                @SuppressLint("DefaultLocale") String ip = String.format("%d.%d.%d.%d",
                        (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                        (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));

                return ip;
            }

        } else if (mMobile.isAvailable()) {
            // The address found here is not kept; only the toast below follows.
            GetLocalIpAddress();
            Toast.makeText(VertificationActivity.this, "3G Available",
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(VertificationActivity.this, "No Network Available",
                    Toast.LENGTH_LONG).show();
            return null;
        }
        return null;
    }

    /**
     * Walks every network interface and returns the first address that is both non-loopback and
     * IPv4. It returns null when none is found or a SocketException stops the walk. Any other
     * exception returns the text "No IP Available" instead.
     */
    private String GetLocalIpAddress() {
        try {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf
                            .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            if (inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "No IP Available";
        }
        return null;
    }

    /**
     * Copies the typed code into verificaCode as a side effect, and the verify request reads that
     * field afterwards. This check must run before the request is built. An empty field focuses
     * the input and shows the required-code message.
     */
    private boolean isValid() {
        boolean valid = true;

        verificaCode = edt_verification_code.getText().toString();
        if (TextUtils.isEmpty(verificaCode)) {
            valid = false;
            edt_verification_code.requestFocus();
            ApiServiceFactory.showToast(VertificationActivity.this, getString(R.string.required_verifyCode));
        }
        return valid;
    }

    View.OnClickListener verificationLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isValid()) {
                if (ApiServiceFactory.isNetworkAvailable(VertificationActivity.this)) {
                    // clone() gives a fresh, unexecuted Call, so each tap can enqueue its own
                    // request.
                    Call<ResponseBody> call = apiService.requestVerification("verify", userid, verificaCode, ipAddress).clone();
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            String json = "";
                            try {
                                json = response.body().string().toString();
                                JSONObject jsonObject = new JSONObject(json);
                                // The reply must carry a "success" value equal to "Success". Any
                                // other value leaves the screen as it is, with no message.
                                if (jsonObject.get("success").equals("Success")) {
                                    // The screen is finished and the new task is cleared, so Back
                                    // from the welcome screen cannot return here.
                                    finish();
                                    Intent intent = new Intent(VertificationActivity.this, WelcomeActivity.class);
                                    intent.putExtra("ip", ipAddress);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                // Any exception, such as a body without a "success" key or one
                                // that is not JSON, lands here. The same text is then re-parsed
                                // for an "error" value to show. If that also fails, only stack
                                // traces are printed.
                                try {
                                    json = new JSONObject(json).get("error").toString();
                                    ApiServiceFactory.showToast(VertificationActivity.this, json);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // onFailure covers transport errors, such as no connection or a
                            // timeout, rather than error replies, and shows the same message as
                            // having no network.
                            t.printStackTrace();
                            ApiServiceFactory.showToast(VertificationActivity.this, getString(R.string.msg_connect_internet));
                        }
                    });
                } else {
                    ApiServiceFactory.showToast(VertificationActivity.this, getString(R.string.msg_connect_internet));
                }
            }

        }
    };

    View.OnClickListener resendCodeListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resend is skipped silently when no user id was passed in.
            if (userid != null && userid.length() > 0) {
                if (ApiServiceFactory.isNetworkAvailable(VertificationActivity.this)) {
                    Call<ResponseBody> call = apiService.requestResendVerificatoin("resend", userid).clone();
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            String json = "";
                            try {
                                json = response.body().string().toString();
                                JSONObject jsonObject = new JSONObject(json);
                                // On success the toast shows the "success" value itself.
                                if (jsonObject.get("success").equals("Success")) {
                                    ApiServiceFactory.showToast(VertificationActivity.this, jsonObject.get("success").toString());
                                }
                            } catch (Exception e) {
                                try {
                                    // Same fallback as in verify: an "error" value from the reply
                                    // is shown when the success check throws.
                                    json = new JSONObject(json).get("error").toString();
                                    ApiServiceFactory.showToast(VertificationActivity.this, json);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            t.printStackTrace();
                            ApiServiceFactory.showToast(VertificationActivity.this, getString(R.string.msg_connect_internet));
                        }
                    });
                } else {
                    ApiServiceFactory.showToast(VertificationActivity.this, getString(R.string.msg_connect_internet));
                }
            }
        }
    };

}
