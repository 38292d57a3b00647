/*
 * Declares the Retrofit calls the app makes to its PHP backend, relative to the endpoint the
 * RestAdapter is built with; CommentsActivity uses StringUtils.NEW_BASE_URL. Each method returns
 * void and runs asynchronously, handing the parsed reply to its last Callback parameter as success
 * with the typed model or failure with a RetrofitError. All calls except signin and
 * getsocialvideos identify the caller with user_id and session_id. signin sends identity and
 * device fields instead, and getsocialvideos sends google_id and user_id without a session.
 */
package com.drarerio.socialvr;

import com.drarerio.socialvr.retrofitModelClass.Comments_RetroModel;
import com.drarerio.socialvr.retrofitModelClass.GetVideosList_RetroModel;
import com.drarerio.socialvr.retrofitModelClass.Logout_RetroModel;
import com.drarerio.socialvr.retrofitModelClass.MyPhotos_RetroModel;
import com.drarerio.socialvr.retrofitModelClass.PhotoDelete_RetroModel;
import com.drarerio.socialvr.retrofitModelClass.PhotoLike_RetroModel;
import com.drarerio.socialvr.retrofitModelClass.Report_RetroModel;
import com.drarerio.socialvr.retrofitModelClass.SignIn_RetroModel;
import com.drarerio.socialvr.retrofitModelClass.SocialPhotos_RetroModel;
import com.drarerio.socialvr.retrofitModelClass.UploadImage_RetroModel;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/*The below class provides abstract methods for webservices, used in retrofit library with annotations */

//All requests are annotated with @GET and send their parameters as query parameters

public interface gitApi {
    /**
     * The reply uses SocialPhotos_RetroModel, the same model socaiimages returns.
     */
    @GET("/getallimages.php")
    void getallimages(@Query("user_id") String user_id,@Query("session_id") String session_id, Callback<SocialPhotos_RetroModel> photos_retroModel);

    /**
     * The reply uses MyPhotos_RetroModel, the same model user_profile returns.
     */
    @GET("/getimages.php")
    void getimages(@Query("user_id") String user_id,@Query("session_id") String session_id,Callback<MyPhotos_RetroModel> myPhotos_retroModel);

    /**
     * user_id and session_id identify the caller, while user_profile_id is a separate query
     * parameter.
     */
    @GET("/user_profile.php")
    void user_profile(@Query("user_id") String user_id,@Query("session_id") String session_id,@Query("user_profile_id") String user_profile_id,Callback<MyPhotos_RetroModel> myPhotos_retroModel);

    /**
     * Only strings are sent, including image_url and image_type, with no file body, and the
     * uploader's name and image URL travel with them.
     */
    @GET("/upload_image.php")
    void upload_image(@Query("user_id") String user_id,@Query("session_id") String session_id,@Query("user_name") String user_name,
                      @Query("user_image_url") String user_image_url,@Query("image_url") String image_url,
                      @Query("image_type") String image_type, Callback<UploadImage_RetroModel> uploadImage_retroModel);

    /**
     * The photo is chosen by image_id, next to the caller's user and session ids.
     */
    @GET("/deleteimage.php")
    void deleteimage(@Query("user_id") String user_id,@Query("session_id") String session_id,@Query("image_id") String image_id,Callback<PhotoDelete_RetroModel> photoDelete_retroModel);

    /**
     * The comment text travels in the query string; CommentsActivity passes the raw contents of
     * its input box.
     */
    @GET("/commentimage.php")
    void commentimage(@Query("user_id") String user_id,@Query("session_id") String session_id,@Query("image_id") String image_id,
                      @Query("comment") String comment,Callback<Comments_RetroModel> comments_retroModel);

    /**
     * The reply uses PhotoLike_RetroModel, which pushnotification shares.
     */
    @GET("/likeimage.php")
    void likeimage(@Query("user_id") String user_id,@Query("session_id") String session_id,@Query("image_id") String image_id,Callback<PhotoLike_RetroModel> photoLike_retroModel);

    /**
     * Besides the image_id, the request sends reporttype and reportdescription as free query
     * strings.
     */
    @GET("/reportimage.php")
    void reportimage(@Query("user_id") String user_id,@Query("session_id") String session_id,@Query("image_id") String image_id,
                     @Query("reporttype") String reporttype,@Query("reportdescription") String reportdescription,Callback<Report_RetroModel> report_retroModel);

    /**
     * Takes the same parameters as likeimage and parses its reply into the same
     * PhotoLike_RetroModel.
     */
    @GET("/pushnotification.php")
    void pushnotification(@Query("user_id") String user_id,@Query("session_id") String session_id,@Query("image_id") String image_id,Callback<PhotoLike_RetroModel> photoLike_retroModel);

    /**
     * The from, to and image_type values are forwarded as strings, and the reply uses the same
     * model as getallimages.
     */
    @GET("/s_images.php")
    void socaiimages(@Query("user_id") String user_id,@Query("session_id") String session_id,@Query("from") String from,@Query("to") String to,
                     @Query("image_type") String type,Callback<SocialPhotos_RetroModel> photos_retroModel);

     /**
      * Signin carries no session id; it sends email, name, image URL, device type and registration
      * id, Google id, language, country and app name.
      */
     @GET("/signin.php")
          void signin(@Query("email") String email,
                 @Query("name") String name,
                 @Query("imageurl") String imageurl,
                 @Query("device_type") String device_type,
                 @Query("device_registration_id") String device_registration_id,
                 @Query("google_id") String google_id,
                 @Query("user_lang") String user_lang,
                 @Query("user_country") String user_country,
                 @Query("app_name") String app_name, Callback<SignIn_RetroModel> logModel);

    /**
     * The caller's user and session ids are sent, and the reply is parsed into Logout_RetroModel.
     */
    @GET("/logout.php")
    void logout(@Query("user_id") String user_id,@Query("session_id") String session_id,Callback<Logout_RetroModel> logout_retroModel);

    /**
     * Besides google_id and user_id, the request sends app name, device type, a search string,
     * from and to, and video_type, all as strings.
     */
    @GET("/getsocialvideos.php")
    void getsocialvideos(@Query("google_id") String google_id,@Query("user_id") String user_id,@Query("app_name") String app_name,@Query("device_type") String device_type,
                         @Query("search") String search,@Query("from") String from, @Query("to") String to,@Query("video_type") String video_type,Callback<GetVideosList_RetroModel> videos_retroModel);
}
