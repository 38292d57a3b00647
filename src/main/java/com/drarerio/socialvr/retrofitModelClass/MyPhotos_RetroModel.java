package com.drarerio.socialvr.retrofitModelClass;

/**
 * Answer of user_profile.php (and getimages.php): one user's photos, in the same shape as the
 * shared feed.
 */
public class MyPhotos_RetroModel extends SocialPhotos_RetroModel {
}
