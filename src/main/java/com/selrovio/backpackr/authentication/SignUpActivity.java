/*
 * Runs a sign-up form that collects text fields, a gender choice, a birth date from a picker, a
 * nationality from an autocomplete list of ISO countries, and profile and cover photos that are
 * taken or picked, copied into temp files and cropped. When launched with an "instance" extra of
 * "facebook", the form is prefilled and the remote profile image is downloaded into the profile
 * temp file. signUp validates the fields in a fixed order and hands off to secondStep, which maps
 * the nationality to a country code and reformats the birthday before SignUpTask posts a multipart
 * registration with the profile image and GPS coordinates. On success, user details go into shared
 * preferences, then either UpdateCoverImageTask uploads the cover or the home screen opens
 * directly. The steps share state through view tags that mark whether a photo was set,
 * SELECT_RESULT (which routes picker and crop results to the profile or cover file) and the static
 * year fields that the date picker writes.
 */
package com.selrovio.backpackr.authentication;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.model.NetworkUtil;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;
import com.selrovio.backpackr.utils.CustomDialogBuilder;
import com.selrovio.backpackr.utils.GPSTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DatePickerFragment casts getActivity() to this class to write edt_birthday, so the fragment must
 * only be shown from here.
 */
public class SignUpActivity extends AppCompatActivity {
    private EditText edt_email, edt_password,edt_username, edt_name, edt_birthday, edt_gender, edt_about;
     SimpleDraweeView img_cover, img_camera;
    AutoCompleteTextView edt_nation;
     /**
      * Static so that the static nested DatePickerFragment can write them; signUp passes
      * currentYear - selectedYear to isUnder17, which uses the difference only when the birthday
      * text cannot be parsed.
      */
     static int selectedYear, currentYear;
    LinearLayout l_downto;
    Button btn_male, btn_female;
    DisplayImageOptions options;
    HashMap<String, String> mCountrycode;
    ArrayList<String> mContrylist;
    GPSTracker gps;
    /**
     * Stays empty unless setupFacebookData fills it; it is sent as facebook_id and saved as fb_id
     * only after a Facebook-started registration.
     */
    String facebookId = "";
    String fb_name = "";
    TextView tv_addCoverPhoto, tv_count;
    ProgressDialog pd;
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    CommonActions commonActions;
    ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
    /**
     * Holds the items chosen in the exclusives dialog; showExclusiveCategories passes it to the
     * adapter and replaces it with the adapter's selection.
     */
    ArrayList<Integer> mSelectedDownto;
   String nation, about, email, password, birthday,username,usrname;
    /**
     * Empty until a gender button or the Facebook data sets "M" or "F"; signUp refuses to continue
     * while it is blank.
     */
    String name,gender = "";
    /**
     * throughFB becomes 1 on the Facebook path. secondTime becomes 1 after the first nationality
     * warning, so the next attempt with an empty nationality sends the "d" marker instead of
     * stopping again.
     */
    int throughFB = 0,secondTime=0;
    /**
     * Filled by the crop result or the Facebook image download; an empty coverPath after
     * registration means no cover upload takes place.
     */
    String profilePath = "",coverPath="";
    Toolbar toolbar;
    Bitmap profileBitmap,coverBitmap;

    /**
     * Request code for taking picture from camera
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 2;
    /**
     * SELECT_COVER_PHOTO and SELECT_PHOTO are values stored in SELECT_RESULT to say which image is
     * being chosen, not activity request codes; WRITE_STORAGE_PERMISSION is handed to the
     * permission helper.
     */
    private final int SELECT_COVER_PHOTO = 4;
    private static final int WRITE_STORAGE_PERMISSION = 1;
    private final int SELECT_PHOTO = 5;
    public static final int REQUEST_CODE_CROP_IMAGE = 3;

    /**
     * File name to save temporary photo
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
   /**
    * Separate names keep the profile and cover images in different files, so choosing one never
    * overwrites the other.
    */
   String TEMP_COVER_PHOTO_FILE_NAME = "temp_cover_photo.jpg",TEMP_PROFILE_PHOTO_FILE_NAME="temp_profile_photo.jpg";
    /**
     * File to save temporary profile photo
     */
    private File mFileprofileImage, mFileCoverImage;

