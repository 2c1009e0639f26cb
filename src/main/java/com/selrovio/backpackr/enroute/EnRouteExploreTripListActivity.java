/*
 * Lists the trips found by the last explore search and opens a traveller's profile when one is
 * tapped. It reads EnRouteExploreTripActivity.profileList directly, so that list is filled before
 * this screen starts.
 */
package com.selrovio.backpackr.enroute;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.adapter.EnRouteExploreTripsProfileAdapter;
import com.selrovio.backpackr.profile.ProfileViewActivity;

public class EnRouteExploreTripListActivity extends AppCompatActivity {
    ListView lv_routeList;

    public static boolean isExploreTripListShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_enroute_explore_trip_list);
        setTitle("En Route");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        init();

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

    private void init() {
        lv_routeList = (ListView) findViewById(R.id.lv_routeList);
        // The adapter is handed the static list itself, so it shows the entries that search left
        // in it.
        EnRouteExploreTripsProfileAdapter adapter = new EnRouteExploreTripsProfileAdapter(this, EnRouteExploreTripActivity.profileList);
        lv_routeList.setAdapter(adapter);

        lv_routeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The tapped position indexes the same static list the adapter was given; the
                // profile screen receives the user_id inside a Bundle stored under the extra name
                // profile.
                Bundle data = new Bundle();
                data.putString("user_id", EnRouteExploreTripActivity.profileList.get(arg2).getUser_id());

                Intent i = new Intent(EnRouteExploreTripListActivity.this, ProfileViewActivity.class);
                i.putExtra("profile", data);
                startActivity(i);
            }
        });
    }
}
