/*
 * Lets a signed-in user edit their stored profile: fields are prefilled from the user-details
 * SharedPreferences, checked on submit, and posted as a multipart form to the update_profile
 * endpoint by SignUpTask. Profile and cover photos share one pipeline. pickPhotoDialog records in
 * SELECT_RESULT which image is being chosen, the camera or gallery result lands in a fixed temp
 * file, startCropImage crops it, and onActivityResult sets that view's tag to NEW_PIC_ADDED.
 * SignUpTask attaches the profile image only when that tag is set and writes the server's reply
 * back into preferences. It chains UpdateCoverImageTask when the cover tag is set, and the
 * ProgressDialog pd is shared by both tasks until the screen finishes.
 */
package com.selrovio.backpackr.profile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.selrovio.backpackr.R;
import com.selrovio.backpackr.adapter.DowntoAlertAdapter;
import com.selrovio.backpackr.authentication.SignUpActivity;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.model.NetworkUtil;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;
import com.selrovio.backpackr.utils.CustomDialogBuilder;
import com.selrovio.backpackr.utils.GPSTracker;
import com.selrovio.backpackr.utils.InternalStorageContentProvider;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

public class ProfileSettingsActivity extends AppCompatActivity {

    /**
     * Zero-based indices of the selected down-to options. onCreate fills it from the digits in the
     * stored down_to string, and showDownTo replaces it with the adapter's selection.
     */
    ArrayList<Integer> mSelectedDownto;
    AutoCompleteTextView edt_nation;
    SimpleDraweeView img_camera;
    private LinearLayout l_downto;
    /**
     * Sorted display names of every ISO country, used as the nationality autocomplete source.
     */
    ArrayList<String> mContrylist;
    /**
     * Maps a country display name to its two-letter ISO code. secondStep looks the typed
     * nationality up here, so only an exact display-name match yields a code.
     */
    HashMap<String, String> mCountrycode;

    SharedPreferences sharedpreferences;
    /**
     * One editor is kept for the activity's life; SignUpTask writes through it and applies once
     * per successful update.
     */
    SharedPreferences.Editor editor;

    EditText edt_username;
    EditText edt_password;
    EditText edt_email;
    EditText edt_name;
    Button btn_male, btn_female;
    /**
     * Stays empty in this class and is sent as facebook_id.
     */
    String FB_ID = "";

    Toolbar toolbar;

    CommonActions commonActions;
    /**
     * Static so the nested DatePickerFragment, which has no access to activity instance fields,
     * can write them. signUp passes currentYear minus selectedYear to the age check; selectedYear
     * stays 0 until a stored birth date or a picked date sets it.
     */
    static int currentYear;
    static int selectedYear = 0;
    String username;
    String password;
    String email;
    String name;
    String birthday;
    String nation;
    String about;
    String gender;
    EditText edt_about;
    EditText edt_gender, edt_birthday;
    TextView tv_count;
    Bitmap profileBitmap,coverBitmap;
    int secondTime;
    /**
     * Shared by SignUpTask and UpdateCoverImageTask: the first task shows it, and whichever task
     * ends the flow dismisses it.
     */
    ProgressDialog pd;
    SimpleDraweeView img_cover;

