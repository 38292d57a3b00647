package com.drarerio.socialvr.retrofitModelClass;

/**
 * Answer of upload_image.php.
 */
public class UploadImage_RetroModel extends Status_RetroModel {
}
