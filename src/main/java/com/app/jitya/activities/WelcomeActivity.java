/*
 * Confirmation screen shown after OTP verification. Its one button closes this screen and opens
 * LoginActivity.
 */
package com.app.jitya.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.app.jitya.LoginActivity;
import com.app.jitya.R;

public class WelcomeActivity extends AppCompatActivity {

    private Button btn_gotoLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        getSupportActionBar().setTitle("Registration Success");
        initViews();
    }

    private void initViews() {
        btn_gotoLogin = (Button) findViewById(R.id.btn_gotoLogin);
        btn_gotoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before starting LoginActivity keeps this screen out of the back stack,
                // so Back from login does not return here.
                finish();
                Intent i1 = new Intent(WelcomeActivity.this, LoginActivity.class);
                startActivity(i1);
            }
        });
    }

}
