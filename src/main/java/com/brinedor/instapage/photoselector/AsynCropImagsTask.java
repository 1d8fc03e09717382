/*
 * Turns a list of image URIs into bitmaps whose longer side is at most maxPix, decoding them in
 * the background. The delegate hears StartProcessing before the work starts and afterwards one of
 * ProcessFailed or DidProcessed, each with requestCode. The result is all or nothing: one image
 * that cannot be read or decoded fails the whole batch.
 */
package com.brinedor.instapage.photoselector;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.brinedor.instapage.InstaPageApplication;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes the picked photos off the UI thread, each scaled so its longer side is at most maxPix,
 * and hands the bitmaps to the delegate on the UI thread.
 */
public class AsynCropImagsTask extends AsyncTask<ArrayList<Uri>, Void, ArrayList<Bitmap>> {

    private static final String TAG = "AsynCropImagsTask";

    public interface CropImagsDelegate {
        void StartProcessing(int requestCode);

        void ProcessFailed(int requestCode);

        void DidProcessed(ArrayList<Bitmap> cropedBitmaps, int requestCode);
    }

    private CropImagsDelegate mDelegate;
    private ArrayList<Uri> mediaItems;
    private int maxPix = 640;
    /**
     * Passed back unchanged in every delegate call; nothing in this class sets it, so it stays 0.
     */
    private int requestCode = 0;

    public void setmDelegate(CropImagsDelegate delegate) {
        this.mDelegate = delegate;
    }

    public void setMediaItems(ArrayList<Uri> mediaItems) {
        this.mediaItems = mediaItems;
    }

    public void setMaxPix(int maxPix) {
        this.maxPix = maxPix;
    }

    @Override
    protected void onPreExecute() {
        if (mDelegate != null) {
            mDelegate.StartProcessing(requestCode);
        }
    }

    @Override
    protected ArrayList<Bitmap> doInBackground(ArrayList<Uri>... params) {
        // The execute argument wins; without one, the list from setMediaItems is used. With
        // neither, the loop throws and the batch fails.
        ArrayList<Uri> uris = params.length > 0 && params[0] != null ? params[0] : mediaItems;
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        try {
            for (Uri uri : uris) {
                Bitmap bitmap = cropImage(uri);
                if (bitmap == null) {
                    // Bitmaps decoded so far are dropped, and onPostExecute reports failure.
                    return null;
                }
                bitmaps.add(bitmap);
            }
        } catch (Exception e) {
            Log.v(TAG, "crop error " + e.toString());
            return null;
        }
        return bitmaps;
    }

    private Bitmap cropImage(Uri uri) throws Exception {
        ContentResolver resolver = InstaPageApplication.getContext().getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size; the stream is opened again below because this pass
        // consumes it.
        options.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int longSide = Math.max(options.outWidth, options.outHeight);
        // A size of zero means the data could not be read as an image.
        if (longSide <= 0) {
            return null;
        }
        // Decodes at the largest power-of-two reduction that still keeps maxPix, then scales down.
        options.inSampleSize = 1;
        // Example: with longSide 3000 and maxPix 640, 1500 and 750 are still at least 640 but 375
        // is not, so inSampleSize ends at 4 and the decoded image is about 750 pixels long.
        while (longSide / (options.inSampleSize * 2) >= maxPix) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        in = resolver.openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Continuing the example, a scale of 640/750 brings the longer side to 640; Math.max(1,
        // ...) keeps a very thin image at least one pixel wide.
        if (side > maxPix) {
            float scale = (float) maxPix / side;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // The source is recycled only when a new bitmap was made.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
        if (mDelegate == null) {
            return;
        }
        // An empty URI list also counts as a failure.
        if (bitmaps == null || bitmaps.isEmpty()) {
            mDelegate.ProcessFailed(requestCode);
        } else {
            mDelegate.DidProcessed(bitmaps, requestCode);
        }
    }
}
