/*
 * Shows one phone photo passed in through the intent extras, together with the signed-in user's
 * name and avatar, and lets the user post it. Posting starts IsImage360, which reads the file in
 * the background looking for the "GPano" marker: a hit uploads the photo as spherical at once, and
 * a miss asks whether to upload it as plain. The upload runs in two steps: UploadService sends the
 * file and returns an ImageResponse whose link goes to UiCallback, and UiCallback then calls
 * uploadImage_webService, which registers that link with the app's server along with the stored
 * user and session values. The fields image_type and uploadImage_dialog carry the chosen type and
 * the progress dialog across these asynchronous steps, so the type must be set before uploadImage
 * is called. A nested list adapter, fed by a media-store query method, builds rows of local images
 * that start the same check-and-upload path.
 */
package com.drarerio.socialvr.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarerio.socialvr.FrameUtils.MyActivity;
import com.drarerio.socialvr.FrameUtils.MyBaseAdapter;
import com.drarerio.socialvr.FrameUtils.StringUtils;
import com.drarerio.socialvr.R;
import com.drarerio.socialvr.gitApi;
import com.drarerio.socialvr.model.PhoneMediaModel;
import com.drarerio.socialvr.retrofitModelClass.UploadImage_RetroModel;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.imgurapiexample.imgurmodel.ImageResponse;
import com.imgurapiexample.imgurmodel.Upload;
import com.imgurapiexample.services.UploadService;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import xyz.hanks.library.SmallBang;

/**
 * The one-argument getString, writeString, writeBoolean, log, toast, toastSnack and getFonts calls
 * are inherited from MyActivity rather than from Activity.
 */
public class PhoneImagesActivity extends MyActivity {


    private Toolbar toolbar;
    private TextView title;
    private ImageView leftBtn,rightBtn;
    private CircleImageView userImage;
    private TextView userName;
    private ImageView localImage;
    private Bundle bundle;
    /**
     * Chooses the placeholder background shown while the photo loads, based on which divisor the
     * position matches first.
     */
    private int photoPosition;
    /**
     * Starts as "" so the post button can test it with equalsIgnoreCase when no extras arrive; an
     * empty path makes the button do nothing.
     */
    private String localPhoto_path="";

    private ArrayList<PhoneMediaModel> phoneMediaList;
    private PhoneImagesAdapter phoneMediaAdapter;
    private ListView phoneMedia_listView;

    private Cursor cursor;
    private int columnIndex;
    public final String IMAGE_UPLOAD_URL = StringUtils.BASE_URL + "/upload.php?";
    /**
     * image_type holds "plain" or "spherical"; each path sets it right before uploadImage, and
     * UiCallback reads it later when the hosted link arrives.
     */
    private String imagePath_toUpload,image_type;
    /**
     * Replaced on every uploadImage call and dismissed from whichever callback finishes the
     * upload, so only the latest dialog is reachable.
     */
    private ProgressDialog uploadImage_dialog;
    public static final String IMAGE_UPLOAD_KEY = "fileToUpload";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because adView, setToolbar and the findViewById calls
        // below all look up views in it.
        setContentView(R.layout.activity_phoneimages);

        adView();
        setToolbar();

        userImage= (CircleImageView) findViewById(R.id.userImage);
        userName= (TextView) findViewById(R.id.userName);
        userName.setTypeface(getFonts());
        // Must run after userImage and userName are assigned, since it loads into and writes to
        // them.
        getUserDetails();

        localImage= (ImageView) findViewById(R.id.localImage);

