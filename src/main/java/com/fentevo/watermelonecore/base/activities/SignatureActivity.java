package com.fentevo.watermelonecore.base.activities;

import androidx.appcompat.app.AppCompatActivity;

// TEMPORARY skeleton so the build compiles; the signature screen is written under its issue.
public class SignatureActivity extends AppCompatActivity {
}