    private static final int WRITE_STORAGE_PERMISSION = 1;
    public static final String TAG = "MainActivity";
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to move from
     * pick to crop to display.
     */
    public static final int REQUEST_CODE_GALLERY      = 0x1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final int REQUEST_CODE_CROP_IMAGE   = 0x3;
    /**
     * Fixed temp files that the camera writes into, the gallery copy goes into, and the cropper is
     * pointed at. Reusing one path per image is why onActivityResult evicts the Fresco cache
     * before showing a new crop.
     */
    private File mFileprofileImage;
    private File mFileCoverImage;
    /**
     * Paths returned by the crop activity: SignUpTask uploads profilePath and UpdateCoverImageTask
     * uploads coverPath.
     */
    String profilePath = "";
    String coverPath = "";
    String TEMP_COVER_PHOTO_FILE_NAME = "temp_cover_photo.jpg";
    String TEMP_PROFILE_PHOTO_FILE_NAME = "temp_profile_photo.jpg";
    TextView tv_addCoverPhoto;
    /**
     * SELECT_PHOTO and SELECT_GALLERY_COVER_PHOTO are stored in SELECT_RESULT to say whether the
     * next camera, gallery and crop results belong to the profile image or the cover.
     */
    private final int SELECT_PHOTO = 5;
    private final int SELECT_GALLERY_COVER_PHOTO = 4;
    /**
     * Date picker that opens on today and forbids future dates. It writes the chosen date into the
     * hosting activity's birthday field, so it must be shown from a ProfileSettingsActivity.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            // Refreshes the shared static currentYear each time the dialog opens.
            currentYear = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, currentYear, month, day);

            long todayLong = new Date().getTime();
            // no dates in the future
            dialog.getDatePicker().setMaxDate(todayLong);

            return dialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are zero-based, hence month + 1. The text has no zero padding, so
            // month 2 and day 5 give "3/5/" plus the year, which the MM/dd/yyyy parser in
            // secondStep still reads.
            selectedYear = year;
            ((ProfileSettingsActivity) getActivity()).edt_birthday.setText((month + 1) + "/" + day + "/" + year);
        }
    }

    /**
     * Which image the current pick is for. It is set in pickPhotoDialog and read by takePicture,
     * startCropImage and onActivityResult.
     */
    int SELECT_RESULT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle("Update Profile");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        commonActions = new CommonActions(this);
        commonActions.setupUI(findViewById(R.id.l_mainroot), this);

        // Every prefilled value and every write in SignUpTask uses this user-details preferences
        // file.
        sharedpreferences = getSharedPreferences(AppConfig.g_USERDETAILS, MODE_PRIVATE);
        editor = sharedpreferences.edit();
        final Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // The stored date of birth is read once here, both to seed selectedYear and for the
        // displayed birthday text.
        String birth = sharedpreferences.getString("dob", "");
        // stored as yyyy/MM/dd, the first four characters are the year
        if (birth.length() > 3) {
            selectedYear = Integer.parseInt(birth.substring(0, 4));
        }

        // Must run before setAutocomplete below, which builds its adapter from mContrylist.
        getCountriesList();
        pd = new ProgressDialog(this);

        img_cover = (SimpleDraweeView) findViewById(R.id.img_cover);
        img_camera = (SimpleDraweeView) findViewById(R.id.img_camera);
        tv_addCoverPhoto = (TextView) findViewById(R.id.icon_coverphoto);

        btn_female = (Button) findViewById(R.id.btn_female);
        btn_male = (Button) findViewById(R.id.btn_male);

        mSelectedDownto = new ArrayList<Integer>();

        edt_username = (EditText) findViewById(R.id.edt_username);
        edt_password = (EditText) findViewById(R.id.edt_password);
        edt_email = (EditText) findViewById(R.id.edt_Email);
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_birthday = (EditText) findViewById(R.id.edt_btirthday);
        edt_gender = (EditText) findViewById(R.id.edt_gender);
        edt_nation = (AutoCompleteTextView) findViewById(R.id.edt_nation);
        edt_about = (EditText) findViewById(R.id.edt_about);
        tv_count = (TextView) findViewById(R.id.tv_count);

        edt_username.setText(sharedpreferences.getString("username", ""));
        edt_password.setText(sharedpreferences.getString("password", ""));
        edt_email.setText(sharedpreferences.getString("email", ""));
        edt_name.setText(sharedpreferences.getString("fullname", ""));
        // Tags track each image's state: NO_CHANGE at start and NEW_PIC_ADDED once a crop
        // succeeds. signUp, SignUpTask and its onPostExecute read them to decide validation and
        // which uploads to send.
        img_camera.setTag(AppConfig.NO_CHANGE);
        img_cover.setTag(AppConfig.NO_CHANGE);

