package com.drarerio.socialvr.retrofitModelClass;

/**
 * Answer of commentimage.php.
 */
public class Comments_RetroModel extends Status_RetroModel {
}
