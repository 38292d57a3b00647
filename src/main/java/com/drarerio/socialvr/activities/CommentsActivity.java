/*
 * Shows the comments of one photo and lets a logged-in user post another. The launching intent
 * supplies the photo id and the comment list, which the adapter displays. The send button checks
 * login, empty input and a missing photo id before calling comment_webService, which shows a
 * progress dialog and sends the comment through gitApi.commentimage. On a "true" reply the comment
 * is appended to the same list the adapter holds, so the new row appears without fetching the
 * comments again.
 */
package com.drarerio.socialvr.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarerio.socialvr.FrameUtils.MyActivity;
import com.drarerio.socialvr.FrameUtils.StringUtils;
import com.drarerio.socialvr.R;
import com.drarerio.socialvr.adapter.CommentsAdapter;
import com.drarerio.socialvr.gitApi;
import com.drarerio.socialvr.model.CommentsModel;
import com.drarerio.socialvr.retrofitModelClass.Comments_RetroModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentsActivity extends MyActivity {

    private Toolbar toolbar;
    private TextView title;
    private ImageView leftBtn, sendBtn, backBtn;

    private ListView commentsListView;
    private EditText commentInput;
    private Bundle bundle;
    private ArrayList<CommentsModel> commentsList;
    private CommentsAdapter commentsAdapter;
    private ProgressDialog comment_dialog;

    /**
     * Starts empty so that, without intent extras, the send handler sees no photo id and refuses
     * to post.
     */
    private String photo_id = "";

    @Override
    public void onTaskComplete(String result, String key) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        commentsList = new ArrayList<>();
        commentsListView = (ListView) findViewById(R.id.commentsListView);
        commentInput = (EditText) findViewById(R.id.commentInput);
        sendBtn = (ImageView) findViewById(R.id.sendBtn);
        backBtn = (ImageView) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without extras the list view gets no adapter and photo_id stays empty.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            photo_id = bundle.getString("photo_id");
            log("photo_id", photo_id);
            // The adapter wraps this very list object, which is why adding to commentsList and
            // calling notifyDataSetChanged later shows the new comment.
            commentsList = (ArrayList<CommentsModel>) bundle.getSerializable("commentList");
            commentsAdapter = new CommentsAdapter(CommentsActivity.this, commentsList);
            commentsListView.setAdapter(commentsAdapter);
        }

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: login, then empty text, then missing photo id; the request
                // is sent only when all three pass.
                if (getBoolean("loggedIn")){
                    if (TextUtils.isEmpty(commentInput.getText().toString())) {
                        toast(R.string.nothing_to_comment);
                    } else if (photo_id.equalsIgnoreCase("")) {
                        toast(R.string.some_problem_occurred);
                    } else {
                        // The send time is taken on the device, in local time and 24-hour
                        // year-month-day hour:minute:second form, and passed to comment_webService
                        // for the local row only.
                        Calendar c = Calendar.getInstance();
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String formattedDate = df.format(c.getTime());
                        comment_webService(formattedDate);
                    }
                }else {
                    toast(R.string.login_required);
                }
            }

        });
    }

    /**
     * The date argument is not sent to the server; the request carries the stored user and session
     * ids, photo_id and the current input text.
     */
    public void comment_webService(final String date) {

        comment_dialog = new ProgressDialog(this);
        comment_dialog.setMessage("Please wait for few seconds...");
        comment_dialog.setCanceledOnTouchOutside(false);
        // If showing the dialog throws, the stack trace is printed and the request is still sent.
        try {
            comment_dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new RestAdapter and API proxy are built on every send; the reply arrives later in one
        // of the two callbacks.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(StringUtils.NEW_BASE_URL).build();
        gitApi git = restAdapter.create(gitApi.class);

        git.commentimage(getString("userId"), getString("sessionId"), photo_id, commentInput.getText().toString(), new Callback<Comments_RetroModel>() {

            @Override
            public void success(Comments_RetroModel comments_retroModel, Response response) {
                // Any reply, good or bad, first closes the dialog.
                comment_dialog.dismiss();
                // The status string is compared case-insensitively: "true" appends the comment,
                // "false" shows a generic error, and any other value shows the server's own
                // message.
                if (comments_retroModel.getStatus().equalsIgnoreCase("true")) {
                    log("url", response.getUrl());
                    toastSnack(R.string.commented_successfully);
                    // The row is built from the stored user values, the typed text and the send
                    // date, so the input must still hold the text here.
                    commentsList.add(new CommentsModel(getString("userId"), getString("userName"), getString("userImage"), "", commentInput.getText().toString(), date));
                    commentsAdapter.notifyDataSetChanged();
                    // Cleared only after the row above has read the text; clearing first would add
                    // an empty comment.
                    commentInput.setText("");
                    commentInput.setHint("Comment Here...");
                } else if (comments_retroModel.getStatus().equalsIgnoreCase("false")) {
                    log("url", response.getUrl());
                    toast(R.string.some_problem_occurred);
                } else {
                    log("url", response.getUrl());
                    toast(comments_retroModel.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network or parsing failures log the request URL, show a connection error and
                // close the dialog.
                log("url", error.getUrl());
                toast(R.string.connection_error);
                comment_dialog.dismiss();
            }
        });
    }
    /**
     * Sets the toolbar title with the app font and makes its left button close the screen, as
     * backBtn does.
     */
    public void setToolbar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) toolbar.findViewById(R.id.textTitle);
        title.setTypeface(getFonts());
        title.setText("Comments");
        leftBtn = (ImageView) toolbar.findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setImageResource(R.drawable.back_icon);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
