/*
 * Lists bundled panorama images, lets the user mark favourites and share them, and opens a tapped
 * image in PanoWidgetActivity. When the copy flag is unset, an AsyncTask copies every asset whose
 * name contains "image_" into app-private storage and then lists it; otherwise the listing runs at
 * once. Either way, rows come from internal storage as HomeModel entries in a list that the
 * adapter shares. Favourite state lives in preferences keyed by file name. MainActivity calls
 * topRightBtn for a like animation and a rate-or-feedback dialog, and an image returned under
 * SELECT_IMAGE is scanned in the background for the text "GPano".
 */
package com.drarerio.socialvr.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarerio.socialvr.FrameUtils.MyBaseAdapter;
import com.drarerio.socialvr.FrameUtils.MyFragment;
import com.drarerio.socialvr.R;
import com.drarerio.socialvr.activities.MainActivity;
import com.drarerio.socialvr.model.HomeModel;
import com.fyber.Fyber;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.vr.sdk.widgets.common.PanoWidgetActivity;
import com.loadindicators.adrianlesniak.library.LoaderType;
import com.loadindicators.adrianlesniak.library.LoaderView;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import xyz.hanks.library.SmallBang;
import xyz.hanks.library.SmallBangListener;

/**
 * Implementing TopRightBtn lets MainActivity call topRightBtn when its toolbar button is pressed;
 * onResume registers this fragment as that target.
 */
public class Premium360Fragment extends MyFragment implements MainActivity.TopRightBtn{

