/*
 * Renders one page of a passport as up to six stamp slots, each showing an item from the shared
 * list PassportFragment.gridArray starting at index mCurrentPage*6. onCreate reads the page number
 * and loads the stamp font. onCreateView binds the views and calls loadStamps, which styles each
 * slot through setStampData and, when the viewed passport belongs to the logged-in user, attaches
 * delete listeners. A click stores the stamp id and its list index in fields and asks for
 * confirmation. On "Yes" with a network connection, PassportDeleteTaskMain posts a delete request,
 * then removes that index from the shared list and refreshes the shared adapter.
 */
package com.selrovio.backpackr.passport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.model.PassportItem;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PassportViewerFragment extends Fragment {

    View rootView;
    private SharedPreferences mSharedPreferences;
    /**
     * Zero-based page index from the "current_page" argument; slot n on this page shows list item
     * mCurrentPage*6 + (n-1), so page 2 covers indices 12 to 17.
     */
    int mCurrentPage;
    Typeface font;
    /**
     * Replaces passport_text1 for the first slot of page 0 only, where setStampData shows it
     * instead of the usual label.
     */
    TextView item_text0;
    TextView passport_text1, passport_text2, passport_text3, passport_text4, passport_text5, passport_text6;
    ImageView passport_image1;
    SimpleDraweeView passport_image2;
    SimpleDraweeView passport_image3;
    SimpleDraweeView passport_image4;
    SimpleDraweeView passport_image5;
    SimpleDraweeView passport_image6;
    /**
     * Set by a stamp click and read later by the delete task, so the most recent click decides
     * which stamp id is sent and which index is removed.
     */
    String passportID;
    int Stampposition;
    CommonActions network;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the page
     * number arrives through the arguments bundle instead.
     */
    public PassportViewerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to page 0 when the bundle lacks the key.
        mCurrentPage = getArguments().getInt("current_page", 0);
        font = Typeface.createFromAsset(getActivity().getAssets(), "stamp.ttf");
        network = new CommonActions(getActivity().getBaseContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_passport_viewer, container, false);
        mSharedPreferences = getActivity().getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);

        passport_image1 = (ImageView) rootView.findViewById(R.id.item_image1);
        passport_image2 = (SimpleDraweeView) rootView.findViewById(R.id.item_image2);
        passport_image3 = (SimpleDraweeView) rootView.findViewById(R.id.item_image3);
        passport_image4 = (SimpleDraweeView) rootView.findViewById(R.id.item_image4);
        passport_image5 = (SimpleDraweeView) rootView.findViewById(R.id.item_image5);
        passport_image6 = (SimpleDraweeView) rootView.findViewById(R.id.item_image6);



        item_text0 = (TextView) rootView.findViewById(R.id.item_text0);
        passport_text1 = (TextView) rootView.findViewById(R.id.item_text1);
        passport_text2 = (TextView) rootView.findViewById(R.id.item_text2);
        passport_text3 = (TextView) rootView.findViewById(R.id.item_text3);
        passport_text4 = (TextView) rootView.findViewById(R.id.item_text4);
        passport_text5 = (TextView) rootView.findViewById(R.id.item_text5);
        passport_text6 = (TextView) rootView.findViewById(R.id.item_text6);

        // Base prefix for stamp thumbnails; setStampData appends the item's bitmap name and
        // "_thumb.png".
        image_url = getActivity().getResources().getString(R.string.passport_image_url);

        loadStamps();

        return rootView;
    }

    String image_url;
    /**
     * Rebuilt for each stamp inside setStampData, so it only holds the URL of the last slot
     * styled.
     */
    String image_url_orginal;

    // Fills the six stamp slots of the current page; slots without an item are hidden
    public void loadStamps() {
        // A slot's variable stays null when its list lookup throws; it is still set if only the
        // styling step fails.
        PassportItem passport1 = null, passport2 = null, passport3 = null, passport4 = null, passport5 = null, passport6 = null;
        try {
            // An index past the end of the list throws, and the catch hides both views of that
            // slot; with 8 items, page 1 shows items 6 and 7 and hides slots 3 to 6. Any exception
            // from setStampData, such as a malformed colour, also hides the slot.
            PassportItem item1 = PassportFragment.gridArray.get(mCurrentPage * 6);
            passport1 = item1;
            setStampData(item1, passport_text1, passport_image1);
        } catch (Exception e) {
            e.printStackTrace();

            passport_image1.setVisibility(View.GONE);
            passport_text1.setVisibility(View.GONE);
        }

        try {
            PassportItem item2 = PassportFragment.gridArray.get(mCurrentPage * 6 + 1);
            passport2 = item2;
            setStampData(item2, passport_text2, passport_image2);
        } catch (Exception e) {
            e.printStackTrace();
            passport_image2.setVisibility(View.GONE);
            passport_text2.setVisibility(View.GONE);
        }

        try {
            PassportItem item3 = PassportFragment.gridArray.get(mCurrentPage * 6 + 2);
            passport3 = item3;
            setStampData(item3, passport_text3, passport_image3);
        } catch (Exception e) {
            e.printStackTrace();
            passport_image3.setVisibility(View.GONE);
            passport_text3.setVisibility(View.GONE);
        }

        try {
            PassportItem item4 = PassportFragment.gridArray.get(mCurrentPage * 6 + 3);
            passport4 = item4;
            setStampData(item4, passport_text4, passport_image4);
        } catch (Exception e) {
            e.printStackTrace();
            passport_image4.setVisibility(View.GONE);
            passport_text4.setVisibility(View.GONE);
        }

        try {
            PassportItem item5 = PassportFragment.gridArray.get(mCurrentPage * 6 + 4);
            passport5 = item5;
            setStampData(item5, passport_text5, passport_image5);
        } catch (Exception e) {
            e.printStackTrace();
            passport_image5.setVisibility(View.GONE);
            passport_text5.setVisibility(View.GONE);
        }


        try {
            PassportItem item6 = PassportFragment.gridArray.get(mCurrentPage * 6 + 5);
            passport6 = item6;
            setStampData(item6, passport_text6, passport_image6);
        } catch (Exception e) {
            e.printStackTrace();
            passport_image6.setVisibility(View.GONE);
            passport_text6.setVisibility(View.GONE);
        }
        // Only the owner of the passport may delete stamps
        if (PassportFragment.sUserName.equalsIgnoreCase(HomeFragmentActivity.login_id)) {
            // The position passed is the absolute index in the shared list, which the delete task
            // later uses to remove the item.
            stampClickListener(passport_image1, passport1, mCurrentPage * 6);
            stampClickListener(passport_image2, passport2, mCurrentPage * 6 + 1);
            stampClickListener(passport_image3, passport3, mCurrentPage * 6 + 2);
            stampClickListener(passport_image4, passport4, mCurrentPage * 6 + 3);
            stampClickListener(passport_image5, passport5, mCurrentPage * 6 + 4);
            stampClickListener(passport_image6, passport6, mCurrentPage * 6 + 5);
        }
    }

    /**
     * The listener captures both the item and its index; an id equal to "nothing" after trimming,
     * in any case, opens no dialog.
     */
    public void stampClickListener(ImageView imageView, final PassportItem paasport, int position) {

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                passportID = paasport.getpassportID();
                Stampposition = position;

                if (!passportID.trim().equalsIgnoreCase("nothing")) {
                    showDialog(getResources().getString(R.string.stamp_backpackr_delete_stamp),
                            getResources().getString(R.string.stamp_backpackr_are_you_sure_delete_stamp));
                }
            }
        });
    }

    /**
     * A null item hides both views. Otherwise the label gets a random tilt, except the first stamp
     * of page 0, which uses item_text0 at a fixed 5 degrees.
     */
    public void setStampData(PassportItem item, TextView textView, ImageView imageView) {
        if (item != null) {
            // Angle in degrees, from -45 to 44.
            int temp = getRandomNumber();

            if (mCurrentPage == 0 && textView == passport_text1) {
                item_text0.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);

                item_text0.setText("");
                item_text0.setText(item.getTitle().trim());

                imageView.setRotation(5);
                item_text0.setRotation(5);
            } else {
                imageView.setRotation(temp);

                textView.setVisibility(View.VISIBLE);
                textView.setText(item.getTitle());

                textView.setTypeface(font);
                textView.setRotation(temp);
            }

            // "default" gives black text; any other value must hold three comma-separated
            // fractions.
            if (item.getColor().trim().equals("default")) {
                textView.setTextColor(getActivity().getResources().getColor(R.color.black));
            } else {

                String[] color_Stamp_Rgb = item.getColor().split(",");

                // Each fraction is scaled by 256 and then capped at 255. For example, "0.5,1,0"
                // becomes 128, 256→255 and 0, giving Color.rgb(128, 255, 0). Fewer than three
                // parts throw, and loadStamps then hides the slot.
                Double Color_r = Double.valueOf(color_Stamp_Rgb[0]) * 256;
                Double Color_g = Double.valueOf(color_Stamp_Rgb[1]) * 256;
                Double Color_b = Double.valueOf(color_Stamp_Rgb[2]) * 256;

                int Color_red = Math.min(Color_r.intValue(), 255);
                int Color_green = Math.min(Color_g.intValue(), 255);
                int Color_blue = Math.min(Color_b.intValue(), 255);

                textView.setTextColor(Color.rgb(Color_red, Color_green, Color_blue));

                // A missing position counts as 0. The margin adjustment below runs only in this
                // non-default colour branch.
                Float x_axis = Float.parseFloat((item.getX_pos() == null) ? "0" : item.getX_pos());
                Float y_axis = Float.parseFloat((item.getY_pos() == null) ? "0" : item.getY_pos());

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textView.getLayoutParams();
                // Only the x position moves the label horizontally; the top margin is reset to 0.
                params.leftMargin = (int) convertPixelsToDp(x_axis, getActivity());
                params.topMargin = 0;

                textView.setLayoutParams(params);
            }

            // Stored sizes are reduced by 5 before use, so "20" becomes 15 scaled pixels.
            if (!item.gettxtSize().trim().equals("nothing")) {
                String fontSize = item.gettxtSize();

                float TextSize = Float.valueOf(fontSize);
                textView.setTextSize(TextSize - 5);
            }

            // A visit date, when present, replaces the title text set earlier.
            if (item.getdateVisited().trim().equals("nothing")) {
                textView.setText(item.getTitle());
            } else {
                textView.setText(item.getdateVisited());
            }

            // Built from the bitMapURL field even when it is "nothing"; the image is only loaded
            // when the getter's value is something else.
            image_url_orginal = image_url + item.bitMapURL + "_thumb.png";

            if (!item.getbitMapURL().trim().equals("nothing")) {
                imageView.setImageURI(Uri.parse(image_url_orginal));
            }
        } else {
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Divides by the screen density ratio against the 160 dpi baseline; at 480 dpi the ratio is 3,
     * so 90 px becomes 30.
     */
    public float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    public int getRandomNumber() {
        Random random = new Random();
        // nextInt(90) yields 0 to 89, and subtracting 45 shifts this to -45 to 44.
        int randomInt = random.nextInt(90) - 45;
        return randomInt;
    }

    /**
     * ShowDialog
     */

    public void showDialog(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false)

                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (network.isNetworkConnected()) {
                            if (network.isNetworkConnected()) {
                                new PassportDeleteTaskMain().execute();
                            } else {
                                network.showSnackToast(passport_image1, getResources().getString(R.string.no_internet));
                            }
                        } else {
                            network.showSnackToast(passport_image1, getResources().getString(R.string.no_internet));
                        }


                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Sends the delete request off the main thread and updates the shared list and adapter on the
     * main thread once the reply arrives.
     */
    private class PassportDeleteTaskMain extends AsyncTask<String, Integer, String> {

        /**
         * doInBackground
         * Async background method
         */
        @Override
        protected String doInBackground(String... arg0) {

            // Builds a body of the form
            // {"function":"delete_stamp","parameters":{"login_id":…,"stamp_id":…},"token":…},
            // using the stamp id saved by the last click.
            JSONObject jsonParams = new JSONObject();
            JSONObject jsonMain = new JSONObject();
            String result = "";
            try {

                jsonParams.put("login_id", HomeFragmentActivity.login_id);
                jsonParams.put("stamp_id", passportID);

                jsonMain.put("parameters", jsonParams);
                jsonMain.put("function", "delete_stamp");
                jsonMain.put("token", "");

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The poster receives the stored "user_id" preference, or null when none is saved.
                OkHTTPPost example = new OkHTTPPost(getActivity(), mSharedPreferences.getString("user_id", null));

                result = example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stays an empty string if posting throws, which makes onPostExecute skip both the
            // message and the removal.
            return result;
        }

        /**
         * onPostExecute
         * Async post-execute method
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {

                // Only a non-empty reply is parsed; the server's "message" is shown before the
                // list changes.
                if (!response.equalsIgnoreCase("")) {
                    JSONObject obj = new JSONObject(response);
                    network.showSnackToast(passport_image1, obj.getString("message"));

                    // The stamp is removed from the shared grid list only when a response arrives
                    // and no JSONException is thrown. Removing by index shifts every later stamp
                    // down one slot before the adapter refreshes.
                    PassportFragment.gridArray.remove(Stampposition);
                    // The adapter is a static shared with PassportFragment, so the grid redraws
                    // from the shortened list.
                    PassportFragment.adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * onPreExecute
         * Async pre-execute method
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }
}
