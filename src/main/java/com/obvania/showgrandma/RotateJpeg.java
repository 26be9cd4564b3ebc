/*
 * Shrinks a JPEG, taken from a file or from an existing bitmap, to fit within 552 pixels high by
 * 1024 wide, turns it upright and returns it re-encoded as JPEG bytes in memory.
 * getCompressionRatio picks one scale factor for both sides, swapping height and width for quarter
 * turns so the box is checked against the image as it will look after rotating. For a file, the
 * orientation comes from its EXIF data, and rotateResize retries decoding with larger sample sizes
 * when memory runs out.
 */
package com.obvania.showgrandma;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class RotateJpeg {
    final static String  TAG = "RotateJpeg";
    String mFilename = "";

    private static void Logd(String Mesg) {
    }

    /**
     * Takes the smaller of the two fit ratios so both sides stay inside the box. Example: h=3000,
     * w=4000 with ORIENTATION_ROTATE_90 swaps to 4000 high by 3000 wide, giving min(552/4000,
     * 1024/3000) = 0.138. Raw degree values 90 and 270 also trigger the swap, and the result can
     * exceed 1, enlarging small images.
     */
    private static double getCompressionRatio(int h, int w, int maxH, int maxW, int orientation){

        double datH = h;
        double datW = w;
        switch ( orientation ) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_ROTATE_270:
            case 90:
            case 270:
                datH = w;
                datW = h;
                break;
        }
        double ratH = maxH/datH;
        double ratW = maxW/datW;
        double r = Math.min(ratH, ratW);
        return r;
    }
    /**
     * An IOException while opening the file yields ORIENTATION_NORMAL, as does a missing tag, and
     * rotateResize applies no rotation for that value.
     */
    private int getFileOrientation(File file){
        ExifInterface exifInterface =null;
        try {
            //Obtain the path of the file and create a new ExifInterface object
            String path = file.toString();
            exifInterface = new ExifInterface(path);
            Logd(String.format("RotateJpeg2  %s ",exifInterface.toString()));

        } catch (IOException e) {
            e.printStackTrace();
            return ExifInterface.ORIENTATION_NORMAL;
        }

        //Obtain the orientation state using the TAG_ORIENTATION tag
        int orientation = exifInterface.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL );
        Logd(String.format("exifInterface.getAttributeInt( ExifInterface.TAG_ORIENTATION, 1 )-> %d", orientation));
        Logd(String.format("rotateResize orientation = %d whole exif =  %s ",orientation, exifInterface.toString()));
        return orientation;
    }
    /**
     * Scales only, with orientation 0 so nothing is swapped; a bitmap 2048 wide by 1104 high gets
     * ratio min(552/1104, 1024/2048) = 0.5 and comes out 1024 by 552. A null input returns null.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap){
        Bitmap bm = null;
        if(bitmap==null)return null;

        int MAX_HEIGHT = 552;
        int MAX_WIDTH  = 1024;
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        double ratio = getCompressionRatio(h,w,MAX_HEIGHT,MAX_WIDTH, 0);
        int newHeight = (int) ( h * ratio );
        int newWidth = (int) ( w * ratio );
        bm = Bitmap.createScaledBitmap( bitmap, newWidth, newHeight, true );
        if(bm != null) Logd(String.format("resizeBitmap size = %d", bm.getRowBytes() * bm.getHeight() ));
        else Logd("bm is null");
        return bm;
    }


    /**
     * This is all about rotating a jpg file and sizing it down.
     * You can either do a file OR pass in a bitmap.
     * With a file the orientation is read from its exif; with a bitmap
     * the orientation passed in is used to figure out which way to rotate it.
     */
    public ByteArrayOutputStream rotateResize(File file, Bitmap bitmap, int orientation ){
        ByteArrayOutputStream bos = null;
        int h;
        int w;
        // A caller must pass a non-null file or a non-null bitmap; when a file is given, the
        // orientation argument is ignored and replaced by the EXIF value read below.
        if(file!=null){
            if (!file.exists()) {
                Log.d(TAG,String.format( "RotateJpeg failed %s is not there", mFilename ));
                return null;
            }
            orientation = 0;
        }
        int MAX_HEIGHT = 552;
        int MAX_WIDTH  = 1024;
        Log.d(TAG, String.format("going in h=%d w=%d ", MAX_HEIGHT, MAX_WIDTH));
        if(file!=null)  orientation = getFileOrientation(file);
        BitmapFactory.Options options = null;
        // retry with a coarser sample size each time decoding runs out of memory
        for(int resample = 1; resample < 10; resample++){
            if(file != null){
                options = new BitmapFactory.Options();
                options.inSampleSize = resample;
                // The bounds-only decode reads the size without allocating pixels; the flag is
                // cleared afterwards so the decode inside the try returns a real bitmap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                h = options.outHeight;
                w = options.outWidth;
                Log.d(TAG, String.format("going in h=%d w=%d resample = %d", h, w, options.inSampleSize));
                options.inJustDecodeBounds = false;
            } else {
                h = bitmap.getHeight();
                w = bitmap.getWidth();
            }
            // Continuing the 4000 by 3000 ROTATE_90 example, the bitmap is scaled to roughly 552
            // wide by 414 high, and the quarter turn leaves it 414 wide by 552 high, inside the
            // box.
            double ratio = getCompressionRatio(h,w,MAX_HEIGHT,MAX_WIDTH, orientation);
            try {
                if(file!=null) bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                bitmap = Bitmap.createScaledBitmap(bitmap,(int) (w * ratio), (int) (h * ratio), true);
                Matrix matrix = new Matrix();
                int rotateDegree = 0;
                // Only the three EXIF rotation constants turn the image; every other orientation
                // value, mirrored ones included, is kept as scaled.
                switch ( orientation ) {
                    case ExifInterface.ORIENTATION_ROTATE_180:  rotateDegree = 180; break;
                    case ExifInterface.ORIENTATION_ROTATE_90:  rotateDegree = 90; break;
                    case ExifInterface.ORIENTATION_ROTATE_270:  rotateDegree = 270; break;

                }
                if(rotateDegree>0){

                    matrix.postRotate(rotateDegree);
                    matrix.postScale(1,1);
                    Log.d(TAG, String.format("rotate  = %d", rotateDegree));
                    bitmap = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                bos = new ByteArrayOutputStream();
                // Encodes at JPEG quality 75, then recycles the final bitmap; the break ends the
                // retry loop on the first success.
                bitmap.compress( Bitmap.CompressFormat.JPEG, 75, bos );
                bitmap.recycle();
                Logd(String.format("syze of ByteArrayOutputStream = %d",bos.size()));
                break;
            }
            catch(OutOfMemoryError error)
            {
                Logd(String.format("catch Out Of Memory error"));
                // Drops any partial output and requests garbage collection before the next,
                // coarser sample size is tried.
                bos = null;
                System.gc();
            }
        }
        // Null here means either the file was missing or all nine attempts ran out of memory.
        return bos;



     }
}
