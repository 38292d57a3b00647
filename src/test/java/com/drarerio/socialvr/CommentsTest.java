/*
 * Runs the comments screen end to end. One user adds a photo and a comment on the stub server, the
 * app is signed in as a second user, and the test taps the comment area of the photo's feed row
 * and opens the started CommentsActivity. One test posts a comment and checks the list, the server
 * and the cleared input. The other checks that empty text and a logged-out state are refused on
 * the device.
 */
package com.drarerio.socialvr;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarerio.socialvr.activities.CommentsActivity;
import com.drarerio.socialvr.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** A photo's comments, opened from its feed row, and posting one. */
public class CommentsTest extends AccountsBase {

    /**
     * Filled by openComments; serverComments reads the photo owner's profile with these
     * credentials.
     */
    private String[] ana;
    private String photo;

    /** Ana's photo with one comment of hers; the app is signed in as Ben. Opens the comments from the feed row. */
    private CommentsActivity openComments() throws Exception {
        ana = signIn("g1", "Ana");
        photo = addPhoto(ana, "p0", "plain");
        get("/commentimage.php", "user_id", ana[0], "session_id", ana[1], "image_id", photo, "comment", "first!");
        loginApp("g2", "Ben");
        MainActivity activity = main();
        ListView list = feed(activity);
        // The server is fresh for every test, so the feed's first row is the photo just added.
        row(list.getAdapter(), 0, list).findViewById(R.id.commentLayout).performClick();
        Intent intent = started(activity, CommentsActivity.class);
        // The intent must carry the photo's server id under "photo_id".
        assertEquals(photo, intent.getStringExtra("photo_id"));
        return open(CommentsActivity.class, intent);
    }

    private int serverComments() throws Exception {
        String json = get("/user_profile.php", "user_id", ana[0], "session_id", ana[1], "user_profile_id", ana[0]);
        // Counts "comment_id" keys in the owner's profile: n keys split the JSON into n+1 pieces,
        // so one comment gives 1.
        return json.split("\"comment_id\"").length - 1;
    }

    @Test
    public void listsAndPostsComments() throws Exception {
        CommentsActivity comments = openComments();
        final ListView list = (ListView) comments.findViewById(R.id.commentsListView);
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) comments.findViewById(R.id.commentInput)).setText("nice view");
        comments.findViewById(R.id.sendBtn).performClick();
        // Posting goes over the network, so the test waits for the adapter to grow from 1 row to
        // 2.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        assertEquals("nice view", ((TextView) row(list.getAdapter(), 1, list).findViewById(R.id.comment_text)).getText().toString());
        assertEquals(2, serverComments());
        assertEquals("", ((EditText) comments.findViewById(R.id.commentInput)).getText().toString());
    }

    /** Empty text and a logged-out user are refused on the device, and nothing reaches the server. */
    @Test
    public void refusesEmptyAndLoggedOutComments() throws Exception {
        CommentsActivity comments = openComments();
        comments.findViewById(R.id.sendBtn).performClick();
        assertEquals(comments.getString(R.string.nothing_to_comment), ShadowToast.getTextOfLatestToast());
        // Only the flag is cleared and the session stays stored, so this refusal must come from
        // the flag.
        prefs().edit().putBoolean("loggedIn", false).commit();
        ((EditText) comments.findViewById(R.id.commentInput)).setText("hello");
        comments.findViewById(R.id.sendBtn).performClick();
        assertEquals(comments.getString(R.string.login_required), ShadowToast.getTextOfLatestToast());
        // The pause gives any request that did leave time to reach the server; a count of 1 means
        // only the first comment exists.
        Thread.sleep(300);
        assertEquals(1, serverComments());
    }
}
