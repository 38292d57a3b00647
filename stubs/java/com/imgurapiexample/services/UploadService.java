// Replacement for the image-host upload client: posts the file with Retrofit 1 as multipart part
// "image" to {host}/upload, where host is the system property "socialvr.server" (default
// http://localhost:8080), and hands the answer or the error to the callback on the main looper.
package com.imgurapiexample.services;

import android.content.Context;

import com.imgurapiexample.imgurmodel.ImageResponse;
import com.imgurapiexample.imgurmodel.Upload;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public class UploadService {

    interface ImageHostApi {
        @Multipart
        @POST("/upload")
        void postImage(@Part("image") TypedFile image, Callback<ImageResponse> callback);
    }

    public UploadService(Context context) {
    }

    public void Execute(Upload upload, Callback<ImageResponse> callback) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("socialvr.server", "http://localhost:8080"))
                .build();
        restAdapter.create(ImageHostApi.class).postImage(new TypedFile("image/*", upload.image), callback);
    }
}
