package com.fentevo.watermelonecore.base.activities;

import androidx.appcompat.app.AppCompatActivity;

import permissions.dispatcher.PermissionRequest;

// TEMPORARY skeleton so the build compiles; the employee home is written under its issue.
public class HomeEmpolyeeActivity extends AppCompatActivity {
    void startActivity(Class<?> cls) {
    }

    void browseImage() {
    }

    void showRationaleForStorage(PermissionRequest request) {
    }

    void showDeniedForStorage() {
    }

    void showNeverAskForStorage() {
    }

    void attendanceCheckPermission() {
    }

    void showRationaleForLocation(PermissionRequest request) {
    }

    void showDeniedForLocation() {
    }

    void showNeverAskForLocation() {
    }
}
