/*
 * Holds one photo entry with its uploader's details, like and comment counts, timestamps and an
 * optional list of comments. Eight overloaded constructors each fill a different subset of fields,
 * from just the photo id and URL up to every field. Any field a constructor skips stays null for
 * the Strings and the list, or 0 for the ints, until a setter assigns it. Every field has a plain
 * getter and setter, so the object is fully mutable after construction and no logic links one
 * field to another.
 */
package com.drarerio.socialvr.model;

import java.util.ArrayList;

public class My_Social_PhotosModel {
    /**
     * Counts such as totalLikes and totalComments are kept as Strings. Nothing here checks that
     * they hold numbers or that totalComments matches the size of commentsList, so a caller doing
     * arithmetic must parse them itself.
     */
    private String photo_id,
            photo_url,
            user_id,
            user_name,
            user_image_url,
            totalLikes,
            totalComments,
            currentTime,
            timeStamp,
            image_type;

    /**
     * These ints are stored as given with no range check. A constructor that does not take one
     * leaves it at 0, so a stored 0 cannot be told apart from a value that was never set.
     */
    private int likeByMe, isOwner,isAd_added;
    /**
     * Holds the very list object passed in, not a copy. Later changes the caller makes to that
     * list show up through getCommentsList, and changes made through the getter's result show up
     * for the caller.
     */
    private ArrayList<CommentsModel> commentsList;

    /**
     * Sets only the id and URL. Every other field, including commentsList, stays null and the ints
     * stay 0, so readers of such an instance must expect nulls.
     */
    public My_Social_PhotosModel(String photo_id, String photo_url) {
        this.photo_id = photo_id;
        this.photo_url = photo_url;
    }

    public My_Social_PhotosModel(String photo_id,
                                 String photo_url,
                                 String user_name,
                                 String user_image_url,
                                 String totalLikes,
                                 String timeStamp) {

        this.photo_id = photo_id;
        this.photo_url = photo_url;
        this.user_name = user_name;
        this.user_image_url = user_image_url;
        this.totalLikes = totalLikes;
        this.timeStamp = timeStamp;
    }

    /**
     * Same as the six-argument form plus currentTime. The two are told apart only by argument
     * count, since every parameter is a String.
     */
    public My_Social_PhotosModel(String photo_id,
                                 String photo_url,
                                 String user_name,
                                 String user_image_url,
                                 String totalLikes,
                                 String timeStamp,
                                 String currentTime) {

        this.photo_id = photo_id;
        this.photo_url = photo_url;
        this.user_name = user_name;
        this.user_image_url = user_image_url;
        this.totalLikes = totalLikes;
        this.timeStamp = timeStamp;
        this.currentTime = currentTime;
    }

    /**
     * First form that sets likeByMe and image_type. totalComments and commentsList stay null.
     */
    public My_Social_PhotosModel(String photo_id,
                                 String photo_url,
                                 String user_name,
                                 String user_image_url,
                                 String totalLikes,
                                 String timeStamp,
                                 String currentTime,
                                 int likeByMe,
                                 String image_type) {

        this.photo_id = photo_id;
        this.photo_url = photo_url;
        this.user_name = user_name;
        this.user_image_url = user_image_url;
        this.totalLikes = totalLikes;
        this.timeStamp = timeStamp;
        this.currentTime = currentTime;
        this.likeByMe = likeByMe;
        this.image_type = image_type;
    }

    /**
     * Sets the comments list and total but not image_type, which stays null; the next constructor
     * takes the same arguments plus image_type at the end.
     */
    public My_Social_PhotosModel(String photo_id,
                                 String photo_url,
                                 String user_name,
                                 String user_image_url,
                                 String totalLikes,
                                 String totalComments,
                                 ArrayList<CommentsModel> commentsList,
                                 String timeStamp,
                                 String currentTime,
                                 int likeByMe) {

        this.photo_id = photo_id;
        this.photo_url = photo_url;
        this.user_name = user_name;
        this.user_image_url = user_image_url;
        this.totalLikes = totalLikes;
        this.totalComments = totalComments;
        this.commentsList = commentsList;
        this.timeStamp = timeStamp;
        this.currentTime = currentTime;
        this.likeByMe = likeByMe;
    }

