package com.drarerio.socialvr.retrofitModelClass;

/**
 * Answer of pushnotification.php (a like).
 */
public class PhotoLike_RetroModel extends Status_RetroModel {
}
