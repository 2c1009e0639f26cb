/*
 * Shows a user's photos as a grid and as a swipeable full-size pager, and lets the profile owner
 * upload or delete photos and a visitor report one. onCreate reads the profile's user id, starts
 * GetPhotosListTask and sets whichMode, which decides the menu that onCreateOptionsMenu builds;
 * tapping a grid cell swaps the grid for the ViewPager. The static photoGridList is filled from
 * the server response and read by index by the pager's fragments, while imageID and
 * selectedPosition follow the page on screen so DeleteReportTask knows which photo to act on.
 * Uploads go from camera or gallery into mFileTemp and then through AddNewPhotoTask, which reloads
 * the list on success.
 */
package com.selrovio.backpackr.profile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selrovio.backpackr.R;
import com.selrovio.backpackr.adapter.PhotoGridFragmentAdapter;
import com.selrovio.backpackr.adapter.PhotoViewerAdapter;
import com.selrovio.backpackr.home.HomeFragmentActivity;
import com.selrovio.backpackr.logger.Log;
import com.selrovio.backpackr.model.NetworkUtil;
import com.selrovio.backpackr.model.Photo;
import com.selrovio.backpackr.passport.PassportFragment;
import com.selrovio.backpackr.serverconnector.OkHTTPPost;
import com.selrovio.backpackr.utils.AppConfig;
import com.selrovio.backpackr.utils.CommonActions;
import com.selrovio.backpackr.utils.InternalStorageContentProvider;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoGridActivity extends AppCompatActivity
{
    /**
     * Id of the profile whose photos are shown, taken from the launch intent in getData; compared
     * with HomeFragmentActivity.login_id and loginId to choose between owner and visitor
     * behaviour.
     */
    private String user_id = null;
    /**
     * Static so PhotoViewerFragment can read entries by page index; GetPhotosListTask clears and
     * refills it and DeleteReportTask removes from it, so any page index must be checked against
     * its current size.
     */
    public static ArrayList<Photo> photoGridList = new ArrayList<Photo>();
    private GridView gv_photosGrid;
    private PhotoGridFragmentAdapter photoGridFragmentAdapter;
    private ViewPager viewPager;
    /**
     * Index of the photo on screen in the pager, set on tap and on page change; DeleteReportTask
     * removes this index from photoGridList after a successful request.
     */
    private int selectedPosition = 0;
    /**
     * Server id of the photo on screen, sent as image_id by DeleteReportTask; stays empty until a
     * grid cell is tapped.
     */
    private String imageID = "";
    /**
     * Signed-in user's id from preferences; showDialog compares it with user_id to choose delete
     * on the user's own profile or report on anyone else's.
     */
    private String loginId;

    /**
     * Both request objects are created once in onCreate and reused by every task, so keys put by
     * an earlier request, such as login_id, stay in parameters for later ones.
     */
    private JSONObject jsonParams;
    private JSONObject jsonMain;
    /**
     * Shared by all tasks: each flow creates a fresh dialog here before starting a task, and that
     * task's onPostExecute cancels whichever dialog is current.
     */
    private ProgressDialog progress_dialogue;
    private CommonActions network;
    private GetPhotosListTask photosTask;

    SharedPreferences sharedpreferences;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; a crop
     * result is accepted there but does nothing.
     */
    private static final int REQUEST_CODE_GALLERY = 1;
    private static final int REQUEST_CODE_TAKE_PICTURE = 2;
    private static final int REQUEST_CODE_CROP_IMAGE = 3;
    private static final int WRITE_STORAGE_PERMISSION = 1;

    /**
     * Camera output and gallery copies both land in this one file, which AddNewPhotoTask uploads;
     * each new pick overwrites the previous one.
     */
    private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    private final int SELECT_GALLERY_COVER_PHOTO = 4;
    /**
     * Chosen in onCreate: the external storage root when it is mounted, otherwise the app's files
     * directory.
     */
    private File mFileTemp;
    private int SELECT_RESULT;

    private Bitmap bitmap;

    /**
     * The launching intent must carry a "profile" bundle: getBundleExtra returns null without it
     * and getString then throws. A missing login_id key yields an empty string.
     */
    private void getData()
    {
        Bundle bundle = getIntent().getBundleExtra("profile");
        user_id = bundle.getString("login_id", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_photos_list);
        setTitle("Photos");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // These preferences hold the signed-in user's id, which every OkHTTPPost here receives and
        // which loginId keeps for the delete-or-report choice.
        sharedpreferences = getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
        // getData must run before the comparisons below, which call equalsIgnoreCase on user_id.
        getData();
        SharedPreferences prefs = getSharedPreferences(AppConfig.g_USERDETAILS, Context.MODE_PRIVATE);
        loginId = prefs.getString("user_id", "");
        // Views are looked up before any task starts, since the grid and pager are used in the
        // tasks' onPostExecute.
        init();

        jsonParams = new JSONObject();
        jsonMain = new JSONObject();

        network = new CommonActions(this);

        // The static flag is set to true here for someone else's profile but is not reset to false
        // in this class.
        if (!user_id.equalsIgnoreCase(HomeFragmentActivity.login_id))
            PassportFragment.isanotherOnesProfile = true;

        // Without a connection no task runs and no dialog is shown, so the grid stays empty.
        if (network.isNetworkConnected())
        {
            progress_dialogue = new ProgressDialog(this);
            progress_dialogue.setMessage("Please wait");
            progress_dialogue.setCancelable(false);
            progress_dialogue.show();
            photosTask = new GetPhotosListTask();
            photosTask.execute();
        }
        else
        {
            network.showToast("Please connect to internet");
        }

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        else
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);

        // Own profile (1) gets the add-photo menu, another user's (0) only back;
        // invalidateOptionsMenu rebuilds the menu for the new mode.
        if (user_id.equalsIgnoreCase(HomeFragmentActivity.login_id))
            whichMode = 1;
        else
            whichMode = 0;
        invalidateOptionsMenu();

    }

    /**
     * Read by onCreateOptionsMenu; each change must be followed by invalidateOptionsMenu for the
     * action bar to show the matching menu.
     */
    private int whichMode = 0; // 0 - another user's grid, 1 - own grid, 2 - photo viewer

    @Override
    protected void onDestroy()
    {
        // photosTask holds the load started in onCreate; the dialog is dismissed so it is not left
        // attached to a destroyed activity.
        if (photosTask != null)
            photosTask.cancel(true);
        if (progress_dialogue != null && progress_dialogue.isShowing())
            progress_dialogue.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (whichMode == 0)
            getMenuInflater().inflate(R.menu.menu_default_back, menu);
        else if (whichMode == 1)
            getMenuInflater().inflate(R.menu.menu_add_photo, menu);
        else if (whichMode == 2)
            getMenuInflater().inflate(R.menu.menu_delete_photo, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
            case R.id.action_add_photo:
                // Starts the upload flow: pickPhotoDialog, then takePicture or openGallery, then
                // onActivityResult, then AddNewPhotoTask.
                pickPhotoDialog(REQUEST_CODE_CROP_IMAGE, SELECT_GALLERY_COVER_PHOTO, SELECT_GALLERY_COVER_PHOTO);
                break;
            case R.id.action_delete_photo:
                // Only asks for confirmation; the request starts from the dialog's Yes button.
                showDialog();
                break;
            case android.R.id.home:
                // In viewer mode Up returns to the grid and restores the owner or visitor menu
                // instead of leaving; in either grid mode it closes the activity.
                if (whichMode == 2) {
                    if (user_id.equalsIgnoreCase(HomeFragmentActivity.login_id))
                        whichMode = 1;
                    else
                        whichMode = 0;
                    gv_photosGrid.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                    getSupportActionBar().setTitle("Photos");
                    invalidateOptionsMenu();
                } else
                    finish();
                // Returns directly so the home case never reaches super.onOptionsItemSelected.
                return true;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void init()
    {
        gv_photosGrid = (GridView) findViewById(R.id.gv_photosGrid);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    /**
     * The owner sees a delete prompt and anyone else a report prompt; Yes shows a blocking
     * progress dialog and runs DeleteReportTask with 0 for delete or 1 for report, and No just
     * closes the dialog.
     */
    public void showDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (loginId.equalsIgnoreCase(user_id))
            builder.setMessage("Are you sure you want to delete this photo?");
        else
            builder.setMessage("Do you want to report this photo?");

        builder.setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        progress_dialogue = new ProgressDialog(PhotoGridActivity.this);
                        progress_dialogue.setMessage("Please wait");
                        progress_dialogue.setCancelable(false);
                        progress_dialogue.show();
                        // Repeats the same comparison when Yes is tapped, so the task argument
                        // matches the message that was shown.
                        if (loginId.equalsIgnoreCase(user_id))
                            new DeleteReportTask().execute(0);
                        else
                            new DeleteReportTask().execute(1);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * The adapter wraps the list passed in, which is the static photoGridList, so later removals
     * appear once notifyDataSetChanged is called.
     */
    private void loadPhotoGridList(final ArrayList<Photo> photoGridList)
    {
        photoGridFragmentAdapter = new PhotoGridFragmentAdapter(PhotoGridActivity.this, photoGridList);
        gv_photosGrid.setAdapter(photoGridFragmentAdapter);
        gv_photosGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // Only the owner gets the viewer-mode delete menu; a visitor keeps the grid menu
                // while viewing.
                if (user_id.equalsIgnoreCase(HomeFragmentActivity.login_id))
                {
                    whichMode = 2;
                    invalidateOptionsMenu();
                }
                gv_photosGrid.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);

                FragmentManager fm = getSupportFragmentManager();

                // A new pager adapter is built on every tap, starting at the tapped position.
                PhotoViewerAdapter adapter = new PhotoViewerAdapter(fm, position);

                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(position);

                // Titles count from one: tapping position 2 in a list of 10 shows "3 of 10".
                getSupportActionBar().setTitle((position + 1) + " of " + (photoGridList.size()));
                // Recorded here because setCurrentItem runs before the page listener is attached,
                // so onPageSelected does not fire for this first page.
                imageID = photoGridList.get(position).getImageID();
                selectedPosition = position;
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
                {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                    {

                    }

                    @Override
                    public void onPageSelected(int position)
                    {
                        // Keeps the title, imageID and selectedPosition in step with swipes so
                        // delete or report acts on the visible photo.
                        getSupportActionBar().setTitle((position + 1) + " of " + (photoGridList.size()));
                        imageID = photoGridList.get(position).getImageID();
                        selectedPosition = position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state)
                    {

                    }
                });
            }
        });
    }

    /**
     * Sends a delete (argument 0) or report (argument 1) request for imageID and, on success,
     * removes the photo from the list and returns to the grid.
     */
    private class DeleteReportTask extends AsyncTask<Integer, Integer, JSONObject>
    {
        @Override
        protected JSONObject doInBackground(Integer... arg0)
        {
            JSONObject jsonObjRecv = null;
            try
            {
                // Delete sends only image_id; report also sends the profile owner's id as
                // login_id.
                if (arg0[0] == 0)
                {
                    jsonParams.put("image_id", imageID);
                    jsonMain.put("parameters", jsonParams);
                    jsonMain.put("function", "delete_userphoto");
                    jsonMain.put("token", "");
                }
                else
                {
                    jsonParams.put("image_id", imageID);
                    jsonParams.put("login_id", user_id);
                    jsonMain.put("parameters", jsonParams);
                    jsonMain.put("function", "report_image");
                    jsonMain.put("token", "");
                }

                OkHTTPPost example = new OkHTTPPost(PhotoGridActivity.this, sharedpreferences.getString("user_id", null)); // Ok HTTP library
                String json = example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString());
                // Any network or parse failure is caught and printed, which leaves null for
                // onPostExecute.
                jsonObjRecv = new JSONObject(json);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return jsonObjRecv;
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            try
            {
                // The dialog is cancelled before any check so it also closes on failure; a null
                // result or a status other than "true" changes nothing else.
                progress_dialogue.cancel();
                if (result != null)
                {
                    String status = result.getString("status");
                    if (status.equalsIgnoreCase("true"))
                    {
                        network.showSnackToast(gv_photosGrid, result.getString("message"));
                        // Switches back from the pager to the grid and to the grid-mode menu.
                        gv_photosGrid.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.GONE);
                        whichMode = 1;
                        getSupportActionBar().setTitle("Gallery");
                        if (loginId.equalsIgnoreCase(user_id))
                            whichMode = 1;
                        else
                            whichMode = 0;
                        invalidateOptionsMenu();
                        // Removing by index relies on the list not having been reloaded since the
                        // photo was chosen.
                        photoGridList.remove(selectedPosition);
                        if (photoGridFragmentAdapter != null)
                            photoGridFragmentAdapter.notifyDataSetChanged();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless CommonActions.gotWriteStoragePermission returns true; otherwise offers
     * Take Picture (index 0) or Upload From Library (index 1).
     */
    void pickPhotoDialog(final int action_cam, final int action_gallery, final int SELECTRESULT) {
        if (CommonActions.gotWriteStoragePermission(this, WRITE_STORAGE_PERMISSION)) {
            SELECT_RESULT = SELECTRESULT;
            final String[] items = new String[]{"Take Picture", "Upload From Library"};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Upload Image")
                    .setItems(items, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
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

    private void takePicture()
    {
        // Both flags let the camera app read and write the URI passed as EXTRA_OUTPUT.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try
        {
            Uri mImageCaptureUri = null;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state))
            {
                mImageCaptureUri = CommonActions.getImageContentUri(PhotoGridActivity.this, mFileTemp);
            }
            else
            {
                // Without external storage the camera writes through the app's own content provider
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }
            // The camera saves the full image to this URI; onActivityResult then decodes and
            // uploads mFileTemp, not anything in the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        }
        catch (ActivityNotFoundException e)
        {
            // startActivityForResult throws this when no installed app handles
            // ACTION_IMAGE_CAPTURE.
            network.showToast("No camera app found");
        }
    }

    private void openGallery()
    {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed picks are ignored; super is still called afterwards for every
        // result.
        if (resultCode == RESULT_OK)
        {
            Log.e("requestCode", "" + requestCode);
            switch (requestCode)
            {
                case REQUEST_CODE_GALLERY:
                    try
                    {
                        // The picked content is copied into mFileTemp so gallery and camera
                        // uploads both read the same file.
                        InputStream inputStream = getContentResolver().openInputStream(data.getData());
                        FileOutputStream fileOutputStream = null;
                        try
                        {
                            fileOutputStream = new FileOutputStream(mFileTemp);
                            copyStream(inputStream, fileOutputStream);
                        }
                        finally
                        {
                            // Nested finally blocks close the output first and still close the
                            // input if closing the output throws.
                            try
                            {
                                if (fileOutputStream != null)
                                    fileOutputStream.close();
                            }
                            finally
                            {
                                if (inputStream != null)
                                    inputStream.close();
                            }
                        }
                        bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
                        progress_dialogue = new ProgressDialog(this);
                        progress_dialogue.setMessage("Please wait");
                        progress_dialogue.setCancelable(false);
                        progress_dialogue.show();
                        // The upload starts only after a successful copy; any exception in this
                        // block, including one from a null data intent, is logged and no upload
                        // starts.
                        new AddNewPhotoTask().execute();

                    }
                    catch (Exception e)
                    {
                        Log.e("error", "Error while creating temp file", e);
                    }
                    break;
                case REQUEST_CODE_TAKE_PICTURE:
                    // The camera wrote straight to the EXTRA_OUTPUT location, so no copy is needed
                    // before uploading.
                    bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
                    progress_dialogue = new ProgressDialog(this);
                    progress_dialogue.setMessage("Please wait");
                    progress_dialogue.setCancelable(false);
                    progress_dialogue.show();
                    new AddNewPhotoTask().execute();

                    break;
                case REQUEST_CODE_CROP_IMAGE:
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; for example, 2500 bytes take reads of
     * 1024, 1024 and 452. Neither stream is closed here.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException
    {
        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, bytesRead);
        }
    }


    /**
     * Uploads mFileTemp as a multipart form and reports the server's message; on success it
     * reloads the list from the server.
     */
    public class AddNewPhotoTask extends AsyncTask<String, Integer, NetworkUtil>
    {

        @Override
        protected NetworkUtil doInBackground(String... data)
        {
            String respons = "";
            File imageFile = new File(mFileTemp.getPath());

            // The form carries login_id set to the profile owner and the file under the field
            // image, labelled file.png with type image/png.
            RequestBody requestBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("login_id", user_id)
                    .addFormDataPart("image", "file.png", RequestBody.create(MediaType.parse("image/png"), imageFile))
                    .build();
            OkHTTPPost example = new OkHTTPPost(PhotoGridActivity.this, sharedpreferences.getString("user_id", null));

            try
            {
                // Posts to the upload path on app_baseurl, not to the app_baseurl_client endpoint
                // used by the JSON requests; a failure leaves respons empty.
                respons = example.run(getResources().getString(R.string.app_baseurl) + "/uploads", requestBody);
                Log.e("res", respons);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            NetworkUtil responseUtils = new NetworkUtil();
            try
            {

                // An empty or non-JSON response, or one lacking message or status, throws
                // JSONException; the catch then uses the raw response text as the message and sets
                // no status.
                JSONObject json = new JSONObject(respons.trim());

                responseUtils.setStatus_messege(json.getString("message"));
                if (json.getString("status").equalsIgnoreCase("true"))
                {
                    responseUtils.setStatus(true);
                }
                else
                    responseUtils.setStatus(false);

            }
            catch (JSONException e)
            {
                e.printStackTrace();
                responseUtils.setStatus_messege(respons);
            }


            return responseUtils;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
        }

        @Override
        protected void onPostExecute(NetworkUtil result)
        {
            // This is the dialog created in onActivityResult before the task started.
            if (progress_dialogue.isShowing())
                progress_dialogue.cancel();
            network.showSnackToast(gv_photosGrid, result.getStatus_messege());
            if (result.isStatus())
            {
                // On success the grid is refreshed from the server instead of adding the photo
                // locally.
                new GetPhotosListTask().execute();
            }
        }
    }

    /**
     * Fetches the profile's photos as a JSON array via get_userphoto and rebuilds photoGridList
     * and the grid from it.
     */
    private class GetPhotosListTask extends AsyncTask<String, Integer, JSONArray>
    {
        @Override
        protected JSONArray doInBackground(String... arg0)
        {
            JSONArray jsonObjRecv = null;
            try
            {
                jsonParams.put("login_id", user_id);
                jsonMain.put("parameters", jsonParams);
                jsonMain.put("function", "get_userphoto");
                jsonMain.put("token", "");
                OkHTTPPost example = new OkHTTPPost(PhotoGridActivity.this, sharedpreferences.getString("user_id", null)); // Ok HTTP library
                String json = example.post(getResources().getString(R.string.app_baseurl_client), jsonMain.toString());
                // The response must be a top-level JSON array; anything else, or a network
                // failure, yields null.
                jsonObjRecv = new JSONArray(json);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return jsonObjRecv;
        }

        @Override
        protected void onPostExecute(JSONArray result)
        {
            super.onPostExecute(result);
            if (progress_dialogue.isShowing())
                progress_dialogue.cancel();
            try
            {
                // A null result from a failed request leaves the grid unchanged and shows an
                // error. The list is cleared only for a non-empty array, so an empty response
                // keeps the old entries.
                if (result == null)
                {
                    network.showSnackToast(gv_photosGrid, "Unable to load photos");
                }
                else if (result.length() > 0)
                {
                    photoGridList.clear();
                    for (int i = 0; i < result.length(); i++)
                    {
                        // Each entry is parsed separately, so an entry lacking image_id or
                        // other_image is skipped while the rest still load.
                        try
                        {
                        JSONObject countryObject = result.getJSONObject(i);

                        Photo photo = new Photo();
                        photo.setImageID(countryObject.getString("image_id"));
                        photo.setOtherImage(countryObject.getString("other_image"));
                        photoGridList.add(photo);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // Rebuilds the adapter and click listener after every non-empty load.
                    loadPhotoGridList(photoGridList);
                }
                else
                {
                    // The owner keeps the empty screen so photos can be added; for a visitor the
                    // activity closes after the message.
                    if (user_id.equalsIgnoreCase(HomeFragmentActivity.login_id))
                    {
                        network.showSnackToast(gv_photosGrid, "You have not added any photos yet");
                    }
                    else
                    {
                        network.showSnackToast(gv_photosGrid, "No photos found");
                        finish();
                    }

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