    public My_Social_PhotosModel(String photo_id,
                                 String photo_url,
                                 String user_name,
                                 String user_image_url,
                                 String totalLikes,
                                 String totalComments,
                                 ArrayList<CommentsModel> commentsList,
                                 String timeStamp,
                                 String currentTime,
                                 int likeByMe,
                                 String image_type) {

        this.photo_id = photo_id;
        this.photo_url = photo_url;
        this.user_name = user_name;
        this.user_image_url = user_image_url;
        this.totalLikes = totalLikes;
        this.totalComments = totalComments;
        this.commentsList = commentsList;
        this.timeStamp = timeStamp;
        this.currentTime = currentTime;
        this.likeByMe = likeByMe;
        this.image_type = image_type;
    }

    /**
     * Takes isOwner first and isAd_added last. user_id is not set here and stays null, so code
     * that needs the uploader's id must use the next constructor or call setUser_id.
     */
    public My_Social_PhotosModel(int isOwner,
                                 String photo_id,
                                 String photo_url,
                                 String user_name,
                                 String user_image_url,
                                 String totalLikes,
                                 String totalComments,
                                 ArrayList<CommentsModel> commentsList,
                                 String timeStamp,
                                 String currentTime,
                                 int likeByMe,
                                 String image_type,
                                 int isAd_added) {

        this.isOwner = isOwner;
        this.photo_id = photo_id;
        this.photo_url = photo_url;
        this.user_name = user_name;
        this.user_image_url = user_image_url;
        this.totalLikes = totalLikes;
        this.totalComments = totalComments;
        this.commentsList = commentsList;
        this.timeStamp = timeStamp;
        this.currentTime = currentTime;
        this.likeByMe = likeByMe;
        this.image_type = image_type;
        this.isAd_added = isAd_added;
    }

    /**
     * The only constructor that sets user_id, which sits between photo_url and user_name. Since
     * all three are Strings, passing them in the wrong order still compiles. This form has one
     * more argument than the previous one, so moving a call from one to the other shifts every
     * later position.
     */
    public My_Social_PhotosModel(int isOwner,
                                 String photo_id,
                                 String photo_url,
                                 String user_id,
                                 String user_name,
                                 String user_image_url,
                                 String totalLikes,
                                 String totalComments,
                                 ArrayList<CommentsModel> commentsList,
                                 String timeStamp,
                                 String currentTime,
                                 int likeByMe,
                                 String image_type,
                                 int isAd_added) {

        this.isOwner = isOwner;
        this.photo_id = photo_id;
        this.photo_url = photo_url;
        this.user_name = user_name;
        this.user_image_url = user_image_url;
        this.totalLikes = totalLikes;
        this.totalComments = totalComments;
        this.commentsList = commentsList;
        this.timeStamp = timeStamp;
        this.currentTime = currentTime;
        this.likeByMe = likeByMe;
        this.image_type = image_type;
        this.isAd_added = isAd_added;
        this.user_id = user_id;
    }

    public String getPhoto_id() {
        return photo_id;
    }

    public void setPhoto_id(String photo_id) {
        this.photo_id = photo_id;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_image_url() {
        return user_image_url;
    }

    public void setUser_image_url(String user_image_url) {
        this.user_image_url = user_image_url;
    }

    public String getTotalLikes() {
        return totalLikes;
    }

    public void setTotalLikes(String totalLikes) {
        this.totalLikes = totalLikes;
    }

    public String getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(String totalComments) {
        this.totalComments = totalComments;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public int getLikeByMe() {
        return likeByMe;
    }

    public void setLikeByMe(int likeByMe) {
        this.likeByMe = likeByMe;
    }

    /**
     * Returns the stored reference. It is null when the constructor used did not take a list, and
     * iterating it then throws NullPointerException.
     */
    public ArrayList<CommentsModel> getCommentsList() {
        return commentsList;
    }

    public void setCommentsList(ArrayList<CommentsModel> commentsList) {
        this.commentsList = commentsList;
    }

    public String getImage_type() {
        return image_type;
    }

    public void setImage_type(String image_type) {
        this.image_type = image_type;
    }

    /**
     * Returns whatever int was stored, or 0 when neither a constructor nor the setter assigned it.
     */
    public int getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(int isOwner) {
        this.isOwner = isOwner;
    }

    public int getIsAd_added() {
        return isAd_added;
    }

    public void setIsAd_added(int isAd_added) {
        this.isAd_added = isAd_added;
    }

    /**
     * Null unless the last constructor or setUser_id assigned it.
     */
    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
