/*
 * Binds a list of CommentsModel entries to rows that each show the commenter's avatar, name,
 * comment text and time. Rows are recycled through a ViewHolder kept in the view's tag. Every bind
 * rewrites all four views, so a reused row keeps nothing from its previous comment.
 */
package com.drarerio.socialvr.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarerio.socialvr.FrameUtils.MyBaseAdapter;
import com.drarerio.socialvr.R;
import com.drarerio.socialvr.model.CommentsModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CommentsAdapter extends MyBaseAdapter {

    Activity activity;
    LayoutInflater inflater;

    ArrayList<CommentsModel> commentsList;

    public CommentsAdapter(Activity activity, ArrayList<CommentsModel> commentsList) {
        super(activity);
        this.activity = activity;
        // The list is kept by reference, so edits to the caller's list show up the next time the
        // list view asks for rows.
        this.commentsList = commentsList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return commentsList.size();
    }

    @Override
    public Object getItem(int position) {
        return commentsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return commentsList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // Typefaces are set only when a row is first inflated. A recycled row already has them, so
        // they are not set again.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.row_comments, null);
            viewHolder = new ViewHolder();

            viewHolder.user_image = (ImageView) convertView.findViewById(R.id.user_image);

            viewHolder.user_name = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.user_name.setTypeface(getFonts());

            viewHolder.comment_text = (TextView) convertView.findViewById(R.id.comment_text);
            viewHolder.comment_text.setTypeface(getFonts());

            viewHolder.timeText = (TextView) convertView.findViewById(R.id.comment_time);
            viewHolder.timeText.setTypeface(getFonts());

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        setImage(viewHolder.user_image, position, R.drawable.comment_user_placeholder);

        viewHolder.user_name.setText(commentsList.get(position).getCommented_user_name());
        viewHolder.comment_text.setText(commentsList.get(position).getComment_text());
        viewHolder.timeText.setText(commentsList.get(position).getComment_timestamp());

        return convertView;
    }

    public void setImage(ImageView imageView, int position, int placeHolder) {
        // The avatar URI is parsed from the stored string, scaled to 50 by 50 and centre-cropped.
        // The placeholder shows until the image loads.
        Picasso.with(activity.getApplicationContext())
                .load(Uri.parse(commentsList.get(position).getCommented_user_image()))
                .placeholder(placeHolder)
                .resize(50, 50)
                .centerCrop()
                .into(imageView);
    }

    class ViewHolder {
        ImageView user_image;
        TextView user_name, comment_text, timeText;
    }

    @Override
    public void onTaskComplete(String result, String key) {

    }
}
