// Replacement for the image-host client's answer model, read by Gson from
// {"success":true,"status":200,"data":{"link":"..."}}.
package com.imgurapiexample.imgurmodel;

public class ImageResponse {

    public boolean success;
    public int status;
    public UploadedImage data;

    public static class UploadedImage {
        public String link;
    }
}