    private View view;
    /**
     * The adapter holds this same list object, so rows appended by copyFiles_fromInternal and the
     * clear in onDestroy act on the adapter's data.
     */
    private ArrayList<HomeModel> imagesListUri;
    private ListView imagesListView;
    /**
     * Preference key that handleSignInResult sets to true after a successful sign-in.
     */
    public static final String GOOGLE_LOGGED_IN="loggedIn";
    private ArrayList<String> imagesList;
    private LoaderView loaderView;
    private ImagesAdapter adapter;
    /**
     * Preference key that onCreateView reads to choose between running the copy task and listing
     * internal files directly.
     */
    public static final String imagesCopied="imagesSizeReduced_new";
    private SmallBang smallBang;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_premium360, container, false);

        adView(view);

        loaderView=(LoaderView)view.findViewById(R.id.loaderView);
        // This SmallBang animates the top-right button; the adapter attaches its own for the like
        // icons.
        smallBang = SmallBang.attach2Window(getActivity());

        imagesList=new ArrayList<>();
        imagesListUri=new ArrayList<>();

        // In the copy path the list is still empty when the adapter is built below, and
        // onPostExecute fills it later; in the other path it is filled before the adapter exists.
        if(!getBoolean(imagesCopied)){
            //not saved
            CopyImages_toInternal copyImages_toInternal=new CopyImages_toInternal();
            copyImages_toInternal.execute("");
        }else{
            log("files saved");
            copyFiles_fromInternal();
        }
        // Names in string sort order (image_1, image_10 … image_19, image_2, image_20 …). A click
        // opens the file its row shows (imagesListUri), so a missing copy shifts no row.
        imagesList.add("image_1.jpg");imagesList.add("image_10.jpg");imagesList.add("image_11.jpg");imagesList.add("image_12.jpg");imagesList.add("image_13.jpg");imagesList.add("image_14.jpg");imagesList.add("image_15.jpg");imagesList.add("image_16.jpg");imagesList.add("image_17.jpg");imagesList.add("image_18.jpg");imagesList.add("image_19.jpg");imagesList.add("image_2.jpg");imagesList.add("image_20.jpg");imagesList.add("image_21.jpg");imagesList.add("image_22.jpg");imagesList.add("image_23.jpg");imagesList.add("image_3.jpg");imagesList.add("image_4.jpg");imagesList.add("image_5.jpg");imagesList.add("image_6.jpg");imagesList.add("image_7.jpg");imagesList.add("image_8.jpg");imagesList.add("image_9.jpg");

        adapter=new ImagesAdapter(getActivity(),imagesListUri);
        imagesListView=(ListView)view.findViewById(R.id.imagesList);
        imagesListView.setAdapter(adapter);

        imagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle=new Bundle();
                // The row's file URI string is passed as IMAGE_NAME, with FROM telling the viewer
                // that the request came from this list.
                bundle.putString(IMAGE_NAME,imagesListUri.get(position).getImage_name().toString());
                bundle.putString(FROM,"fromList");
                startMyActivity(PanoWidgetActivity.class,bundle);
            }
        });
        // Fyber is started with the app id and security token from resources each time the view is
        // created.
        Fyber.with(getActivity().getResources().getString(R.string.fyber_app_id),getActivity()).withSecurityToken(getActivity().getResources().getString(R.string.fyber_security_token)).start();

        return view;
    }

    @Override
    public void onResume() {
        // MainActivity keeps one top-right target and shared toolbar state, so every resume claims
        // them again for this screen.
        super.onResume();
        ((MainActivity)getActivity()).setActionBarTitle("Premium 360");
        ((MainActivity)getActivity()).showToolbar();
        ((MainActivity)getActivity()).showTopRightBtn(R.drawable.like_icon);
        ((MainActivity)getActivity()).topRightBtn=this;
        ((MainActivity)getActivity()).showFloatingBtn();

    }

    /**
     * Binds HomeModel rows to row_home_fragment views, showing each image with a like icon that
     * reflects stored favourite state and a share icon.
     */
    private class ImagesAdapter extends MyBaseAdapter{
        Activity activity;
        LayoutInflater inflater;
        /**
         * This is the fragment's imagesListUri, passed in by reference.
         */
        ArrayList<HomeModel> imagesList;
        SmallBang smallBang;

        public ImagesAdapter(Activity activity, ArrayList<HomeModel> imagesList){
            super(activity);
            this.activity=activity;
            this.imagesList=imagesList;
            inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Recycled rows keep their ViewHolder in the tag, and the click listeners below are
            // set again on every call so that they capture the current position.
            if(convertView==null){
                convertView=inflater.inflate(R.layout.row_home_fragment,null);
                holder=new ViewHolder();

                holder.image=(ImageView)convertView.findViewById(R.id.image);
                holder.like_icon=(ImageView)convertView.findViewById(R.id.like_icon);
                holder.share_icon=(ImageView)convertView.findViewById(R.id.share_icon);

                convertView.setTag(holder);
            }else {
                holder=(ViewHolder)convertView.getTag();
            }

            Log.e("imagePath",imagesList.get(position).getImage_name().toString());
            // The bare file name, for example "image_10.jpg" from a file URI, is the prefix of
            // every preference key for this row.
            final String imageName =  split_imagePath(imagesList.get(position).getImage_name().toString());

            // The liked icon depends only on the stored id matching position plus one, and ids are
            // assigned as position plus one. For example, the third row (position 2, id 3) shows
            // as liked once "image_x.jpg_imagePos" holds 3.
            if(getInt(imageName+"_imagePos")==position+1){
                //liked data already written
                holder.like_icon.setImageResource(R.drawable.liked_photo);
                notifyDataSetChanged();
            }else  if(getInt(imageName+"_imagePos")!=position+1){
                //liked data not written
                holder.like_icon.setImageResource(R.drawable.item_like);
            }

            // Placeholder colour follows the position: multiples of 3 get blue (0, 3, 12), other
            // multiples of 4 get green (4, 8), and everything else gets red, including 5 and 10.
            // Every image is resized to 600 by 300 and centre-cropped.
            if (position%3==0) {
                Picasso.with(activity.getApplicationContext()).load(imagesList.get(position).getImage_name().toString()).placeholder(R.drawable.image_bg_blue).resize(600,300).centerCrop().into(holder.image);
            }else if(position%4==0){
                Picasso.with(activity.getApplicationContext()).load(imagesList.get(position).getImage_name().toString()).placeholder(R.drawable.image_bg_green).resize(600,300).centerCrop().into(holder.image);
            }else if(position%5==0){
                Picasso.with(activity.getApplicationContext()).load(imagesList.get(position).getImage_name().toString()).placeholder(R.drawable.image_bg_red).resize(600,300).centerCrop().into(holder.image);
            }else{
                Picasso.with(activity.getApplicationContext()).load(imagesList.get(position).getImage_name().toString()).placeholder(R.drawable.image_bg_red).resize(600,300).centerCrop().into(holder.image);
            }
            // The first tap writes three preferences: "_fav" set to "mark", the row id under
            // "_imagePos", and the full URI under the bare name. The refresh waits for the
            // animation to end, and a second tap only shows a toast.
            holder.like_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String imageName =  split_imagePath(imagesList.get(position).getImage_name().toString());
                    log("imageName",imageName);
                    if(getString(imageName+"_fav").equalsIgnoreCase("mark")){
                        toast(R.string.already_marked);
                    }else{
                        writeString(imageName+"_fav","mark");
                        writeInt(imageName+"_imagePos",imagesList.get(position).getImage_id());
                        writeString(imageName,imagesList.get(position).getImage_name().toString());
                        smallBang.bang(holder.like_icon, new SmallBangListener() {
                            @Override
                            public void onAnimationStart() {

                            }

                            @Override
                            public void onAnimationEnd() {
                                toast(R.string.marked_favorite);
                                notifyDataSetChanged();
                            }
                        });

                    }
                }
            });

            // Shares plain text that embeds the bare file name in an app link and a store link,
            // and lets the user pick the target app through a chooser.
            holder.share_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String imageName =  split_imagePath(imagesList.get(position).getImage_name().toString());
                    log("imageName",imageName);
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "Hi How are you?\n\nI found this awesome 360 Photo:\nphotos360://photo360.photovr/photo_id="+imageName+"\nThis photo is part of this app:\nhttps://play.google.com/store/apps/details?id="+MainActivity.PACKAGE_NAME;
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share via"));
                }
            });
            return convertView;
        }

        @Override
        public void onTaskComplete(String result, String key) {

        }

        class ViewHolder{
            ImageView image,like_icon,share_icon;
        }

        /**
         * Returns the text after the last slash, or the whole string when it has none. Because
         * split drops trailing empty parts, "a/b/" gives "b".
         */
        public String split_imagePath(String split_imagePath){
            String image_name;
            String[] split_imageName = split_imagePath.split("/");
            image_name=split_imageName[split_imageName.length-1];
            log("imageName",image_name);

            return image_name;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing here keeps a new view from appending to old rows, since copyFiles_fromInternal
        // adds without clearing.
        imagesListUri.clear();
    }

    /**
     * Asks the user whether to sign in, and calls signIn only on the positive button.
     */
    private void signIn_dialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Upload Photo");
        builder.setMessage("Please sign in to upload photo.\nDo you want to Sign In?").setCancelable(true)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Sign In", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        signIn();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    private void signIn(){
    }

    /**
     * Builds a smart banner in code and adds it to the R.id.adView container, which becomes
     * visible only in onAdLoaded; a failed load only logs the error code.
     */
    public void adView(View view){
        AdView mAdView = new AdView(getActivity());
        String ad_Id=getString(R.string.banner_ad_unit_id);

        final LinearLayout linearLayout=(LinearLayout)view.findViewById(R.id.adView);
        // The unit id and size are set before loadAd, as AdView requires both before it loads a
        // request.
        linearLayout.addView(mAdView);
        mAdView.setAdUnitId(ad_Id);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                log("adLoaded","adLoaded");
                linearLayout.setVisibility(View.VISIBLE);

            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                log("adLoaded", "adLoaded_failed" + errorCode);
            }
        });
    }

    /**
     * MainActivity passes its button view, and the rate dialog appears only after the burst
     * animation ends.
     */
    @Override
    public void topRightBtn(View view) {
        smallBang.bang(view, new SmallBangListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                rateYesNo();
            }
        });
    }

    /**
     * On "No" it opens a feedback mail, and if starting that fails for any reason it opens a web
     * mail page instead; on "Yes" it calls rateApp.
     */
    private void rateYesNo(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Do you like this app?").setCancelable(true)
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        try
                        {
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            // An explicit class name means only that one mail app can take the
                            // intent, so when it is missing the failure lands in the catch below.
                            emailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
                            String aEmailList[] = { "feedback@mail.example" };
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "360° Photos - Feedback");
                            emailIntent.setType("message/rfc822");
                            startActivity(emailIntent);
                        }
                        catch(Exception e)
                        {
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.gmail.com"));
                            startActivity(intent);
                        }
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        rateApp();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Opens the store app through the market scheme and falls back to the web store page when no
     * activity handles that scheme. The flags open it as a separate task that is not kept in
     * history.
     */
    public void rateApp(){
        Uri uri = Uri.parse("market://details?id="+MainActivity.PACKAGE_NAME);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+MainActivity.PACKAGE_NAME)));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SELECT_IMAGE is 0 and RC_SIGN_IN is 1001, and any other request code is ignored.
        if (requestCode == SELECT_IMAGE) {
            if (resultCode == getActivity().RESULT_OK && null != data) {
                Uri selectedImage = data.getData();
                // The returned URI is resolved through the content resolver to read its DATA
                // column, which holds a file system path.
                Cursor cursor = getActivity().getContentResolver().query(selectedImage,null, null, null, null);
                if(cursor!=null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // A provider without a file path column gives no file to scan.
                    String filePath = columnIndex == -1 ? null : cursor.getString(columnIndex);
                    cursor.close();
                    if(filePath!=null) {
                        Log.e("path" , filePath);
                        IsImage360 isImage360=new IsImage360();
                        isImage360.execute(filePath);
                    }
                }
            }

        }else if(requestCode==RC_SIGN_IN){
            GoogleSignInResult result=Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    public static final int SELECT_IMAGE=0;

    /**
     * A failed sign-in only logs, so GOOGLE_LOGGED_IN keeps whatever value it had before.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        log("googleSignIn_result","handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            writeBoolean(GOOGLE_LOGGED_IN,true);
            GoogleSignInAccount acct = result.getSignInAccount();
            log("google_name",acct.getDisplayName());
            log("google_email",acct.getEmail());
        } else {
            log("googleSignIn_result","not sign in");
        }
    }

    /**
     * Appends one row for each internal file whose path contains "image_". File sorting compares
     * path strings, so image_1, image_10 and image_2 become ids 1, 2 and 3.
     */
    public void copyFiles_fromInternal(){

        File internalFile = getActivity().getFilesDir();
        File []filesList=internalFile.listFiles();
        // Rows in name order.
        Arrays.sort(filesList);

        if(filesList.length!=0){

            for(int i=0;i<filesList.length;i++){

                // The test is made on the full path string, not just the file name.
                if(filesList[i].toString().contains("image_")){
                    log("fileName", filesList[i].toString());
                    // The id is the row's position plus one; skipped files are not counted.
                    imagesListUri.add(new HomeModel(imagesListUri.size()+1,Uri.fromFile(filesList[i])));
                }
            }
        }
        // This hides the loader that the copy task showed; in the direct path the loader was never
        // shown by this code.
        if(loaderView.getVisibility()==View.VISIBLE){
            loaderView.setVisibility(View.GONE);
        }
    }

    public static final String IMAGE_NAME="imageName";
    public static final String FROM="from";

    /**
     * Both buttons only dismiss the dialog.
     */
    private void uploadPhoto_dialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Photo seems to be 2D.\nDo you still want to upload photo?").setCancelable(true)
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static final int RC_SIGN_IN=1001;

    @Override
    public void onTaskComplete(String result, String key) {

    }

    /**
     * Copies matching assets into app-private files on a background thread and then lists them on
     * the UI thread.
     */
    class CopyImages_toInternal extends AsyncTask<String,Integer,String> {
        // Taken when the task is made, so the copy goes on if the user leaves the screen.
        Context context=getActivity().getApplicationContext();

        /**
         * Runs on the UI thread before doInBackground, so the loader is visible for the whole
         * copy.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loaderView.setLoader(LoaderType.BLUE_MINI_BALLS);
            loaderView.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            AssetManager assetManager;
            boolean copiedAll=true;
            try {
                // list("") returns the bare names of the entries at the asset root, which are also
                // the names used for the internal files.
                String[] assets = context.getAssets().list("");
                if (assets != null) {
                    assetManager = context.getAssets();

                    for (String fileName : assets) {

                        if(fileName.contains("image_")) {
                            log("asset",fileName);
                            try {
                                InputStream in = assetManager.open(fileName);
                                // MODE_PRIVATE replaces any existing file of the same name, so a
                                // rerun after a partial failure overwrites the earlier copies.
                                OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                                // Only the count returned by read is written, so the last, partly
                                // filled buffer adds no stale bytes; -1 marks the end of the
                                // stream.
                                byte[] buffer = new byte[1024];
                                int read;
                                while ((read = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, read);
                                }
                                out.flush();
                                out.close();
                                in.close();

                            } catch (final IOException e) {
                                // A failed file is logged and skipped, and the loop goes on with
                                // the rest; the copy runs again on the next launch.
                                Log.e("tag", "Failed to copy asset file: " + fileName, e);
                                copiedAll=false;
                            }
                        }
                    }
                    // The flag is set only once every file has copied.
                    writeBoolean(imagesCopied, copiedAll);
                }
            } catch (IOException e) {
                // If listing the assets fails, the flag is not written at all, so the copy is
                // tried again on the next view creation.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // onPostExecute runs on the UI thread, so the list and loader can be changed here, while
            // the fragment is still attached.
            if(getActivity()==null) return;
            copyFiles_fromInternal();
        }
    }


    /**
     * Reads a chosen file as text and reports whether it contains "GPano", with a progress dialog
     * shown during the scan.
     */
    class IsImage360 extends AsyncTask<String,String,String>{
        ProgressDialog pDialog;
        String gURL;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait... Analyzing image...");
            pDialog.setCancelable(true);
            pDialog.setCanceledOnTouchOutside(false);
            // A failure to show the dialog is swallowed so that the scan still runs.
            try {
                pDialog.show();
            }catch (Exception ex){

            }
        }

        @Override
        protected String doInBackground(String... f_url) {
            // "1" means GPano was found. "0" covers not found and an empty file; "-1" a read error.
            String result="0";
            StringBuilder text = new StringBuilder();
            File file = new File(f_url[0]);
            BufferedReader br;
            try {
                // FileReader decodes the bytes as text and readLine splits them at newline bytes,
                // so the ASCII marker is found wherever it sits, even in a binary image.
                br = new BufferedReader(new FileReader(file));
                String line;
                // The loop stops at the first match; otherwise it reads the whole file.
                while ((line = br.readLine()) != null) {
                    if(line.contains("GPano")){
                        result="1";
                        break;
                    }else{
                        result="0";
                    }
                }
                br.close();
            }
            catch (IOException e) {
                // A missing or unreadable file, including a FileNotFoundException from the reader,
                // gives "-1".
                result="-1";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is cancelable, so it may already be gone by the time the scan finishes.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // Only "0" asks the user. Found panoramas are just logged; a read error is told.
            if(result.equals("1")){
                log("RESULT","GPANO exists");
            }else if(result.equals("0")){
                log("RESULT","GPANO doesn't exists");
                uploadPhoto_dialog();
            }else{
                toast(R.string.some_problem_occurred);
            }
        }
    }
}
