// Stand-in for the TakePhoto library (org.devio.takephoto), which is not served: the calls an activity makes
// to take a photo from the gallery or the camera, cropped and compressed.
package org.devio.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.devio.takephoto.model.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;

public interface TakePhoto {
    /** Called from the activity's onCreate. */
    void onCreate(Bundle savedInstanceState);

    /** Called from the activity's onActivityResult; results of other requests are ignored. */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** Picks an image from the gallery, crops it and writes it to outPutUri. */
    void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options);

    /** Takes a photo with the camera, crops it and writes it to outPutUri. */
    void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

    /** Compresses the next result with config; without it no compress path comes back. */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
