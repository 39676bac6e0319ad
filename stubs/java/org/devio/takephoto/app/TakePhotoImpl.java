// Stand-in for the TakePhoto library (org.devio.takephoto), which is not served: starts the gallery or camera
// intent and turns its result into the cropped, compressed image at the asked path.
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.devio.takephoto.model.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The gallery is asked with ACTION_GET_CONTENT for "image/*" (request code PICK_FROM_GALLERY) and must answer
 * with the picked image's Uri (content or file) as the result data. The camera is asked with
 * ACTION_IMAGE_CAPTURE (request code PICK_FROM_CAPTURE) and must write the photo to the content Uri in
 * EXTRA_OUTPUT, which the app's FileProvider (authority "PACKAGE.fileprovider") serves from a file in the
 * cache dir. The work is done on the calling thread.
 */
public class TakePhotoImpl implements TakePhoto {
    public static final int PICK_FROM_GALLERY = 2001;
    public static final int PICK_FROM_CAPTURE = 2002;

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;
    private File captureFile;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Nothing of a pick is saved with the activity's state, so there is nothing to restore. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // The work is quick and done at once, so no progress dialog is shown.
        compressConfig = config;
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        cropOptions = options;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        start(intent, PICK_FROM_GALLERY);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        cropOptions = options;
        captureFile = new File(activity.getCacheDir(), "takephoto_capture.jpg");
        captureFile.delete();
        Uri captureUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", captureFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, PICK_FROM_CAPTURE);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            finish(null, "no app to pick the image: " + e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_FROM_GALLERY && requestCode != PICK_FROM_CAPTURE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            clearParams();
            listener.takeCancel();
            return;
        }
        if (outPutUri == null) {
            finish(null, "no pick is waiting for this result");
            return;
        }
        Uri source = requestCode == PICK_FROM_CAPTURE ? Uri.fromFile(captureFile) : data == null ? null : data.getData();
        if (source == null) {
            finish(null, "no image was returned");
            return;
        }
        try {
            Bitmap bitmap = decode(source);
            if (bitmap == null) {
                finish(null, "cannot read the image " + source);
                return;
            }
            finish(save(crop(bitmap)), null);
        } catch (IOException e) {
            finish(null, "cannot make the image: " + e.getMessage());
        }
    }

    private Bitmap decode(Uri source) throws IOException {
        try (InputStream in = activity.getContentResolver().openInputStream(source)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Centred crop to the largest part of outputX:outputY, scaled to outputX x outputY. */
    private Bitmap crop(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int wantX = cropOptions.getOutputX();
        int wantY = cropOptions.getOutputY();
        if (wantX <= 0 || wantY <= 0) {
            return bitmap;
        }
        int cropWidth = width;
        int cropHeight = Math.max(1, (int) ((long) width * wantY / wantX));
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.max(1, (int) ((long) height * wantX / wantY));
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(cropped, wantX, wantY, true);
    }

    /** Writes the JPEG to outPutUri, within the compress config when one is enabled; returns its path. */
    private String save(Bitmap bitmap) throws IOException {
        int quality = 100;
        if (compressConfig != null) {
            int maxPixel = compressConfig.getMaxPixel();
            int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (maxPixel > 0 && longer > maxPixel) {
                Matrix scale = new Matrix();
                scale.setScale((float) maxPixel / longer, (float) maxPixel / longer);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scale, true);
            }
            quality = 90;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        // Lower the quality until the file fits in maxSize KB; at the lowest quality it stays as it is.
        while (compressConfig != null && compressConfig.getMaxSize() > 0 && jpeg.size() > compressConfig.getMaxSize() * 1024 && quality > 10) {
            quality -= 10;
            jpeg.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        }
        File out = new File(outPutUri.getPath());
        File parent = out.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            jpeg.writeTo(stream);
        }
        return out.getPath();
    }

    /** Sends the result (a path) or the failure (a message), then forgets the pick and its compress config. */
    private void finish(String path, String failure) {
        boolean compressed = compressConfig != null;
        clearParams();
        if (failure != null) {
            listener.takeFail(null, failure);
        } else {
            listener.takeSuccess(new TResult(new TImage(compressed ? path : null)));
        }
    }

    private void clearParams() {
        if (captureFile != null && (compressConfig == null || !compressConfig.isReserveRaw())) {
            captureFile.delete();
        }
        captureFile = null;
        outPutUri = null;
        cropOptions = null;
        compressConfig = null;
    }
}
