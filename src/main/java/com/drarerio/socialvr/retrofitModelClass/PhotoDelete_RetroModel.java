package com.drarerio.socialvr.retrofitModelClass;

/**
 * Answer of deleteimage.php.
 */
public class PhotoDelete_RetroModel extends Status_RetroModel {
}
