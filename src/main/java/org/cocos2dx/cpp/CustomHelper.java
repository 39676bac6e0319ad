package org.cocos2dx.cpp;

import android.net.Uri;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.model.CompressConfig;
import org.devio.takephoto.model.CropOptions;

import java.io.File;

/**
 * Starts a photo pick for AppActivity's photo dialog: type 1 (the positive button, 图库) picks from the
 * gallery, type 2 (the negative button, 相机) takes a photo. The result is cropped to width x height and
 * written to outPath.
 */
public class CustomHelper {

    public CustomHelper() {
    }

    public void onClick(int type, TakePhoto takePhoto, String outPath, int width, int height) {
        Uri imageUri = Uri.fromFile(new File(outPath));
        CropOptions cropOptions = new CropOptions.Builder().setOutputX(width).setOutputY(height).setWithOwnCrop(true).create();
        // Compression is enabled on every call: TakePhoto forgets it after each result, and takeSuccess reads
        // the compress path. The longer side keeps the asked size.
        CompressConfig config = new CompressConfig.Builder().setMaxSize(300).setMaxPixel(Math.max(width, height))
                .enableReserveRaw(false).create();
        takePhoto.onEnableCompress(config, false);
        if (type == 1) {
            takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptions);
        } else if (type == 2) {
            takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptions);
        }
    }
}
