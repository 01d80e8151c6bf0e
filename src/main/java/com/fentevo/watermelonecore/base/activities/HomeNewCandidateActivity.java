/*
 * Home screen for a new candidate: a toolbar with a navigation drawer and five card buttons that
 * open the update-info, document, bank and job-search screens or log out. Drawer items and cards
 * reach the same destinations through navigationOfActivity, which closes the drawer before
 * starting the next activity. Logout asks for confirmation, clears both stored preference sets,
 * opens LoginTypeActivity and finishes this screen. A static instance field and the
 * isActivityOnFront flag follow the activity through its lifecycle callbacks. Exiting with back
 * takes two presses within two seconds.
 */
package com.fentevo.watermelonecore.base.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.fentevo.watermelonecore.R;
import com.fentevo.watermelonecore.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.watermelonecore.base.app.Application;
import com.fentevo.watermelonecore.base.supportclasses.AlertDialogManager;
import com.fentevo.watermelonecore.base.supportclasses.ICustomClickListener;

public class HomeNewCandidateActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    //region Variables

    public static HomeNewCandidateActivity instance;
    /**
     * The first back press sets this flag and a delayed task clears it two seconds later; a second
     * press while it is true exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * True from onStart until onPause, onStop or onDestroy clears it.
     */
    boolean isActivityOnFront = false;

    //region Global variable

    private static final int RESULT_BROWSE_IMAGE = 0x2BB;
    //endregion
    String tag_string_req = "HomeNewCandidateActivity";

    //endregion

    //region Objects
    DrawerLayout drawer;
    MenuItem action_logout;
    Toolbar toolbar;
    SharedPreferenceManager spManager;
    AlertDialogManager alertDialogManager;
    ImageView img_candidate_profile_pic;
    /**
     * These are assigned in getControls, which has to run before the click listeners below are
     * attached.
     */
    CardView btnCandidateHome, btnDocumentInfo, btnBankDetail, btnJobSearch, btnLogout;
    //endregion


    //region LifeCycle Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_new_candidate);
        // Any exception while the views are being wired is caught and shown as a toast, which
        // leaves the activity open with whatever was set up before the failure.
        try {
            instance = this;
            alertDialogManager = new AlertDialogManager(this);
            spManager = new SharedPreferenceManager(this);
            //region Initialize Toolbar
            // Set a toolbar to replace the action bar.
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // getControls runs here so that the card fields are non-null before their listeners
            // are set further down.
            getControls();
            //endregion

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("eCore");
                getSupportActionBar().setSubtitle("Home");
            }

            //region Initialize DrawerLayout

            //DrawerLayout
            drawer = findViewById(R.id.drawer_layout);
            // The toggle draws the drawer icon on the toolbar and opens and closes the drawer;
            // syncState matches the icon to the drawer's current state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();

            //NavigationView
            NavigationView navigationView = findViewById(R.id.nav_view);
            // Taps on drawer items are handled by this activity in onNavigationItemSelected.
            navigationView.setNavigationItemSelectedListener(this);
            //endregion

            if (getIntent() != null && getIntent().getBooleanExtra("FromBackwards", false)) {
                navigationOfActivity(UpdateInfoActivity.class);
            }


            btnCandidateHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationOfActivity(UpdateInfoActivity.class);
                }
            });

            btnDocumentInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationOfActivity(DocumentInfoActivity.class);
                }
            });

            btnBankDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationOfActivity(BankInfoActivity.class);
                }
            });

            btnJobSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationOfActivity(JobSearchActivity.class);
                }
            });

            btnLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On confirmation the listener clears the saved session and attendance
                    // preferences, starts the login-type screen and finishes this activity, so
                    // pressing back afterwards does not return here.
                    alertDialogManager.showDialog(getResources().getString(R.string.logout_title), getResources().getString(R.string.logout_message), true, new ICustomClickListener() {
                        @Override
                        public void onClick() {
                            spManager.removeSharedPreference();
                            spManager.removeAttendanceSharedPreference();
                            startActivity(new Intent(HomeNewCandidateActivity.this, LoginTypeActivity.class));
                            finish();
                        }
                    }, null);

                }
            });

        } catch (Exception ex) {
            Application.showToast("Exception: " + ex.getMessage());
        }
    }

    private void getControls() {

        btnCandidateHome = findViewById(R.id.btnCandidateHome);
        btnDocumentInfo = findViewById(R.id.btnDocumentInfo);
        btnBankDetail = findViewById(R.id.btnBankDetail);
        btnJobSearch = findViewById(R.id.btnJobSearch);
        btnLogout = findViewById(R.id.btnLogout);

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. The double-press exit logic applies only when the
        // drawer is closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Application.showToast("Please click BACK again to exit");

            // The flag resets after 2000 ms, so both presses must fall within two seconds. For
            // example, presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s only show the
            // toast again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        isActivityOnFront = true;
        // Assigning instance again here makes it point to this activity whenever it becomes
        // visible, even if another instance had replaced it meanwhile.
        instance = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityOnFront = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityOnFront = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityOnFront = false;
        // Cleared only when it still refers to this activity, so destroying an older instance does
        // not wipe the reference held by a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Returning true marks the item as handled so the drawer shows it as selected; unknown ids
        // return false.
        switch (item.getItemId()) {
            case R.id.nav_candidate_bank_info:
                navigationOfActivity(BankInfoActivity.class);
                return true;

            case R.id.nav_candidate_basic_info:
                navigationOfActivity(UpdateInfoActivity.class);
                return true;

            case R.id.nav_candidate_document_info:
                navigationOfActivity(DocumentInfoActivity.class);
                return true;

            case R.id.nav_candidate_job_search:
                navigationOfActivity(JobSearchActivity.class);
                return true;

            // This is the same confirm-and-clear logout flow as the logout card, here reached from
            // the drawer menu.
            case R.id.nav_candidate_logout:

                alertDialogManager.showDialog(getResources().getString(R.string.logout_title), getResources().getString(R.string.logout_message), true, new ICustomClickListener() {
                    @Override
                    public void onClick() {
                        spManager.removeSharedPreference();
                        spManager.removeAttendanceSharedPreference();
                        startActivity(new Intent(HomeNewCandidateActivity.this, LoginTypeActivity.class));
                        finish();
                    }
                }, null);

                return true;

            default:
                return false;
        }
    }


    /**
     * The drawer is closed first so that it is already shut when the user comes back from the
     * started activity; this screen is not finished and stays in the back stack.
     */
    public void navigationOfActivity(Class<?> activityClass) {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        startActivity(new Intent(HomeNewCandidateActivity.this, activityClass));
    }
}
