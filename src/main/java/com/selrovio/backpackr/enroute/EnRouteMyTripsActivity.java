/*
 * Hosts TripsFragment for the signed-in user, passing the user id stored in preferences as the
 * fragment's login_id argument. The action bar's up button closes the screen.
 */
package com.selrovio.backpackr.enroute;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.profile.TripsFragment;
import com.selrovio.backpackr.utils.AppConfig;

/**
 * The signed-in user's trips, shown by TripsFragment for the stored user id.
 */
public class EnRouteMyTripsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroute_my_trips);
        setTitle("My Trips");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This runs only on a fresh start. After recreation the fragment manager restores the
        // existing fragment with its arguments, and replacing it again would throw away its
        // restored state.
        if (savedInstanceState == null) {
            SharedPreferences sharedpreferences = getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
            Bundle data = new Bundle();
            // The value is null when no user id is stored.
            data.putString("login_id", sharedpreferences.getString("user_id", null));

            TripsFragment trips = new TripsFragment();
            trips.setArguments(data);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.my_trips_container, trips)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
