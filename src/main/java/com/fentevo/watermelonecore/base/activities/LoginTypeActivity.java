/*
 * Shows the sign-in choice screen with the app's version name and sends the user either to phone
 * OTP verification or to the employee code-and-password login. Each choice finishes this screen,
 * so the login screens must start it again to come back.
 */
package com.fentevo.watermelonecore.base.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fentevo.watermelonecore.R;
import com.fentevo.watermelonecore.base.app.Application;

public class LoginTypeActivity extends AppCompatActivity implements View.OnClickListener {
    Button button_OTP_Sign_In, button_Sign_In_With_Email;
    TextView text_version_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_type);
        try {
            getControls();
            text_version_name.setText("Version : " + getVersionName());
            button_OTP_Sign_In.setOnClickListener(this);
            button_Sign_In_With_Email.setOnClickListener(this);
        } catch (Exception e) {
            Application.showToast("Exception: " + e.getMessage());
        }
    }

    /**
     * Reads versionName from the package info. If the lookup fails, it shows a toast and returns
     * an empty string, which leaves the label reading "Version : ".
     */
    public String getVersionName() {
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Application.showToast("Not Able To Get Version Name");
            e.printStackTrace();
        }
        return version;
    }

    private void getControls() {
        button_OTP_Sign_In = findViewById(R.id.button_OTP_Sign_In);
        button_Sign_In_With_Email = findViewById(R.id.button_Sign_In_With_Email);
        text_version_name = findViewById(R.id.text_version_name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_OTP_Sign_In: {
                startActivity(new Intent(this, PhoneVerificationActivity.class));
                // Finishing here keeps this chooser off the back stack behind the chosen login
                // screen.
                finish();
                break;
            }
            case R.id.button_Sign_In_With_Email:
                startActivity(new Intent(this, LoginEmpolyeeActivity.class));
                finish();
                break;
        }
    }
}
