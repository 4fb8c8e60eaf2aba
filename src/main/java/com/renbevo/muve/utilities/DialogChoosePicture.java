package com.renbevo.muve.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;

/**
 * Lets the user take a photo or pick one from the gallery; the result goes to the given fragment's
 * onActivityResult. A gallery pick (request code 1233) must be passed back with setImgUri; a photo
 * is written to the uri prepared here. The chosen image is then read with getBitmap and a scaled
 * JPEG copy saved with convertFileandSave.
 */
public class DialogChoosePicture {
    public static final int CHOOSE_IMAGE = 1;
    public static final int GALLERY_REQUEST = 1233;
    public static final int CAMERA_REQUEST = 1234;

    Activity activity;
    int mode;
    String fileName;
    Fragment fragment;
    Uri imgUri;
    Bitmap bitmap;
    String fileconvertedPath;

    public DialogChoosePicture(Activity activity, int mode, String fileName, Fragment fragment) {
        this.activity = activity;
        this.mode = mode;
        this.fileName = fileName;
        this.fragment = fragment;
    }

    public void showDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("Profile picture")
                .setItems(new String[]{"Take photo", "Choose from gallery"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            openCamera();
                        } else {
                            openGallery();
                        }
                    }
                }).show();
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(Intent.createChooser(intent, "Select picture"), GALLERY_REQUEST);
    }

    /**
     * The photo goes to a new media-store entry, or to a file in the cache when there is none.
     */
    private void openCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        imgUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (imgUri == null) {
            imgUri = Uri.fromFile(new File(activity.getCacheDir(), fileName + ".jpg"));
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        fragment.startActivityForResult(intent, CAMERA_REQUEST);
    }

    public void setImgUri(Uri imgUri) {
        this.imgUri = imgUri;
    }

    /**
     * Decodes the chosen image; with scale, sampled down to about reqWidth x reqHeight.
     */
    public Bitmap getBitmap(int reqWidth, int reqHeight, boolean scale) throws IOException {
        if (imgUri == null) {
            throw new FileNotFoundException("No image chosen");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new InvalidObjectException("Image dimension not found");
        }
        int sampleSize = 1;
        if (scale) {
            while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        bitmap = decode(options);
        return bitmap;
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(imgUri);
        if (in == null) {
            throw new FileNotFoundException(String.valueOf(imgUri));
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Saves the image read by getBitmap, scaled to fit width x height, as a JPEG in the cache
     * directory; getFileconvertedPath then returns its path.
     */
    public void convertFileandSave(int width, int height, String fileName) throws IOException {
        if (bitmap == null) {
            throw new FileNotFoundException("No image read");
        }
        float ratio = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
        File file = new File(activity.getCacheDir(), fileName + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
        fileconvertedPath = file.getAbsolutePath();
    }

    public String getFileconvertedPath() {
        return fileconvertedPath;
    }
}
