// Replacement for the image-host client's upload model: the file to send.
package com.imgurapiexample.imgurmodel;

import java.io.File;

public class Upload {

    public File image;
}