        bundle=getIntent().getExtras();
        if(bundle!=null){
            localPhoto_path=bundle.getString("localPhoto_path");
            photoPosition=bundle.getInt("photoPosition");
            // The checks run in order, so the first match wins: position 6 or 12 gives blue, 8
            // gives green, 10 gives red, and 7 falls through to red as well; position 0 gives
            // blue.
            if(photoPosition%3==0){
                setImage(localImage,localPhoto_path,R.drawable.image_bg_blue);
            }else
            if(photoPosition%4==0){
                setImage(localImage,localPhoto_path,R.drawable.image_bg_green);
            }else
            if(photoPosition%5==0){
                setImage(localImage,localPhoto_path,R.drawable.image_bg_red);
            }else{
                setImage(localImage,localPhoto_path,R.drawable.image_bg_red);
            }

        }

    }


    /**
     * Sets up the toolbar title and its two buttons: the left one closes the screen, and the right
     * one starts the 360 check for the current photo.
     */
    public void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) toolbar.findViewById(R.id.textTitle);
        title.setText("Post to Social VR");
        title.setTypeface(getFonts());

        leftBtn = (ImageView)toolbar.findViewById(R.id.leftBtn);
        leftBtn.setImageResource(R.drawable.back_icon);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        rightBtn = (ImageView)toolbar.findViewById(R.id.rightBtn);
        rightBtn.setImageResource(R.drawable.post_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs only when a path arrived in the extras; it does not test for a
                // network connection, unlike the list rows' upload button.
                if(!localPhoto_path.equalsIgnoreCase("")){
                    IsImage360 isImage360 = new IsImage360();
                    isImage360.execute(localPhoto_path);
                }

            }
        });
    }

    /**
     * An empty stored image makes Picasso load the placeholder drawable itself, so the avatar
     * never stays blank.
     */
    public void getUserDetails(){
        String userPhoto=getString("userImage");
        String user_name=getString("userName");
        if(userPhoto.equalsIgnoreCase("")){
            Picasso.with(getApplicationContext())
                    .load(R.drawable.drawer_place_holder)
                    .placeholder(R.drawable.drawer_place_holder)
                    .error(R.drawable.drawer_place_holder)
                    .into(userImage);
        }else{
            Picasso.with(getApplicationContext())
                    .load(userPhoto)
                    .placeholder(R.drawable.drawer_place_holder)
                    .error(R.drawable.drawer_place_holder)
                    .into(userImage);
        }
        userName.setText(user_name);
    }

    /**
     * Loads the local file scaled to 348x200 and shows the given placeholder until decoding
     * finishes.
     */
    public void setImage(ImageView imageView,String photoLocal_path,int placeHolderId){
        Picasso.with(getApplicationContext())
                .load(new File(photoLocal_path))
                .placeholder(placeHolderId)
                .resize(348,200)
                .into(imageView);
    }

    /**
     * Queries only the DATA column, which holds each image's file path, with no selection or sort
     * order. Each path becomes a PhoneMediaModel with an empty first argument, and the adapter is
     * notified after each row.
     */
    public void getLocal_photos() {
                title.setText("Select Photos");
                String[] projection = {MediaStore.Images.Media.DATA};

                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);


                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            log("imagePath", cursor.getString(columnIndex));
                            phoneMediaList.add(new PhoneMediaModel("", cursor.getString(columnIndex)));
                            phoneMediaAdapter.notifyDataSetChanged();
                        } while (cursor.moveToNext());
                    }

                    // Reversal happens after the loop, so the list ends up in the opposite order
                    // to the one the query returned.
                    Collections.reverse(phoneMediaList);
                    cursor.close();
                }
    }
    /**
     * Builds a smart banner in code and adds it to the adView container. The container is made
     * visible only once an ad loads; a failure is only logged with its error code.
     */
    public void adView(){
        AdView mAdView = new AdView(PhoneImagesActivity.this);
        String ad_Id=getString(R.string.banner_ad_unit_id);

        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.adView);
        // The view is attached before the ad unit and size are set; the request is sent only after
        // both are set.
        linearLayout.addView(mAdView);

        mAdView.setAdUnitId(ad_Id);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                log("adLoaded", "adLoaded");
                linearLayout.setVisibility(LinearLayout.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                log("adLoaded", "adLoaded_failed" + errorCode);
            }
        });
    }

    /**
     * Shown when no "GPano" marker was found: "No" just closes the dialog, and "Yes" marks the
     * photo plain and starts the upload.
     */
    private void uploadPhoto_dialog(final String imagePath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PhoneImagesActivity.this);
        String message = "Photo seems to be 2D.\nDo you still want to upload photo?";
        builder.setMessage(message)
                .setCancelable(true)
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                        image_type="plain";
                        uploadImage(imagePath);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Lets the user pick the type explicitly; both buttons set image_type before uploadImage, so
     * UiCallback sends the matching type.
     */
    private void photoPlain_spherical(final String imagePath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PhoneImagesActivity.this);
        String message = "Please select photo type to upload";
        builder.setMessage(message)
                .setCancelable(true)
                .setNegativeButton("Plain", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        image_type="plain";
                        uploadImage(imagePath);
                    }
                })
                .setPositiveButton("Spherical", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                        image_type="spherical";
                        uploadImage(imagePath);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Second upload step: it builds a fresh RestAdapter on each call and sends the stored userId,
     * sessionId, userName and userImage along with the hosted link and the type.
     */
    public void uploadImage_webService(String image_url, String imageType) {
        RestAdapter restAdapter = new RestAdapter
                .Builder()
                .setEndpoint(StringUtils.NEW_BASE_URL)
                .build();
        final gitApi git = restAdapter.create(gitApi.class);

        git.upload_image(getString("userId"),getString("sessionId"),getString("userName"),getString("userImage"), image_url,imageType, new retrofit.Callback<UploadImage_RetroModel>() {

            @Override
            public void success(UploadImage_RetroModel model, retrofit.client.Response response) {
                uploadImage_dialog.dismiss();
                // Outcomes: status "true" shows success; "false" with sessionStatus "false" logs
                // the user out; any other "false" shows a failure toast; any other status shows
                // the server's own message. Every outcome first dismisses the progress dialog.
                if (model.getStatus().equalsIgnoreCase("true")) {
                    log("url", response.getUrl());
                    toastSnack(R.string.image_uploaded);
                } else if (model.getStatus().equalsIgnoreCase("false")) {
                    if (model.getSessionStatus().equalsIgnoreCase("false")) {
                        log("url", response.getUrl());
                        // session expired: clear the stored login and return to the start screen
                        writeString("userId", "");
                        writeString("sessionId", "");
                        writeString("userName", "");
                        writeString("userEmail", "");
                        writeString("userImage", "");
                        writeString("googleID", "");
                        writeBoolean("loggedIn", false);
                        // NEW_TASK combined with CLEAR_TASK drops the existing activity stack, so
                        // Back cannot return to this screen after logout.
                        startMyActivity(MainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            toast(R.string.please_login);
                    } else {
                        toast(R.string.image_uploading_failed);
                    }
                } else {
                    log("url", response.getUrl());
                    toast(model.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network or server errors dismiss the dialog here, because the success branch
                // never runs.
                log("url", error.getUrl());
                toast(R.string.connection_error);
                uploadImage_dialog.dismiss();
            }
        });

    }

    /**
     * First upload step. Any exception from show is printed and the upload still proceeds.
     */
    private void uploadImage(final String imagePath) {
        uploadImage_dialog = new ProgressDialog(PhoneImagesActivity.this);
        uploadImage_dialog.setMessage("Please wait for few seconds...");
        uploadImage_dialog.setCanceledOnTouchOutside(false);
        try {
            uploadImage_dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Upload upload = new Upload();
        upload.image = new File(imagePath);
        // The file goes to UploadService, and the result comes back through UiCallback, which
        // chains to uploadImage_webService.
        new UploadService(getApplicationContext()).Execute(upload, new UiCallback());
    }
    /**
     * Background check that decides between an immediate spherical upload and the plain-photo
     * prompt; one new instance is created per tap, because an AsyncTask runs only once.
     */
    class IsImage360 extends AsyncTask<String, String, String> {
        ProgressDialog pDialog;
        String gURL;
        // This task's own photo, so that another task cannot change what this one uploads.
        String imagePath_toUpload;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the analyzing dialog is visible for
            // the whole file scan.
            pDialog = new ProgressDialog(PhoneImagesActivity.this);
            pDialog.setMessage("Please wait... Analyzing image...");
            pDialog.setCancelable(true);
            pDialog.setCanceledOnTouchOutside(false);
            try {
                pDialog.show();
            } catch (Exception e) {
            }
        }

        // Scans the file for the "GPano" (photo sphere) marker: "1" if found, otherwise "0"
        @Override
        protected String doInBackground(String... urls) {
            // Stored in the task's field so onPostExecute can hand the same path to the upload
            // step.
            imagePath_toUpload = urls[0];
            String result = "0";
            String nextline;
            StringBuilder temp = new StringBuilder();

            File file = new File(urls[0]);
            try {
                // FileReader decodes the image bytes as text in the platform charset and readLine
                // splits them at line-break bytes, so the marker is found only if its bytes sit
                // within one such line. Example: a missing file throws FileNotFoundException, an
                // IOException, so the result stays "0" and the plain-photo prompt appears.
                BufferedReader br = new BufferedReader(new FileReader(file));
                while ((nextline = br.readLine()) != null) {
                    if (nextline.contains("GPano")) {
                        result = "1";
                        break;
                    } else {
                        result = "0";
                    }
                }
                br.close();
            } catch (IOException e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog may already be gone, because the user can dismiss it with Back while the
            // scan runs.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // "1" goes straight to upload as spherical with no prompt; "0" hands the same path to
            // the confirmation dialog, which sets "plain" only if the user agrees.
            if (result.equals("1")) {
                log("RESULT", "GPANO exists");
                image_type="spherical";
                uploadImage(imagePath_toUpload);
            } else if (result.equals("0")) {
                log("RESULT", "GPANO doesn't exists");
                uploadPhoto_dialog(imagePath_toUpload);
            }
        }

    }

    /**
     * Handles results tagged "fileupload" from MyActivity's task mechanism; other method names are
     * ignored. "true" is matched case-sensitively and "false" case-insensitively, so a status of
     * "TRUE" falls through to showing the message field. Unparseable JSON shows the
     * connection-error toast.
     */
    @Override
    public void onTaskComplete(String result, String methodName) {
        if (methodName.equals("fileupload")) {
            log(result);
            try {
                JSONObject jObj = new JSONObject(result);
                if (jObj.getString("status").equals("true")) {
                    toast(R.string.image_uploaded);
                } else if (jObj.getString("status").equalsIgnoreCase("false")) {
                    toast(R.string.image_uploading_failed);
                } else {
                    toast(jObj.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                toast(R.string.connection_error);
            }
        }
    }

    /**
     * Receives UploadService's result: success forwards the hosted link with the current
     * image_type and leaves the progress dialog up for the second step to dismiss.
     */
    private class UiCallback implements retrofit.Callback<ImageResponse> {

        @Override
        public void success(ImageResponse imageResponse, retrofit.client.Response response) {
            String link = imageResponse.data.link;

            uploadImage_webService(link, image_type);
            log("link",link);
        }

        @Override
        public void failure(RetrofitError error) {
            // The dialog is dismissed only when an error object is actually passed in.
            if (error != null) {
                toastSnack(R.string.no_network);
                uploadImage_dialog.dismiss();
            }
        }
    }



    /**
     * List adapter over PhoneMediaModel entries whose media name is a local file path; each row
     * shows the file's name, its size and a thumbnail, plus an upload button.
     */
    private class PhoneImagesAdapter extends MyBaseAdapter {

        Activity activity;
        ArrayList<PhoneMediaModel> imagesList;
        LayoutInflater inflater;
        SmallBang smallBang;

        public PhoneImagesAdapter(Activity activity, ArrayList<PhoneMediaModel> imagesList) {
            super(activity);
            this.activity = activity;
            this.imagesList = imagesList;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // SmallBang attaches to the activity's window once per adapter.
            smallBang = SmallBang.attach2Window(activity);
        }

        @Override
        public int getCount() {
            return imagesList.size();
        }

        @Override
        public Object getItem(int position) {
            return imagesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return imagesList.size();
        }

        /**
         * Standard view-holder reuse: inflation and view lookups happen only for new rows, and
         * recycled rows reuse the holder stored in the tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_phoneimages_activity, null);
                viewHolder = new ViewHolder();

                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.imageName = (TextView) convertView.findViewById(R.id.imageName);
                viewHolder.imageName.setTypeface(getFonts());
                viewHolder.imageSize=(TextView) convertView.findViewById(R.id.imageSize);
                viewHolder.imageSize.setTypeface(getFonts());
                viewHolder.uploadImage = (Button) convertView.findViewById(R.id.uploadImage);


                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Log.e("imagePath", imagesList.get(position).getMedia_name());
            log("imageName", "" + new File(imagesList.get(position).getMedia_name()));
            // Integer division truncates. Example: 1,572,864 bytes gives 1536 KB and 1 MB, shown
            // as "1MB"; 500,000 bytes gives 488 KB, shown as "488KB"; a missing file has length 0
            // and shows "0KB".
            long sizeIn_KB = (new File(imagesList.get(position).getMedia_name()).length() / 1024);
            long sizeIn_MB = (sizeIn_KB / 1024);
            log("imageSize_KB", sizeIn_KB + "KB");
            log("imageSize_MB", sizeIn_MB + "MB");

            // The text after the last "/" is the file name; a path with no "/" is shown whole.
            String[] mediaName_split = imagesList.get(position).getMedia_name().split("/");
            String mediaName = mediaName_split[mediaName_split.length - 1];
            viewHolder.imageName.setText(mediaName);

            if(sizeIn_KB<1024) {
                viewHolder.imageSize.setText(sizeIn_KB + "KB");
            }else{
                viewHolder.imageSize.setText(sizeIn_MB + "MB");
            }

            // Glide decodes the file at 400x600 and center-crops it into the row's image view.
            Glide.with(getApplicationContext())
                    .load(new File(imagesList.get(position).getMedia_name()))
                    .override(400, 600)
                    .centerCrop()
                    .into(viewHolder.image);

            // The listener is set again on each bind, so a recycled row uploads the file at its
            // current position, not the one it was first created for.
            viewHolder.uploadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a connection the scan never starts and only a no-network toast is
                    // shown.
                    if (isNetworkConnectionAvailable()) {
                        IsImage360 image360 = new IsImage360();
                        image360.execute(imagesList.get(position).getMedia_name());

                    } else {
                        toast(R.string.no_network);
                    }
                }
            });
            return convertView;
        }

        /**
         * The adapter ignores task results; uploads started from rows report through the
         * activity's callbacks instead.
         */
        @Override
        public void onTaskComplete(String str,String methodName) {
        }


        /**
         * Caches a row's four child views so getView skips repeated findViewById calls on recycled
         * rows.
         */
        class ViewHolder {
            ImageView image;
            TextView imageName,imageSize;
            Button uploadImage;
        }
    }


}
