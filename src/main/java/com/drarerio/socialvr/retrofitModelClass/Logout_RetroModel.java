package com.drarerio.socialvr.retrofitModelClass;

/**
 * Answer of logout.php.
 */
public class Logout_RetroModel extends Status_RetroModel {
}
