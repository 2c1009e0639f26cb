/*
 * Robolectric tests of the En Route screens, run against the backend reached through AppHost. They
 * add a trip through the form, explore which travellers are at a place during a date range, and
 * list one's own trips with the count of travellers met there. setUp resets AppHost, empties the
 * static profileList that EnRouteExploreTripActivity keeps across tests, and registers a fresh
 * user. Each test seeds other users' trips with addTrip, opens a screen through openFromEnRoute,
 * drives it as a user would, and asserts on views, the next started intent or profileList.
 */
package com.selrovio.backpackr.enroute;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovio.backpackr.AppHost;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.profile.ProfileViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EnRouteTest {

    /**
     * Places use the "City, Country|lat|lng" form that addTrip splits apart.
     */
    private static final String PARIS = "Paris, France|48.8566|2.3522";
    private static final String CUSCO = "Cusco, Peru|-13.5320|-71.9675";

    /**
     * Set fresh in setUp for each test; this is the user every screen is opened as.
     */
    private String name, id;
    /**
     * Set by openFromEnRoute from the intro overlay's visibility just after the drawer tap, before
     * the button tap.
     */
    private boolean introShown;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        // profileList is static, so it is cleared here to keep rows from an earlier test out of
        // the counts.
        EnRouteExploreTripActivity.profileList.clear();
        name = AppHost.unique("eva");
        id = AppHost.register(name, "secret1", "FR", "France");
    }

    /**
     * A trip to a place ("City, Country|lat|lng") as add_my_trip gets it from the app: the country
     * untrimmed, from_date = arrival, to_date = departure.
     */
    private static JSONObject addTrip(String userId, String place, String arrival, String departure) throws Exception {
        // The pipe is escaped because split takes a regex. For example, CUSCO gives city "Cusco",
        // country " Peru" with its leading space, lat "-13.5320" and lng "-71.9675".
        String[] parts = place.split("\\|"), names = parts[0].split(",");
        return new JSONObject(AppHost.call(userId, "add_my_trip", new JSONObject().put("user_id", userId)
                .put("city_name", names[0]).put("country", names[1]).put("lat", parts[1]).put("lng", parts[2])
                .put("from_date", arrival).put("to_date", departure)));
    }

    /** Opens En Route from the drawer, then the screen one of its buttons starts. */
    private Activity openFromEnRoute(int button) throws Exception {
        // Every call launches Home afresh as the same user, so one test can open two En Route
        // screens in a row.
        HomeFragmentActivity home = AppHost.launchAs(id, name, "secret1");
        AppHost.click(home.findViewById(R.id.ll_enRoute));
        introShown = home.findViewById(R.id.rl_intro).getVisibility() == View.VISIBLE;
        AppHost.click(home.findViewById(button));
        return AppHost.follow(home);
    }

    /** Taps the date field, then picks the date in the picker, as a user does. */
    private static void pickDate(Activity activity, EditText field, int year, int month, int day) throws Exception {
        // The field gets focus and is set as the activity's current focus before the click, as
        // after a real tap. The picker then takes the date, and its positive button confirms it.
        assertTrue(field.requestFocus());
        shadowOf(activity).setCurrentFocus(field);
        AppHost.click(field);
        ((DatePickerDialog) AppHost.dialog()).updateDate(year, month, day);
        AppHost.press(DialogInterface.BUTTON_POSITIVE);
    }

    private static int nextYear() {
        // The current calendar year plus one; tests build both their inputs and their expected
        // strings from it.
        return Calendar.getInstance().get(Calendar.YEAR) + 1;
    }

    @Test
    public void addingATripTakesASuggestedPlaceAndTwoDates() throws Exception {
        Activity add = openFromEnRoute(R.id.fab_add);
        assertTrue(introShown);
        AutoCompleteTextView destination = add.findViewById(R.id.et_destination);

        // One character is appended at a time, so each keystroke triggers its own text change, as
        // typing does.
        for (char typed : "Par".toCharArray()) {
            destination.append(String.valueOf(typed));
        }
        // Typing "Par" must bring exactly two suggestions, with "Paris, France" first.
        AppHost.waitFor(() -> destination.getAdapter().getCount() == 2);
        ListAdapter suggestions = destination.getAdapter();
        assertEquals("Paris, France", suggestions.getItem(0));
        destination.setText((String) suggestions.getItem(0));
        // et_to gets May 3 and et_from gets May 9, and the row below reads "May 03 Y-May 09 Y".
        // The et_to date is therefore the first date shown.
        pickDate(add, add.findViewById(R.id.et_to), nextYear(), Calendar.MAY, 3);
        pickDate(add, add.findViewById(R.id.et_from), nextYear(), Calendar.MAY, 9);
        AppHost.click(add.findViewById(R.id.bt_submit));
        // the "Please wait" progress dialog first, then the prompt
        AppHost.waitFor(() -> AppHost.dialog() != null && AppHost.dialog().isShowing()
                && !(AppHost.dialog() instanceof ProgressDialog));

        assertEquals("Share with facebook", shadowOf(AppHost.dialog()).getTitle().toString());
        // Reopening My Trips shows the single trip just added, with its place and date range.
        Activity trips = openFromEnRoute(R.id.bt_myTrips);
        RecyclerView list = trips.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Paris, France", ((TextView) row.findViewById(R.id.tv_locationName)).getText().toString());
        assertEquals("May 03 " + nextYear() + "-May 09 " + nextYear(),
                ((TextView) row.findViewById(R.id.tv_tripDate)).getText().toString());
    }

    @Test
    public void exploringTripsListsTravellersThereThenOpensOne() throws Exception {
        String other = AppHost.register(AppHost.unique("ina"), "secret1", "IT", "Italy");
        // Dates are sent as year/month/day without zero padding, such as Y/6/2.
        addTrip(other, PARIS, nextYear() + "/6/2", nextYear() + "/6/12");
        Activity explore = openFromEnRoute(R.id.bt_explore);

        ((EditText) explore.findViewById(R.id.et_destination)).setText("Paris, France");
        // The search from June 10 to June 20 overlaps the other traveller's June 2 to 12 stay.
        pickDate(explore, explore.findViewById(R.id.et_to), nextYear(), Calendar.JUNE, 10);
        pickDate(explore, explore.findViewById(R.id.et_from), nextYear(), Calendar.JUNE, 20);
        AppHost.click(explore.findViewById(R.id.bt_submit));
        // peekNextStartedActivity leaves the intent in place, so follow can still take it.
        AppHost.waitFor(() -> shadowOf(explore).peekNextStartedActivity() != null);
        Activity list = AppHost.follow(explore);

        assertTrue(list instanceof EnRouteExploreTripListActivity);
        ListView rows = list.findViewById(R.id.lv_routeList);
        int row = -1;
        // The other user's row is found by id, since list order is not assumed; if the id appears
        // more than once, the last match wins.
        for (int i = 0; i < EnRouteExploreTripActivity.profileList.size(); i++) {
            if (EnRouteExploreTripActivity.profileList.get(i).getUser_id().equals(other)) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        // Explore rows format the dates with spaces around the dash, unlike the "Mar 01 2087-
        // undecided" style on My Trips.
        assertEquals("Jun 02 " + nextYear() + " - Jun 12 " + nextYear(),
                EnRouteExploreTripActivity.profileList.get(row).getTripDate());
        // getView builds the row for that position directly, whether or not it is laid out.
        View shown = rows.getAdapter().getView(row, null, rows);
        // a traveller who named no exclusives shows none of their icons
        assertEquals(View.GONE, shown.findViewById(R.id.iv_downTo2).getVisibility());
        rows.performItemClick(shown, row, 0);
        Intent profile = shadowOf(list).getNextStartedActivity();
        assertEquals(ProfileViewActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen receives the traveller's id inside the "profile" bundle extra.
        assertEquals(other, profile.getBundleExtra("profile").getString("user_id"));
    }

    @Test
    public void myTripsCountTheTravellersMetAndExploreThem() throws Exception {
        String other = AppHost.register(AppHost.unique("ugo"), "secret1", "IT", "Italy");
        // The user's own trip is sent with no arrival date and the other user's trip is set at the
        // same place; the row below shows the departure followed by "undecided".
        addTrip(id, CUSCO, "", "2087/3/1");
        addTrip(other, CUSCO, "2087/4/1", "2087/4/20");
        // The demo flag is stored before opening, so the intro is not shown, and the assertion
        // after opening checks exactly that.
        AppHost.prefs().edit().putBoolean("IsEnrouteDemoShown", true).commit();
        Activity trips = openFromEnRoute(R.id.bt_myTrips);
        assertFalse(introShown);

        assertTrue(trips instanceof EnRouteMyTripsActivity);
        RecyclerView list = trips.findViewById(R.id.recyclerView);
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("Cusco, Peru", ((TextView) row.itemView.findViewById(R.id.tv_locationName)).getText().toString());
        assertEquals("Mar 01 2087- undecided", ((TextView) row.itemView.findViewById(R.id.tv_tripDate)).getText().toString());
        // The other traveller's Cusco trip is counted as one traveller met.
        assertEquals("1", ((TextView) row.itemView.findViewById(R.id.tv_backpackrCpunt)).getText().toString());

        // Tapping the trip opens the explore list, and profileList then holds exactly the other
        // user.
        AppHost.click(row.itemView);
        AppHost.waitFor(() -> shadowOf(trips).peekNextStartedActivity() != null);
        assertTrue(AppHost.follow(trips) instanceof EnRouteExploreTripListActivity);
        assertEquals(1, EnRouteExploreTripActivity.profileList.size());
        assertEquals(other, EnRouteExploreTripActivity.profileList.get(0).getUser_id());
    }
}