        img_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Profile picks end in a square crop, while cover picks use the 3:2 crop in
                // startCropImage.
                pickPhotoDialog(REQUEST_CODE_TAKE_PICTURE, REQUEST_CODE_GALLERY,SELECT_PHOTO);
            }
        });

        img_cover.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pickPhotoDialog(REQUEST_CODE_CROP_IMAGE, SELECT_GALLERY_COVER_PHOTO,SELECT_GALLERY_COVER_PHOTO);
            }
        });

        tv_addCoverPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhotoDialog(REQUEST_CODE_CROP_IMAGE, SELECT_GALLERY_COVER_PHOTO,SELECT_GALLERY_COVER_PHOTO);
            }
        });


        try {
            // Converts the stored yyyy/MM/dd into the MM/dd/yyyy form shown to the user and
            // expected by secondStep. If parsing fails, the stored text is shown as it is.
            SimpleDateFormat target = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
            SimpleDateFormat original = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
            java.util.Date date = original.parse(birth);
            String birthDate = target.format(date);
            edt_birthday.setText(birthDate);
        } catch (Exception e) {
            edt_birthday.setText(birth);
        }

        // Keeps tv_count showing the about text length out of 100. It is attached before edt_about
        // is filled below, so the loaded text already updates the count.
        TextWatcher mTextEditorWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            public void onTextChanged(CharSequence s, int start, int before, int count) {

                tv_count.setText(String.valueOf(s.length()) + "/100");

            }

            public void afterTextChanged(Editable s) {
            }
        };
        edt_about.addTextChangedListener(mTextEditorWatcher);

        edt_gender.setText(sharedpreferences.getString("gender", ""));
        edt_nation.setText(sharedpreferences.getString("nationality", ""));
        edt_about.setText(sharedpreferences.getString("about", ""));

        l_downto = (LinearLayout) findViewById(R.id.l_downto);
        l_downto.removeAllViews();



        // Any stored value other than M, including none, preselects female, so this.gender always
        // holds M or F after this block.
        String gender = sharedpreferences.getString("gender_short", "");
        if (gender.equalsIgnoreCase("M")) {
            btn_male.setBackgroundResource(R.drawable.sign_in_click);
            btn_male.setTextColor(Color.WHITE);
            btn_female.setBackgroundResource(R.drawable.sign_up_click);
            btn_female.setTextColor(Color.BLACK);
            this.gender = "M";
        } else {
            btn_female.setBackgroundResource(R.drawable.sign_in_click);
            btn_female.setTextColor(Color.WHITE);
            btn_male.setBackgroundResource(R.drawable.sign_up_click);
            btn_male.setTextColor(Color.BLACK);
            this.gender = "F";
        }

        // Each gender button highlights itself, resets the other button and records M or F for the
        // request.
        btn_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_male.setBackgroundResource(R.drawable.sign_in_click);
                btn_male.setTextColor(Color.WHITE);
                btn_female.setBackgroundResource(R.drawable.sign_up_click);
                btn_female.setTextColor(Color.BLACK);
                ProfileSettingsActivity.this.gender = "M";
            }
        });


        btn_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_female.setBackgroundResource(R.drawable.sign_in_click);
                btn_female.setTextColor(Color.WHITE);
                btn_male.setBackgroundResource(R.drawable.sign_up_click);
                btn_male.setTextColor(Color.BLACK);
                ProfileSettingsActivity.this.gender = "F";
            }
        });

        // Each digit from 1 to 7 found anywhere in the stored string adds its zero-based index.
        // For example, "1,3,7" yields 0, 2 and 6, added in the order of the checks rather than the
        // order in the string.
        String downTo = sharedpreferences.getString("down_to", "");

        if (downTo.contains("1")) {
            mSelectedDownto.add(0);
        }
        if (downTo.contains("2")) {
            mSelectedDownto.add(1);
        }
        if (downTo.contains("3")) {
            mSelectedDownto.add(2);
        }
        if (downTo.contains("4")) {
            mSelectedDownto.add(3);
        }
        if (downTo.contains("5")) {
            mSelectedDownto.add(4);
        }
        if (downTo.contains("6")) {
            mSelectedDownto.add(5);
        }
        if (downTo.contains("7")) {
            mSelectedDownto.add(6);
        }

        setAutocomplete(edt_nation);
        edt_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDatePicker();
            }
        });

        // Shows the stored image URIs. After this the profile tag becomes DEFAULT_PIC_ADDED, and
        // signUp compares the tag against NO_CHANGE.
        img_camera.setImageURI(Uri.parse(sharedpreferences.getString("image", "")));
        img_cover.setImageURI(Uri.parse(sharedpreferences.getString("cover_image", "")));
        img_camera.setTag(AppConfig.DEFAULT_PIC_ADDED);


        // Temp files go to external storage when it is mounted and to app-private storage
        // otherwise. takePicture checks the same state to choose a matching output URI.
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileprofileImage = new File(Environment.getExternalStorageDirectory(), TEMP_PROFILE_PHOTO_FILE_NAME);
            mFileCoverImage = new File(Environment.getExternalStorageDirectory(), TEMP_COVER_PHOTO_FILE_NAME);
        } else {
            mFileCoverImage = new File(getFilesDir(), TEMP_COVER_PHOTO_FILE_NAME);
            mFileprofileImage = new File(getFilesDir(), TEMP_PROFILE_PHOTO_FILE_NAME);
        }

        // Makes sure both targets exist before any camera, copy or crop step uses them; an
        // IOException is only printed.
        try {
            if (!mFileprofileImage.exists()) {
                mFileprofileImage.createNewFile();
            }

            if (!mFileCoverImage.exists()) {
                mFileCoverImage.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the ll_bottom view starts the validate-and-submit path; other ids do nothing.
     */
    public void buttonClick(View view) {
        switch (view.getId()) {
            case R.id.ll_bottom:
                signUp();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen without saving.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A new fragment is created on each tap and tagged datePicker; its result reaches edt_birthday
     * through getActivity().
     */
    void showDatePicker() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        DialogFragment newFragment = new ProfileSettingsActivity.DatePickerFragment();
        newFragment.show(ft, "datePicker");
    }


    /**
     * Copies the form into fields, then checks them in order and stops at the first failure with a
     * snackbar. secondStep runs only when every check passes, and it reads these same fields.
     */
    void signUp() {
        username = edt_username.getText().toString();
        password = edt_password.getText().toString();
        email = edt_email.getText().toString();
        name = edt_name.getText().toString();
        birthday = edt_birthday.getText().toString();
        nation = edt_nation.getText().toString().trim();
        about = edt_about.getText().toString();

        if(Integer.valueOf(img_camera.getTag().toString()) == AppConfig.NO_CHANGE){
            commonActions.showSnackToast(edt_about, "Please add a profile photo");
        }else if (email.isEmpty()) {
            commonActions.showSnackToast(edt_about, "Please enter your email id");
        } else if (commonActions.isValidEmail(email) == false) {
            commonActions.showSnackToast(edt_about, "Please enter a valid email id");
        } else if (username.isEmpty()) {
            commonActions.showSnackToast(edt_about, "Please enter user name");
        }  else if (nation.isEmpty()) {
            commonActions.showSnackToast(edt_about, "We recommend selecting a Nationality");
        }
        else if (birthday.isEmpty()) {
            commonActions.showSnackToast(edt_about, "Please enter your date of birth");
        } else if (!birthday.isEmpty() && SignUpActivity.isUnder17(birthday, currentYear - selectedYear)) {
            commonActions.showSnackToast(edt_about, "You must be 17+ to use Backpackr");
        } else if (this.gender.trim().isEmpty()) {
            commonActions.showSnackToast(edt_about, "Please select your gender");
        } else {
            secondStep();
        }
    }

    /**
     * Builds both country structures from Locale's ISO codes, with display names in the device's
     * default locale. The list is sorted for the dropdown, while the map keeps the name-to-code
     * lookup.
     */
    void getCountriesList() {
        String[] countries = Locale.getISOCountries();
        mContrylist = new ArrayList<String>();
        mCountrycode = new HashMap<String, String>();
        for (String country : countries) {
            Locale obj = new Locale("", country);
            mCountrycode.put(obj.getDisplayCountry(), obj.getCountry());
            mContrylist.add(obj.getDisplayCountry());
        }
        Collections.sort(mContrylist);
    }

    void setAutocomplete(AutoCompleteTextView actv) {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item, mContrylist);

        // A threshold of 1 opens suggestions after a single typed character.
        actv.setThreshold(1);
        actv.setAdapter(adapter);

    }

    @SuppressLint("Recycle")
    void showDownTo() {

        final DowntoAlertAdapter downtoAdapter = new DowntoAlertAdapter(this, mSelectedDownto);
        getResources().obtainTypedArray(R.array.downto_image);
        final CustomDialogBuilder builder = new CustomDialogBuilder(this);
        builder.setTitle("Backpackr Exclusives");
        builder.setButtonTitle("UPDATE");
        builder.setCancelable(true);
        builder.setAdapter(downtoAdapter, null);

        final AlertDialog dlg = builder.create();

        builder.btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedDownto = downtoAdapter.mSelectedItems;

                secondStep();
                dlg.dismiss();
            }
        });

        builder.mIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.show();

    }

    /**
     * Maps the nationality to a country code and converts the birthday from MM/dd/yyyy to the
     * server's yyyy/MM/dd. It starts SignUpTask only if a network is available; otherwise it just
     * shows a snackbar.
     */
    private void secondStep() {
        try {
            String downto = "1,2,3,4,5,6,7";

            String countrycode = mCountrycode.containsKey(nation) ? mCountrycode.get(nation) : "";

            if (commonActions.isNetworkConnected()) {
                try {
                    // When the text does not parse, the birthday is sent unchanged.
                    SimpleDateFormat target = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
                    SimpleDateFormat original = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                    java.util.Date date = target.parse(birthday);
                    birthday = original.format(date);
                } catch (Exception e) {

                }

                // Argument positions matter because doInBackground reads them by index: for
                // example, index 7 is the converted birthday and index 10 is the country code.
                new SignUpTask().execute(username, password, email, name, nation, about, downto, birthday, FB_ID, this.gender, countrycode, "");
            } else {
                commonActions.showSnackToast(edt_about,"Please connect to internet");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the profile form on a background thread, stores the accepted values in preferences,
     * and on success either chains the cover upload or closes the screen. onPreExecute and
     * onPostExecute run on the UI thread, so the view tags and the dialog are touched there.
     */
    public class SignUpTask extends AsyncTask<Object, Void, NetworkUtil> {

        /**
         * Sent as "0" unless GPSTracker reports that it can get a location.
         */
        String lati = String.valueOf(0);
        String longi = String.valueOf(0);
        int imgCameraTag;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Loading");
            pd.setCancelable(false);
            pd.show();
            // The tag is captured here on the UI thread, so doInBackground can decide about the
            // image part without touching the view.
            imgCameraTag = (Integer) img_camera.getTag();
            GPSTracker gps = new GPSTracker(ProfileSettingsActivity.this);
            // check if GPS enabled
            if (gps.canGetLocation) {
                lati = String.valueOf(gps.getLatitude());
                longi = String.valueOf(gps.getLongitude());
            }
        }

        @Override
        protected NetworkUtil doInBackground(Object... data) {
            NetworkUtil responseUtils = new NetworkUtil();
            String response = null;
            try {
                String username = (String) data[0];
                String password = (String) data[1];
                String email = (String) data[2];
                String fullName = (String) data[3];
                String nationality = (String) data[4];
                String about = (String) data[5];
                String down_to = (String) data[6];
                String dob = (String) data[7];
                String facebook_id = (String) data[8];
                String country_code = (String) data[10];
                // about is Java-escaped and then URL-encoded before sending, so a newline becomes
                // backslash-n and then %5Cn. Preferences keep the unescaped data[5].
                about = StringEscapeUtils.escapeJava(about);
                about = URLEncoder.encode(about, "UTF-8");
                File myFile = null;
                RequestBody requestBody;
                myFile = new File(profilePath);
                // Both branches send the same fields; only NEW_PIC_ADDED adds the image part,
                // built from the cropped profile file at profilePath.
                if (this.imgCameraTag == AppConfig.NEW_PIC_ADDED) {
                    requestBody = new MultipartBuilder()
                            .type(MultipartBuilder.FORM)
                            .addFormDataPart("user_id", HomeFragmentActivity.login_id)
                            .addFormDataPart("username", username)
                            .addFormDataPart("device_token", "")
                            .addFormDataPart("email", email)
                            .addFormDataPart("full_name", fullName)
                            .addFormDataPart("nationality", nationality)
                            .addFormDataPart("about", about)
                            .addFormDataPart("down_to", down_to)
                            .addFormDataPart("dob", dob)
                            .addFormDataPart("facebook_id", facebook_id)
                            .addFormDataPart("gender", ProfileSettingsActivity.this.gender)
                            .addFormDataPart("country_code", country_code)
                            .addFormDataPart("lat", lati)
                            .addFormDataPart("lng", longi)
                            .addFormDataPart("image", "file.png", RequestBody.create(MediaType.parse("image/png"), myFile))
                            .build();
                } else {
                    requestBody = new MultipartBuilder()
                            .type(MultipartBuilder.FORM)
                            .addFormDataPart("user_id", HomeFragmentActivity.login_id)
                            .addFormDataPart("username", username)
                            .addFormDataPart("device_token", "")
                            .addFormDataPart("email", email)
                            .addFormDataPart("full_name", fullName)
                            .addFormDataPart("nationality", nationality)
                            .addFormDataPart("about", about)
                            .addFormDataPart("down_to", down_to)
                            .addFormDataPart("dob", dob)
                            .addFormDataPart("facebook_id", facebook_id)
                            .addFormDataPart("gender", ProfileSettingsActivity.this.gender)
                            .addFormDataPart("country_code", country_code)
                            .addFormDataPart("lat", lati)
                            .addFormDataPart("lng", longi)
                            .build();
                }
                // The call returns the raw response body. A null body makes the trim below throw,
                // and the catch then stores null as the message.
                OkHTTPPost example = new OkHTTPPost(ProfileSettingsActivity.this, sharedpreferences.getString("user_id", null));
                response = example.run(getResources().getString(R.string.app_baseurl) + "/update_profile", requestBody);

                JSONObject json = new JSONObject(response.trim());
                responseUtils.setStatus_messege(json.getString("message"));
                String status = json.getString("status");
                // On status "true" the server's user_id becomes the result data for onPostExecute
                // and the stored profile is overwritten. Gender is kept both as the short code and
                // as Male or Female, with anything other than M mapped to Female.
                if (status.equalsIgnoreCase("true")) {
                    responseUtils.setStatus(true);
                    responseUtils.setData(json.getString("user_id"));
                    String gs = json.getString("gender");
                    String gl = "Female";
                    if (gs.equalsIgnoreCase("M")) {
                        gl = "Male";
                    }

                    // The stored image key changes only when a new profile photo was sent, and
                    // then it takes the URL the server returned.
                    if(imgCameraTag == AppConfig.NEW_PIC_ADDED){
                        editor.putString("image", json.getString("userimage"));
                    }
                    editor.putString("username", username);
                    editor.putString("about", (String) data[5]);
                    editor.putString("email", json.getString("email"));
                    editor.putString("country_code", country_code);
                    editor.putString("fullname", fullName);
                    editor.putString("dob", dob);
                    editor.putString("nationality", nationality);
                    editor.putString("gender_short", gs);
                    editor.putString("gender", gl);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background.
                    editor.apply();

                } else {
                    responseUtils.setStatus(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseUtils.setStatus_messege(response);
            }
            return responseUtils;
        }

        @Override
        protected void onPostExecute(NetworkUtil result) {
            super.onPostExecute(result);
            // On success the cover upload runs only if a new cover was cropped, and the progress
            // dialog stays open for it. On failure the server's message is shown and the screen
            // stays open.
            if (result.isStatus()) {
                String usr_id = (String) result.getData();
                if(Integer.valueOf(img_cover.getTag().toString()) == AppConfig.NEW_PIC_ADDED){
                    new UpdateCoverImageTask().execute(usr_id);
                }else {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    finish();
                }
            } else {
                commonActions.showSnackToast(edt_about, result.getStatus_messege());
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }

        }
    }

    /**
     * Shows the camera-or-gallery chooser only when CommonActions reports write-storage
     * permission; otherwise nothing is shown here. SELECTRESULT is recorded first so every later
     * step knows which image it serves.
     */
    void pickPhotoDialog(int action_cam, int action_gallery,int SELECTRESULT) {

        boolean gotWriteStoragePermission = CommonActions.gotWriteStoragePermission(this, WRITE_STORAGE_PERMISSION);
        if (gotWriteStoragePermission) {

            SELECT_RESULT = SELECTRESULT;
            String[] item = {"Take Picture", "Upload From Gallery"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Upload Image").setItems(item, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            takePicture();
                            break;
                        case 1:
                            openGallery();
                            break;
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Asks a camera app to write the full image into the current target's temp file through
     * EXTRA_OUTPUT, with read and write URI grants so it can use the content URI. If no camera app
     * exists, the exception is caught and nothing happens.
     */
    private void takePicture() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            Uri mImageCaptureUri = null;

            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                if(SELECT_RESULT == SELECT_GALLERY_COVER_PHOTO){
                    mImageCaptureUri = CommonActions.getImageContentUri(this, mFileCoverImage);
                }else {
                    mImageCaptureUri = CommonActions.getImageContentUri(this, mFileprofileImage);
                }

            } else {
                // Without external storage, the camera writes through the app's own provider URI.
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * The picked image's URI comes back in onActivityResult, which copies it into the temp file
     * before cropping.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);

    }

    /**
     * Hands the cropper the temp file path for the current target with a 3:2 ratio for the cover
     * or 1:1 for the profile. The image-path extra of its result is read back in onActivityResult.
     */
    private void startCropImage() {

        Intent intent = new Intent(this, CropImage.class);
        if (SELECT_RESULT == SELECT_GALLERY_COVER_PHOTO) {
            intent.putExtra("image-path", mFileCoverImage.getPath());
            intent.putExtra("aspectX", 3);
            intent.putExtra("aspectY", 2);
        } else {
            intent.putExtra("image-path", mFileprofileImage.getPath());
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }

        intent.putExtra("scale", true);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Any non-OK result, including a cancelled crop, returns here and leaves the tags and paths
     * unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_CODE_GALLERY:

                try {

                    // The gallery content is copied into the temp file so the cropper receives a
                    // plain file path.
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = null;
                    try {
                        if (SELECT_RESULT == SELECT_GALLERY_COVER_PHOTO) {
                            fileOutputStream = new FileOutputStream(mFileCoverImage);
                        } else {
                            fileOutputStream = new FileOutputStream(mFileprofileImage);
                        }
                        copyStream(inputStream, fileOutputStream);
                    } finally {
                        // The nested finally closes the input even if closing the output throws.
                        // Any failure is logged and skips the crop.
                        try {
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                        } finally {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        }
                    }
                    startCropImage();

                } catch (Exception e) {
                    Log.e(TAG, "Error while creating temp file", e);
                }
                break;
            case REQUEST_CODE_TAKE_PICTURE:
                // The camera already wrote into the temp file through EXTRA_OUTPUT, so cropping
                // can start directly.
                startCropImage();
                break;
            case REQUEST_CODE_CROP_IMAGE:
                if (SELECT_RESULT == SELECT_GALLERY_COVER_PHOTO) {
                    coverPath = data.getStringExtra("image-path");
                    img_cover.invalidate();
                    // The temp file URI is the same on every pick, so Fresco's cache entry for it
                    // is evicted first; otherwise the earlier image for that URI could be shown.
                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    imagePipeline.evictFromCache(Uri.fromFile(mFileCoverImage));
                    // Setting the URI is posted to the view's message queue, so it runs after this
                    // callback returns.
                    img_cover.post(new Runnable() {
                        public void run() {
                            img_cover.setImageURI(Uri.fromFile(mFileCoverImage));
                        }
                    });
                    tv_addCoverPhoto.setVisibility(View.GONE);
                    // Marks the cover for upload; SignUpTask's onPostExecute checks this tag to
                    // chain UpdateCoverImageTask.
                    img_cover.setTag(AppConfig.NEW_PIC_ADDED);
                } else if (SELECT_RESULT == SELECT_PHOTO) {
                    profilePath = data.getStringExtra("image-path");
                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    imagePipeline.evictFromCache(Uri.fromFile(mFileprofileImage));
                    // The update is queued on img_cover's handler but applies to img_camera; both
                    // run on the UI thread.
                    img_cover.post(new Runnable() {
                        public void run() {
                            img_camera.setImageURI(Uri.fromFile(mFileprofileImage));
                        }
                    });
                    img_camera.setTag(AppConfig.NEW_PIC_ADDED);
                }
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. It closes neither stream and leaves that
     * to the caller.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Uploads the cropped cover for the user id returned by SignUpTask, then stores the decoded
     * cover in HomeFragmentActivity and closes the screen.
     */
    public class UpdateCoverImageTask extends AsyncTask<String, Void, NetworkUtil> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When the task is chained from SignUpTask the dialog is already showing, so it is
            // reused rather than shown again.
            if(!pd.isShowing()) {
                pd.setMessage("Loading");
                pd.setCancelable(false);
                pd.show();
            }
        }

        @Override
        protected NetworkUtil doInBackground(String... data) {
            NetworkUtil responseUtils = new NetworkUtil();
            String response = null;
            try {
                File myFile = new File(coverPath);
                RequestBody requestBody = new MultipartBuilder()
                        .type(MultipartBuilder.FORM)
                        .addFormDataPart("user_id", data[0])
                        .addFormDataPart("device_token", "")
                        .addFormDataPart("image", "file.png", RequestBody.create(MediaType.parse("image/png"), myFile))
                        .build();

                OkHTTPPost example = new OkHTTPPost(ProfileSettingsActivity.this, sharedpreferences.getString("user_id", null));
                // A failed request only prints the stack trace. response stays null, and the trim
                // below then lands in the outer catch with a null message.
                try {
                    response = example.run(getResources().getString(R.string.app_registration_url) + "/update_coverimage", requestBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONObject json = new JSONObject(response.trim());
                responseUtils.setStatus_messege(json.getString("message"));
                String status = json.getString("status");
                if (status.equalsIgnoreCase("true")) {
                    responseUtils.setStatus(true);

                } else {
                    responseUtils.setStatus(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseUtils.setStatus_messege(response);
            }
            return responseUtils;
        }

        @Override
        protected void onPostExecute(NetworkUtil result) {
            super.onPostExecute(result);
            // Runs whatever the status: the cover bitmap is decoded from coverPath, the message is
            // shown and the activity finishes.
            HomeFragmentActivity.userCoverImage = BitmapFactory.decodeFile(coverPath);
            commonActions.showSnackToast(edt_about, result.getStatus_messege());
            if(pd.isShowing()){
                pd.dismiss();
            }
            finish();
        }

    }
}
