package com.drarerio.socialvr.retrofitModelClass;

/**
 * Answer of reportimage.php.
 */
public class Report_RetroModel extends Status_RetroModel {
}