    /**
     * Request code for taking picture from gallery
     */
    public static final int REQUEST_CODE_GALLERY = 1;
    /**
     * Set in pickPhotoDialog before the dialog opens, then read by takePicture, startCropImage and
     * onActivityResult to pick the target file, crop ratio and view.
     */
    int SELECT_RESULT;

    /**
     * Shared-preferences key whose stored value is sent as the gcm_id form field.
     */
    public static final String PROPERTY_REG_ID = "registration_id";

    /**
     * Tag name for logging purpose
     */
    public final static String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar colouring needs API 21 or later, so older devices keep the theme's default
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        setContentView(R.layout.activity_signup);
        commonActions = new CommonActions(getBaseContext());
        commonActions.setupUI(findViewById(R.id.l_mainroot), this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Sign Up");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The loader must be initialised before setupFacebookData calls loadImage further down.
        imageLoader.init(ImageLoaderConfiguration.createDefault(SignUpActivity.this));
        options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory().build();
        // Must run before setAutocomplete, which builds its adapter from mContrylist; secondStep
        // later looks up codes in mCountrycode.
        getCountriesList();
        // Created before setupFacebookData, because its image-loading callbacks call
        // pd.isShowing().
        pd = new ProgressDialog(this);
        // The preferences and a single editor are shared by both async tasks and by signUp's flow.
        sharedpreferences = getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        mSelectedDownto = new ArrayList<>();
        img_cover = (SimpleDraweeView) findViewById(R.id.img_cover);
        tv_addCoverPhoto = (TextView) findViewById(R.id.icon_coverphoto);
        tv_count= (TextView) findViewById(R.id.tv_count);
        img_camera = (SimpleDraweeView) findViewById(R.id.img_camera);
        btn_female = (Button) findViewById(R.id.btn_female);
        btn_male = (Button) findViewById(R.id.btn_male);
        edt_username= (EditText) findViewById(R.id.edt_username);
        edt_password = (EditText) findViewById(R.id.edt_password);
        edt_email= (EditText) findViewById(R.id.edt_Email);
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_birthday = (EditText) findViewById(R.id.edt_btirthday);
        edt_gender = (EditText) findViewById(R.id.edt_gender);
        edt_nation = (AutoCompleteTextView) findViewById(R.id.edt_nation);
        edt_about = (EditText) findViewById(R.id.edt_about);
        l_downto = (LinearLayout) findViewById(R.id.l_downto);

        // signUp casts the profile tag to Integer and compares it with NO_CHANGE, so the tags must
        // be set before any sign-up click; a successful crop or Facebook download switches them to
        // NEW_PIC_ADDED.
        img_camera.setTag(AppConfig.NO_CHANGE);
        img_cover.setTag(AppConfig.NO_CHANGE);

        /**
         * set click listener for profile photo camera
         * set click listener for cover photo textview
         *
         */
        img_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pickPhotoDialog(SELECT_PHOTO);
            }
        });
        tv_addCoverPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhotoDialog(SELECT_COVER_PHOTO);

            }

        });
        img_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pickPhotoDialog(SELECT_COVER_PHOTO);
            }
        });

        setAutocomplete(edt_nation);

        /**Text watcher for count no of charactes in about**/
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
        // The picker fragment writes both the birthday text and the static selectedYear.
        edt_birthday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                DialogFragment newFragment = new DatePickerFragment();

                newFragment.show(getFragmentManager(), "datePicker");

            }
        });
        // Must come after the view lookups because it writes into the fields. An Intent without
        // extras or without an "instance" value throws inside, and the catch there finishes the
        // activity.
        setupFacebookData(getIntent().getExtras());
        // Each gender button highlights itself, resets the other one and stores a one-letter code.
        btn_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_male.setBackgroundResource(R.drawable.sign_in_click);
                btn_male.setTextColor(Color.WHITE);
                btn_female.setBackgroundResource(R.drawable.sign_up_click);
                btn_female.setTextColor(Color.BLACK);
                gender="M";
            }
        });
        btn_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_female.setBackgroundResource(R.drawable.sign_in_click);
                btn_female.setTextColor(Color.WHITE);
                btn_male.setBackgroundResource(R.drawable.sign_up_click);
                btn_male.setTextColor(Color.BLACK);
                gender = "F";
            }
        });
        // If location is unavailable the user is offered the settings screen; SignUpTask still
        // sends "0" coordinates when canGetLocation is false.
        gps=new GPSTracker(this);
        if(!gps.canGetLocation)
        {
            showSettingsAlert();
        }

        // Temp images go to the external storage root when it is mounted, otherwise to the app's
        // private files directory.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileprofileImage = new File(Environment.getExternalStorageDirectory(), TEMP_PROFILE_PHOTO_FILE_NAME);
            mFileCoverImage = new File(Environment.getExternalStorageDirectory(), TEMP_COVER_PHOTO_FILE_NAME);
        } else {
            mFileCoverImage = new File(getFilesDir(), TEMP_COVER_PHOTO_FILE_NAME);
            mFileprofileImage = new File(getFilesDir(), TEMP_PROFILE_PHOTO_FILE_NAME);
        }
        // Pre-creates both files when missing; an IOException is only printed, and the later
        // FileOutputStream calls create a missing file themselves.
        try {

         if(!mFileprofileImage.exists()) {
             mFileprofileImage.createNewFile();
         }
           if(!mFileCoverImage.exists()){
            mFileCoverImage.createNewFile();
           }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void onResume() {
        super.onResume();
        // Clears HomeFragmentActivity's static userImage every time this screen returns to the
        // foreground, and gives focus to the toolbar instead of a text field so no keyboard pops
        // up.
        HomeFragmentActivity.userImage=null;
        toolbar.requestFocus();
    }

    public void showSettingsAlert(){
        // Enable opens the system location settings; Cancel only closes the dialog and leaves
        // sign-up usable without location.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SignUpActivity.this);
        alertDialog.setTitle("Location Disabled");
        alertDialog.setMessage("Enable the Location Access to experience the power of Backpacking");
        alertDialog.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * ButtonClick method called for every button using setonLclick attribute
     * @param view
     */
    public void buttonClick(View view) {

        // Bound from the layout's onClick attribute; only the ll_bottom view starts sign-up, and
        // any other id falls through doing nothing.
        switch (view.getId()) {
            case R.id.ll_bottom:
               signUp();

                break;


        }

    }

    /**
     * To get facebook details is user sign through fb
     * @param bundle
     */
    void setupFacebookData(Bundle bundle) {
// Any exception here, including a bad birth date string, lands in the catch below and closes the
// screen.
try {
    // Only the "facebook" instance prefills the form; any other value leaves every field empty.
    if (bundle.getString("instance").equalsIgnoreCase("facebook")) {
        throughFB = 1;
        // Sets currentYear here because the date picker, which normally sets it, may never be
        // opened on this path.
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        edt_name.setText(bundle.getString("full_name", ""));
        edt_nation.setText(bundle.getString("nationality", ""));
        edt_birthday.setText(bundle.getString("dob", ""));
        edt_email.setText(bundle.getString("email", ""));
        facebookId = bundle.getString("facebook_id", "");
        fb_name = bundle.getString("fb_name", "");
        gender = bundle.getString("gender", "");
        // The date is expected as MM/dd/yyyy; for "04/15/1990" getYear() returns 90, so
        // selectedYear becomes 1990. Unparseable text throws a ParseException and the screen
        // finishes.
        String dob = bundle.getString("dob", "");
        if (!dob.isEmpty()) {
            DateFormat originalFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
            DateFormat targetFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
            Date date = originalFormat.parse(dob);
            // Date.getYear() counts from 1900
            selectedYear = date.getYear() + 1900;
        }
        // Any value other than "male", including an empty one, selects female.
        if (gender.equalsIgnoreCase("male")) {
            btn_male.setBackgroundResource(R.drawable.sign_in_click);
            btn_male.setTextColor(Color.WHITE);
            btn_female.setBackgroundResource(R.drawable.sign_up_click);
            btn_female.setTextColor(Color.BLACK);
            gender = "M";
        } else {
            btn_female.setBackgroundResource(R.drawable.sign_in_click);
            btn_female.setTextColor(Color.WHITE);
            btn_male.setBackgroundResource(R.drawable.sign_up_click);
            btn_male.setTextColor(Color.BLACK);
            gender = "F";
        }
        // Fresco shows the remote picture right away, while the separate loadImage call fetches a
        // Bitmap so it can be written into the profile temp file for the multipart upload.
        img_camera.setImageURI(Uri.parse(bundle.getString("image", "")));
        imageLoader.loadImage(bundle.getString("image", ""), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                profileBitmap = loadedImage;
                try {
                    if (profileBitmap != null) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument of 0 has no effect on the
                        // written file.
                        profileBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                        byte[] bitmapdata = bos.toByteArray();
                        ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
                        FileOutputStream fileOutputStream = new FileOutputStream(mFileprofileImage);
                        copyStream(bs, fileOutputStream);
                        fileOutputStream.close();
                        bs.close();
                        // The path and tag change only when a bitmap arrived, so a failed download
                        // leaves the tag at NO_CHANGE and signUp asks for a profile photo.
                        profilePath = mFileprofileImage.getPath();
                        img_camera.setTag(AppConfig.NEW_PIC_ADDED);
                    }
                }catch (Exception e){

                }

                // Each of the completion, cancel and failure callbacks closes the dialog if it is
                // showing.
                if (pd.isShowing())
                    pd.dismiss();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
                if (pd.isShowing())
                    pd.dismiss();

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                if (pd.isShowing())
                    pd.dismiss();
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                // Only sets the message and non-cancelable state; the dialog is displayed when
                // pd.show() is called, as in SignUpTask.onPreExecute.
                pd.setMessage("please wait");
                pd.setCancelable(false);

            }
        });
    }
}catch (Exception e){
    finish();
}
    }
    /**
     * This method do user registration with backpackr server
     */
    void signUp() {
        // Username, email and the other text fields are trimmed, but the password is taken as
        // typed, so spaces count toward its length.
        username =edt_username.getText().toString().trim();
        password =edt_password.getText().toString();
        email = edt_email.getText().toString().trim();
        name = edt_name.getText().toString().trim();
        birthday = edt_birthday.getText().toString();
        nation =edt_nation.getText().toString().trim();
        about = edt_about.getText().toString().trim();

        // On the first attempt with a blank nationality, the chain below warns and sets
        // secondTime; the field is read again here on the next attempt, so the flag is what turns
        // that blank into "d" and lets validation go on.
        if(secondTime==1 && nation.isEmpty()){
            /**Passing nation value to "d" means default. it used when second time
             * user not enter  nationality***/
            nation="d";
        }
        // The checks run in this order and stop at the first failure, showing one snackbar; only
        // when all of them pass does secondStep run.
        if (((Integer)img_camera.getTag()) ==  AppConfig.NO_CHANGE) {
            commonActions.showSnackToast(edt_about, "Please add a profile photo");

        } else if (email.isEmpty()) {
            commonActions.showSnackToast(edt_about, "Please enter your email id");
        } else if (!commonActions.isValidEmail(email)) {
            commonActions.showSnackToast(edt_about, "Please enter a valid email id");
        } else if (password.isEmpty()) {
            commonActions.showSnackToast(edt_about, "Please enter your password");
        } else if (!password.isEmpty() && password.length() < 6) {
            commonActions.showSnackToast(edt_about, "Password should require minimum 6 characters");
        } else if (username.isEmpty()) {
            commonActions.showSnackToast(edt_about, "Please enter user name");
        }else if (nation.isEmpty()) {
            commonActions.showSnackToast(edt_about, "We recommend selecting a Nationality");
           // This "d" is not used directly, because no further step runs on this tap and the next
           // call re-reads the field.
           nation="d";
            secondTime=1;
        }else if (birthday.isEmpty()) {
            commonActions.showSnackToast(edt_about, "Please enter your date of birth");
        } else if (!birthday.isEmpty() && isUnder17(birthday, currentYear - selectedYear)) {
            commonActions.showSnackToast(edt_about, "You must be 17+ to use Backpackr");
        } else if (gender.trim().isEmpty()) {
            commonActions.showSnackToast(edt_about, "Please select your gender");
        } else {
            secondStep();
        }
    }

    /** Whether a birthday in MM/dd/yyyy is less than 17 years ago; an unreadable one falls back to the years apart. */
    public static boolean isUnder17(String dob, int yearsApart) {
        // Adds 17 years to the parsed birth date; if that moment is still later than now, the user
        // is under 17. A birthday of M/D/Y gives a limit of M/D/(Y+17), so the check turns false
        // from that exact day onward, not from the start of the year. A parse failure compares the
        // whole-year gap instead, for example 16 < 17 means under age.
        try {
            Calendar limit = Calendar.getInstance();
            limit.setTime(new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).parse(dob));
            limit.add(Calendar.YEAR, 17);
            return limit.after(Calendar.getInstance());
        } catch (Exception e) {
            return yearsApart < 17;
        }
    }

    private void secondStep() {

        try {
            String downto = "", countrycode = "";
                // The down_to and exclusives form fields always get this fixed list.
                downto = "1,2,3,4,5,6,7";
            // The "d" marker becomes an empty nationality with an empty country code. Otherwise
            // the typed text must exactly match a display name from getCountriesList, because the
            // map lookup is case-sensitive; a name it does not match yields an empty code.
            if (!nation.equalsIgnoreCase("d")) {
                countrycode = mCountrycode.containsKey(nation) ? mCountrycode.get(nation) : "";
            } else {
                nation = "";
            }

            /**
             * check if network is available then make api call for user registration
             */
            if (commonActions.isNetworkConnected()) {
                try {
                    // Converts the picker's M/d/yyyy text to zero-padded yyyy/MM/dd, so "7/4/Y"
                    // becomes "Y/07/04". If parsing fails, the raw text is sent unchanged.
                    DateFormat originalFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
                    DateFormat targetFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                    Date date = originalFormat.parse(birthday);
                    birthday = targetFormat.format(date);

                } catch (Exception e) {
                }
                // doInBackground reads indices 0 to 8 and 10 of this array; it reads gender from
                // the field instead of index 9.
                new SignUpTask().execute(new Object[]{username, password, email, name, nation, about, downto, birthday,
                        facebookId, gender, countrycode, ""});
            } else {
                commonActions.showSnackToast(edt_about, "Please connect to internet");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get all country name and country code
     */
    void getCountriesList() {
        // Builds a map from country display name to ISO code and a sorted list of those names. The
        // display names follow the device's default locale, so the same locale must be active when
        // secondStep does its lookup.
        String[] locales = Locale.getISOCountries();
        mContrylist = new ArrayList<>();
        mCountrycode = new HashMap<>();
        for (String countryCode : locales) {
            Locale obj = new Locale("", countryCode);
            mCountrycode.put(obj.getDisplayCountry(), obj.getCountry());
            mContrylist.add(obj.getDisplayCountry());
        }
        Collections.sort(mContrylist);
    }

    /**
     * Autocomplete list for Nationality using this method
     *
     * @param actv
     */
    void setAutocomplete(AutoCompleteTextView actv) {
        // A threshold of 1 shows suggestions after the first typed character.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, mContrylist);
        actv.setThreshold(1);
        actv.setAdapter(adapter);
    }

    /**
     * Show category for downto using dialog
     */
    @SuppressLint("Recycle")
    void showExclusiveCategories() {
        // The adapter starts from the current selection, so reopening the dialog shows the earlier
        // choices.
        final DowntoAlertAdapter downtoAdapter = new DowntoAlertAdapter(this, mSelectedDownto);
        getResources().obtainTypedArray(R.array.downto_image);
        final CustomDialogBuilder builder = new CustomDialogBuilder(this);
        builder.setTitle("Backpackr Exclusives");
        builder.setCancelable(true);
        builder.setAdapter(downtoAdapter, null);
        final android.app.AlertDialog dlg = builder.create();
        // The dialog's sign-up button keeps the adapter's selection and continues with secondStep;
        // the icon closes the dialog without saving.
        builder.btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**Store current dialog selected items into Arraylist object*/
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
     * Pick profile photo and cover photo from camera or gallery
     */
    void pickPhotoDialog(int SELECTRESULT) {
        // Nothing happens in this method unless the helper reports write-storage permission.
        if(CommonActions.gotWriteStoragePermission(this, WRITE_STORAGE_PERMISSION)) {
            // Stored before the dialog opens so that the camera, gallery and crop results know
            // which image they belong to. Item 0 takes a picture and item 1 opens the gallery.
            SELECT_RESULT = SELECTRESULT;
            String[] item = new String[]{"Take Picture", "Upload From Gallery"};
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle("Upload Image")
                    .setItems(item, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // Take Picture
                                case 0:
                                    takePicture();
                                    break;
                                // Select from Gallery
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
     * Do Take picture
     */
    private void takePicture() {

        // The camera app writes straight into the chosen temp file through EXTRA_OUTPUT, and the
        // grant flags let it write to that content URI. If no camera app exists, the exception is
        // swallowed and nothing happens.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            Uri mImageCaptureUri;
            if (SELECT_RESULT == SELECT_COVER_PHOTO) {
                mImageCaptureUri = CommonActions.getImageContentUri(SignUpActivity.this, mFileCoverImage);
            } else {
                mImageCaptureUri = CommonActions.getImageContentUri(SignUpActivity.this, mFileprofileImage);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    mImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            // Do nothing for now
        }
    }

    /**
     * Do pick image from gallery
     */
    private void openGallery() {
        // The picked image arrives as a content URI and is copied into the temp file in
        // onActivityResult.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }

    /**
     * Start crop image activity for cropping the selected image
     */
    private void startCropImage() {
        // The cropper reads the temp file's path; the cover is cropped to 3:2 and the profile to
        // 1:1. The result path comes back in the IMAGE_PATH extra.
        Intent intent = new Intent(SignUpActivity.this, CropImage.class);
        if (SELECT_RESULT == SELECT_COVER_PHOTO) {
            intent.putExtra(CropImage.IMAGE_PATH, mFileCoverImage.getPath());
            intent.putExtra(CropImage.ASPECT_X, 3);
            intent.putExtra(CropImage.ASPECT_Y, 2);
        } else {
            intent.putExtra(CropImage.IMAGE_PATH, mFileprofileImage.getPath());
            intent.putExtra(CropImage.ASPECT_X, 1);
            intent.putExtra(CropImage.ASPECT_Y, 1);
        }
        intent.putExtra(CropImage.SCALE, true);

        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * On activity result using this method to capture image from camera or gallery and crop the image
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored entirely, and super is then not called.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                // Copies the gallery image into the matching temp file so that the cropper works
                // on a local path. On any error both streams are closed quietly and a snackbar is
                // shown.
                case REQUEST_CODE_GALLERY:

                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;
                    try {
                        inputStream = getContentResolver().openInputStream(data.getData());
                        if (SELECT_RESULT == SELECT_COVER_PHOTO) {
                            fileOutputStream = new FileOutputStream(mFileCoverImage);
                        } else {
                            fileOutputStream = new FileOutputStream(mFileprofileImage);
                        }
                        copyStream(inputStream, fileOutputStream);
                        fileOutputStream.close();
                        inputStream.close();
                        startCropImage();

                    } catch (Exception e) {
                        closeQuietly(inputStream);
                        closeQuietly(fileOutputStream);
                        commonActions.showSnackToast(edt_about, "Could not load the selected image");
                    }
                    break;

                // The camera has already written to the temp file through EXTRA_OUTPUT, so
                // cropping can start at once.
                case REQUEST_CODE_TAKE_PICTURE:
                    startCropImage();
                    break;

                case REQUEST_CODE_CROP_IMAGE:
                    // A missing path returns early, leaving the tags and paths as they were.
                    String path = data.getStringExtra(CropImage.IMAGE_PATH);
                    if (path == null) {

                        return;
                    }
                    if (SELECT_RESULT == SELECT_COVER_PHOTO) {
                        coverPath=path;
                        img_cover.invalidate();
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        // The temp file URI never changes, so the cached image is evicted first;
                        // otherwise Fresco could keep showing the previous picture for the same
                        // URI.
                        imagePipeline.evictFromCache(Uri.fromFile(mFileCoverImage));
                        img_cover.post(new Runnable() {
                            @Override
                            public void run() {
                                img_cover.setImageURI(Uri.fromFile(mFileCoverImage));
                            }
                        });
                        // The add-cover text is hidden once a cover exists, and the tag marks the
                        // cover as set.
                        tv_addCoverPhoto.setVisibility(View.GONE);
                        img_cover.setTag(AppConfig.NEW_PIC_ADDED);
                    } else if (SELECT_RESULT == SELECT_PHOTO) {
                        profilePath=path;
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        imagePipeline.evictFromCache(Uri.fromFile(mFileprofileImage));
                        // Posting through img_cover still runs on the main thread, where the
                        // profile view is updated.
                        img_cover.post(new Runnable() {
                            @Override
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
    }


    private static void closeQuietly(Closeable c) {
        try {
            // Accepts null because the failure path may run before either stream was opened;
            // errors on close are ignored.
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * method to copy image,,while capturing image from camra
     * @param input
     * @param output
     * @throws IOException
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        // Copies in 1024-byte chunks until read returns -1; a 2500-byte source is written as 1024,
        // 1024 and 452 bytes. Neither stream is closed here, so callers must close them.
        int bytesRead = 0;
        byte[] buffer = new byte[1024];
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * it have signup task to make api call for user registration and on result
     * it also called UpdateCoverImageTask for sending cover photo to backend
     * Upon sucessfullu upload it start home activity
     */

    public class SignUpTask extends AsyncTask<Object, Void, NetworkUtil> {
        /**
         * Sent as "0" when location is unavailable.
         */
        String lati = "0", longi = "0";

        @Override
        protected void onPreExecute() {
            // Shows the blocking dialog and reads the GPS fixes on the UI thread before the
            // background work starts.
            super.onPreExecute();
            pd.setMessage("Loading");
            pd.setCancelable(false);
            pd.show();
            if (gps.canGetLocation) {
                lati = String.valueOf(gps.getLatitude());
                longi = String.valueOf(gps.getLongitude());
            }
        }

        @Override
        protected NetworkUtil doInBackground(Object... data) {
            NetworkUtil responseUtils = new NetworkUtil();
            String respons = null;
            try {
                // The username and password are written into fields because onPostExecute saves
                // them after success.
                usrname = (String) data[0];
                password = (String) data[1];
                String email = (String) data[2];
                String name = (String) data[3];
                String nation = (String) data[4];
                String about = (String) data[5];
                String downto = (String) data[6];
                String dob = (String) data[7];
                String fb_id = (String) data[8];
                String contrycode = (String) data[10];
                // "about" is Java-escaped and then URL-encoded: a newline becomes the two
                // characters \n and then "%5Cn", and a space becomes "+".
                about = StringEscapeUtils.escapeJava(about);
                about = URLEncoder.encode(about, "UTF-8");
                File ImageFile;
                // The profile image is always read from profilePath; signUp has already made sure
                // a photo was set.
                ImageFile = new File(profilePath);

                RequestBody requestBody = new MultipartBuilder()
                        .type(MultipartBuilder.FORM)
                        .addFormDataPart("username", usrname)
                        .addFormDataPart("device_token", "")
                        .addFormDataPart("password", password)
                        .addFormDataPart("email", email)
                        .addFormDataPart("full_name", name)
                        .addFormDataPart("nationality", nation)
                        .addFormDataPart("about", about)
                        .addFormDataPart("down_to", downto)
                        .addFormDataPart("exclusives", downto)
                        .addFormDataPart("dob", dob)
                        .addFormDataPart("facebook_id", fb_id)
                        .addFormDataPart("gender", gender)
                        .addFormDataPart("country_code", contrycode)
                        .addFormDataPart("gcm_id", sharedpreferences.getString(PROPERTY_REG_ID, ""))
                        .addFormDataPart("lat", lati)
                        .addFormDataPart("lng", longi)
                        .addFormDataPart("image", "file.png", RequestBody.create(MediaType.parse("image/png"), ImageFile))
                        .build();

                // The stored user_id is passed in, or null when none is saved yet.
                OkHTTPPost example = new OkHTTPPost(SignUpActivity.this, sharedpreferences.getString("user_id", null));


                // The message is taken from every parsed response; only a status of "true" records
                // the user_id and saves the returned userimage. On any exception the message
                // becomes the raw response text, which is null when the request itself failed.
                respons = example.runWithoutAuth(getResources().getString(R.string.app_registration_url) + "/registration", requestBody);
                JSONObject json = new JSONObject(respons.trim());
                responseUtils.setStatus_messege(json.getString("message"));
                if (json.getString("status").equalsIgnoreCase("true")) {
                    responseUtils.setStatus(true);
                    responseUtils.setData(json.getString("user_id"));
                    editor.putString("image", json.getString("userimage"));
                    editor.commit();
                } else {
                    responseUtils.setStatus(false);
                }

            } catch (Exception e) {
                e.printStackTrace();
                responseUtils.setStatus_messege(respons);

            }

            return responseUtils;
        }

        @Override
        protected void onPostExecute(NetworkUtil result) {
            super.onPostExecute(result);
            // On success, the credentials and several reset flags are saved before any navigation,
            // so the home screen reads fresh values.
            if (result.isStatus()) {
                String usr_id = (String) result.getData();
                editor.putString("user_id", usr_id);
                editor.putString("username", usrname);
                editor.putString("password", password);
                editor.putBoolean("IsPPDemoShown", false);
                editor.putInt("PASSPORTNO", 0);
                editor.putBoolean("IsEnrouteDemoShown", false);
                editor.putBoolean("IsCCDemoShown", false);
                // The Facebook id, first name and login flag are saved only when sign-up started
                // from Facebook.
                if (throughFB == 1) {
                    editor.putString("fb_id", facebookId);
                    editor.putString(AppConfig.FB_USER_FIRST_NAME, fb_name);
                    editor.putBoolean("fb_login", true);
                }
                editor.commit();
                 // The dialog stays up during the cover upload, which reuses it. Without a cover,
                 // the home screen opens at once.
                 if(!coverPath.isEmpty()){
                     new UpdateCoverImageTask().execute(new String[]{usr_id});
                 }else{
                     /** if there is no cover photo to be uploaded**/
                     commonActions.showSnackToast(edt_email, "Successfully Registered");
                     startHomeActivity();
                 }
            } else {
                // On failure the screen stays open with the server's message so the user can fix
                // the input and retry.
                commonActions.showSnackToast(edt_email, result.getStatus_messege());
                if (pd.isShowing())
                    pd.dismiss();
            }

        }

    }

    /*start home activity*/
    private void startHomeActivity(){
        // The task-clearing flags drop this screen and anything under it, so back does not return
        // to sign-up; afterSignup tells the home screen where it came from.
        Intent myIntent = new Intent(getBaseContext(), HomeFragmentActivity.class);
        myIntent.putExtra("isDirect", true);
        myIntent.putExtra("twitter", false);
        myIntent.putExtra("afterSignup", true);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(myIntent);
        SignUpActivity.this.finish();
    }

    /**
     * Async task to update cover image
     */
    public class UpdateCoverImageTask extends AsyncTask<String, Void, NetworkUtil> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the dialog only if SignUpTask has not left it showing already.
            if (!pd.isShowing()) {
                pd.setMessage("Loading");
                pd.setCancelable(false);
                pd.show();
            }

        }

        @Override
        protected NetworkUtil doInBackground(String... data) {
            NetworkUtil responseUtils = null;
            File ImageFile = null;
            ImageFile = new File(coverPath);
            if (ImageFile != null) {

                // Sends the new user id together with the cropped cover file from coverPath.
                RequestBody requestBody = new MultipartBuilder()
                        .type(MultipartBuilder.FORM)
                        .addFormDataPart("user_id", data[0])
                        .addFormDataPart("device_token", "")
                        .addFormDataPart("image", "file.png", RequestBody.create(MediaType.parse("image/png"), ImageFile))
                        .build();

                OkHTTPPost example = new OkHTTPPost(SignUpActivity.this, sharedpreferences.getString("user_id", null));
                String respons = null;
                try {
                    // Request errors are only printed; respons then stays null and the parse below
                    // fails, making null the message.
                    respons = example.run(getResources().getString(R.string.app_registration_url) + "/update_coverimage", requestBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                responseUtils = new NetworkUtil();
                try {
                    JSONObject json = new JSONObject(respons.trim());
                    responseUtils.setStatus_messege(json.getString("message"));
                    if (json.getString("status").equalsIgnoreCase("true")) {
                        responseUtils.setStatus(true);
                    } else {
                        responseUtils.setStatus(false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    responseUtils.setStatus_messege(respons);
                }
            }
            return responseUtils;
        }

        @Override
        protected void onPostExecute(NetworkUtil result) {
            // The upload result is not inspected: registration has already succeeded, so this step
            // always goes on to the home screen.
            super.onPostExecute(result);
            if (pd.isShowing())
                pd.dismiss();
                commonActions.showSnackToast(edt_email, "Successfully Registered");
                startHomeActivity();

        }

    }

    /**
     * Datepickerfragment to pick date of birth
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * The picker opens on today's date and cannot select a future day; it also refreshes the
         * static currentYear.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            currentYear = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, currentYear, month, day);
            dialog.getDatePicker().setMaxDate(new Date().getTime());
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months start at 0, so month 0 and day 5 are written as "1/5/Y" without
            // zero padding, which the MM/dd/yyyy parsers still accept.
            selectedYear = year;
            ((SignUpActivity) getActivity()).edt_birthday.setText((month + 1) + "/" + day + "/" + year);
        }
    }


}
