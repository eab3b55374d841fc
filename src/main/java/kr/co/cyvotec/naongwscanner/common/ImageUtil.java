/*
 * Static helpers for loading, orienting, resizing, adjusting and saving Android bitmaps, plus
 * rough heap checks before decoding. Loading first decodes the file with a sample size. It then
 * reads the EXIF orientation tag, turns it into degrees with exifOrientationToDegrees and passes
 * that to rotate, which swaps in a rotated bitmap. The contrast helpers only fill a ColorMatrix
 * that the caller supplies, while doBrightness and changeBitmapContrastBrightness draw into new
 * bitmaps and leave their input alone. rotate, getRotatedBitmap and getScalBitmap recycle the
 * bitmap passed in whenever they produce a different one, so callers must switch to the returned
 * bitmap.
 */
package kr.co.cyvotec.naongwscanner.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtil {

    public static void debugMemInfoPrint(){
        long heapSize = Runtime.getRuntime().totalMemory();
        long heapMaxSize = Runtime.getRuntime().maxMemory();
        long heapFreeSize = Runtime.getRuntime().freeMemory();
    }

    /**
     * Estimates whether decoding the image at path at full size fits the heap. The free budget is
     * maxMemory minus the bytes in use (totalMemory minus freeMemory), and the need is
     * width*height*4 taken from a bounds-only decode. Example: a 4000x3000 image needs 48,000,000
     * bytes, logged as 45 MB, and passes only if more than that remains.
     */
    public static boolean checkMemory(String path){
        long heapSize = Runtime.getRuntime().totalMemory();
        long heapMaxSize = Runtime.getRuntime().maxMemory();
        long heapFreeSize = Runtime.getRuntime().freeMemory();
        long useMemory = heapSize - heapFreeSize;
        long availableMemory  = heapMaxSize - useMemory;

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(path, option);

        long bitmapSize = (option.outWidth * option.outHeight) * 4 /* 4 bytes per pixel */;

        NALog.log("// ----- checkMemory -----------------------");
        NALog.log("need : " + bitmapSize/(1024L*1024L) + "MB" );
        NALog.log("available : " + availableMemory/(1024L*1024L) + "MB" );
        // The comparison is strict, so a need exactly equal to the remaining budget returns false.
        if(bitmapSize < availableMemory) return true;
        else return false;
    }

    /**
     * Runs the same heap budget test as the path overload, for a caller that already knows the
     * byte count it is about to allocate.
     */
    public static boolean checkMemory(long bitmapSize){
        long heapSize = Runtime.getRuntime().totalMemory();
        long heapMaxSize = Runtime.getRuntime().maxMemory();
        long heapFreeSize = Runtime.getRuntime().freeMemory();
        long useMemory = heapSize - heapFreeSize;
        long availableMemory  = heapMaxSize - useMemory;

        NALog.log("// ----- checkMemory -----------------------");
        NALog.log("need : " + bitmapSize/(1024L*1024L) + "MB" );
        NALog.log("available : " + availableMemory/(1024L*1024L) + "MB" );
        if(bitmapSize < availableMemory) return true;
        else return false;
    }

    /**
     * Decodes at half width and half height, which is a quarter of the pixels, whatever the image
     * size, then rotates per EXIF. Returns null when the file is missing or cannot be decoded. An
     * exception raised after decoding, such as from ExifInterface, is swallowed and the bitmap is
     * returned unrotated.
     */
    public static Bitmap loadBitmap(String path)
    {
        File file = new File(path);
        Bitmap bitmap = null;
        if (file.exists()) {
            try {
                BitmapFactory.Options option = new BitmapFactory.Options();

                option.inSampleSize = 2;
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), option);

                ExifInterface exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int exifDegree = exifOrientationToDegrees(orientation);

                bitmap = rotate(bitmap, exifDegree);

            }
            catch (Exception ex) {
            }
        }
        return bitmap;
    }

    /**
     * Decodes the file scaled toward the current size of imageview. The view must already be laid
     * out, because its width and height serve as divisors below.
     */
    public static Bitmap loadBitmap(String path, ImageView imageview)
    {
        NALog.log("loadBitmap()");
        int w,h, inSample;

        w = imageview.getWidth();
        h = imageview.getHeight();

        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        Bitmap bitmap;
        bmpFactoryOptions.inJustDecodeBounds = true;
        // This bounds-only pass must come before the real decode because the same options object
        // is reused, and its outWidth and outHeight drive the scale.
        BitmapFactory.decodeFile(path, bmpFactoryOptions);
        int photoW = bmpFactoryOptions.outWidth;
        int photoH = bmpFactoryOptions.outHeight;

        inSample = calculateInSampleSize(bmpFactoryOptions, w, h);
        NALog.log("calculateInSampleSize = " + inSample);
        NALog.log("Imageview w = " + w + ", h = " + h);
        NALog.log("photo w = " + photoW + ", h = " + photoH);

        int targetW = w;
        int targetH = h;

        int scaleFactor = 1;

        scaleFactor = photoW/targetW;
        int scaleFactor2 = photoH/targetH;
        NALog.log("photoW/targetW = " + scaleFactor + ", photoH/targetH = " + scaleFactor2);
        // The smaller of the two integer ratios is taken, so neither decoded side falls below the
        // view. Example: a 4000x3000 photo in a 1000x800 view gives min(4, 3) = 3.
        scaleFactor = Math.min(scaleFactor, scaleFactor2);
        NALog.log("scaleFactor = " + scaleFactor);

        // This is a pixel count, not bytes. The log divides it by 1024*1024.
        int memSize = photoW * photoH;
        NALog.log("화소 : " + (memSize / 1024 / 1024f));

        // SDK 24 이상에서 화소 수가 9747*1024 보다 크면 강제로 1/2 크기로 디코딩함
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                memSize > 9747*1024) {
            bmpFactoryOptions.inSampleSize = 2;
        }
        else {
            bmpFactoryOptions.inSampleSize = scaleFactor;
        }
        // The second pass allocates pixels now that the sample size is chosen.
        bmpFactoryOptions.inJustDecodeBounds = false;
        bmpFactoryOptions.inPurgeable = true;
        bitmap = BitmapFactory.decodeFile(path, bmpFactoryOptions);


        // EXIF failures are only logged, and the unrotated bitmap is then returned.
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int exifDegree = exifOrientationToDegrees(orientation);
            NALog.log("원본 exifDegree = " + exifDegree);
            bitmap = rotate(bitmap, exifDegree);
        }
        catch(IOException e)
        {
            NALog.log(e.toString());
        }

        return bitmap;
    }

    /**
     * Rotates about the centre with filtering, and createBitmap sizes the result to the rotated
     * bounds, so 90 or 270 swaps width and height. On OutOfMemoryError the source is returned
     * unrotated and intact.
     */
    public static Bitmap rotate(Bitmap src, int degree) {
        if(degree == 0 || src == null) return src;

        Matrix matrix = new Matrix();
        matrix.setRotate(degree, (float)src.getWidth() / 2, (float)src.getHeight() / 2);

        Bitmap tmpBitmap = null;
        try {
            tmpBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        }
        catch (OutOfMemoryError e) {
            NALog.log(e.toString());
            return src;
        }
        // createBitmap can hand back the same instance, and recycling it would then destroy the
        // result, hence the identity check. Once a new bitmap exists, the caller's source
        // reference is recycled and unusable.
        if (src != tmpBitmap) {
            src.recycle();
            src = tmpBitmap;
        }
        matrix.reset();

        return src;
    }

    // Save Image
    public static void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath)
    {
        // Writes bitmap as a quality-100 JPEG to strFilePath, creating the file if it is absent
        // and overwriting it otherwise. Any failure, including a missing parent directory, is only
        // printed, and the caller gets no signal.
        File fileCacheItem = new File(strFilePath);
        OutputStream out = null;

        try
        {
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps only the 90, 180 and 270 rotation tags to degrees. A missing tag (read as -1), an
     * unreadable file, or any other value such as a mirrored orientation yields 0. It is
     * synchronized on the class, so it also serializes with getRotatedBitmap.
     */
    public static synchronized int getPhotoOrientationDegree(String fileName) {
        int degree = 0;

        ExifInterface exif = null;

        try {
            exif = new ExifInterface(fileName);
        } catch (IOException e) {
            Log.d("", "Error: " + e.getMessage());
        }

        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            if (orientation != -1) {
                // We only recognize a subset of orientation tag values.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }

            }
        }

        Log.d("", "Photo Degree: " + degree);

        return degree;
    }

    /**
     * Performs the same rotation as rotate, but returns tmpBitmap directly. The source is recycled
     * whenever a distinct bitmap is created, and on OutOfMemoryError the unrotated source is
     * returned intact.
     */
    public static synchronized Bitmap getRotatedBitmap(Bitmap src, int degree){//90, 180 or 270 degree
        if(degree == 0 || src == null) return src;

        Matrix matrix = new Matrix();
        matrix.setRotate(degree, (float)src.getWidth() / 2, (float)src.getHeight() / 2);

        Bitmap tmpBitmap = null;
        try {
            tmpBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        }
        catch (OutOfMemoryError e) {
            Log.d("", "Error: " + e.getMessage());
            return src;
        }

        if (src != tmpBitmap) src.recycle(); //source bitmap recycle
        return tmpBitmap;
    }

    // brightness 밝게 하기
    public static Bitmap doBrightness(Bitmap src, int value) {
        // Adds value to each of R, G and B, clamps the result to 0..255 and keeps alpha. Example:
        // value 40 turns (250, 100, 0) into (255, 140, 40), and a negative value darkens. Works
        // pixel by pixel through getPixel and setPixel into a new bitmap of the same config,
        // leaving src untouched.
        int width = src.getWidth();
        int height = src.getHeight();

        Bitmap bmOut = Bitmap.createBitmap(width, height, src.getConfig());

        int A, R, G, B;
        int pixel;

        // loop through all pixels
        for(int x = 0; x < width; x++){
            for(int y = 0; y < height; y++){

                // get pixel color
                pixel = src.getPixel(x, y);

                // get color on each channel
                A = Color.alpha(pixel);
                R = Color.red(pixel);
                G = Color.green(pixel);
                B = Color.blue(pixel);

                // increase/decrease each channel
                R += value;
                if(R > 255) { R = 255; }
                else if(R < 0) { R = 0; }

                G += value;
                if(G > 255) { G = 255; }
                else if(G < 0) { G = 0; }

                B += value;
                if(B > 255) { B = 255; }
                else if(B < 0) { B = 0; }

                // apply new pixel color to output bitmap
                bmOut.setPixel(x, y, Color.argb(A, R, G, B));
            }
        }

        // return final image
        return bmOut;
    }

    // [START] Contrast
    public static void setContrastScaleOnly(ColorMatrix colorMatrix, float contrast) {
        // Multiplies each colour channel by contrast+1 with no offset, so contrast 0 is the
        // identity and 0.5 turns 100 into 150. Because it scales around 0 rather than mid-grey, it
        // also brightens.
        float scale = contrast + 1.0f;

        colorMatrix.set(new float[] {
                scale, 0f, 0f, 0f, 0f,
                0f, scale, 0f, 0f, 0f,
                0f, 0f, scale, 0f, 0f,
                0f, 0f, 0f, 1.0f, 0f });
    }

    /**
     * Scales around mid-grey: the offset (0.5 - 0.5*scale)*255 keeps 127.5 fixed. Example:
     * contrast 1 gives scale 2 and translate -127.5, so 200 maps to 272.5, which the filter clamps
     * to 255, and 50 maps to -27.5, clamped to 0.
     */
    public static void setContrast(ColorMatrix colorMatrix, float contrast) {
        float scale = contrast + 1.f;
        float translate = (-.5f * scale + .5f) * 255.f;
        colorMatrix.set(new float[] {
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0 });
    }

    /**
     * Applies only the offset from setContrast with unit scale, so a positive contrast darkens
     * every channel by the same amount. Example: contrast 1 gives t = -127.5.
     */
    public static void setContrastTranslateOnly(ColorMatrix colorMatrix, float contrast) {
        float scale = contrast + 1.0f;
        float t = (scale * -0.5f + 0.5f) * 255.0f;

        colorMatrix.set(new float[] {
                1.0f, 0f, 0f, 0f, t,
                0f, 1.0f, 0f, 0f, t,
                0f, 0f, 1.0f, 0f, t,
                0f, 0f, 0f, 1.0f, 0f });
    }
    // [END] Contrast

    // Saves the bitmap as a JPEG file in the cache directory and returns its path ("" on failure).
    public static String saveBitmapToJpeg(Context context, Bitmap bitmap, String filename){
        // The file lands in the app cache directory, which the system may clear. An existing file
        // with the same name is overwritten, and try-with-resources closes the stream even when
        // compress throws.
        File folder = context.getCacheDir();

        String fileFullPath = filename + ".jpg";

        // image save
        File file = new File(folder, fileFullPath);
        try{
            file.createNewFile();
            try (FileOutputStream outstream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
            }
        }catch(Exception e){
            NALog.log(e.toString());
            return "";
        }
        return file.getAbsolutePath();
    }

    /**
     * Accepts null, and any exception from recycle is logged rather than propagated.
     */
    public static void recycle(Bitmap bitmap)
    {
        try {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        catch (Exception e)
        {
            NALog.log(e.toString());
        }
    }

    /**
     * Fits the bitmap inside (w-40)x(h-40) while keeping its aspect ratio. The input is recycled
     * unless it already has the target size, and a mutable ARGB_8888 copy is returned.
     */
    public static Bitmap getScalBitmap(Bitmap bitmap, int w, int h)
    {
        Bitmap scaledBitmap;

        int orgWidth = bitmap.getWidth();
        int orgHeight = bitmap.getHeight();

        NALog.log("mOrgBitmap w = " + orgWidth + ", h = " + orgHeight);
        NALog.log("imageview w = " + w + ", h = " + h);

        int nTempWidth = w;
        int nTempHeight = h;

        final int RESIZE_BODY = 40;
        nTempWidth = nTempWidth - RESIZE_BODY;
        nTempHeight = h - RESIZE_BODY;
        NALog.log("RESIZE_BODY  w = " + nTempWidth + ", h = " + nTempHeight);

        float widthRatio;
        float HeightRatio;
        widthRatio = ((float) orgWidth / (float)nTempWidth);
        HeightRatio = ((float)orgHeight / (float)nTempHeight);

        NALog.log("widthRatio = " + widthRatio + ", HeightRatio = " + HeightRatio);

        // Whichever dimension overflows its box more drives the scale. Example: a 2000x1000 bitmap
        // for a 1040x840 view gets a 1000x800 box and ratios 2.0 and 1.25, so width wins, x = 0.5,
        // and the result is 1000x500.
        if(widthRatio > HeightRatio)
        {
            float x = (float)nTempWidth / (float)orgWidth;

            int nNewH = (int)(x * (float)orgHeight);

            NALog.log("(float)nNewW / (float)orgWidth = " + x);
            NALog.log("nNewW = " + nTempWidth + " , nNewH = " + nNewH);
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, nTempWidth, nNewH, true);
            NALog.log("scaledBitmapTemp w = " + scaledBitmap.getWidth() + ", h = " + scaledBitmap.getHeight());
        }
        else
        {
            float x = ((float)nTempHeight/(float)orgHeight);

            int nNewW = (int)(x * (float)orgWidth);

            NALog.log("((float)nNewH/(float)orgHeight) = " + x);
            NALog.log("nNewW = " + nNewW + " , nNewH = " + nTempHeight);
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, nNewW, nTempHeight, true);
            NALog.log("scaledBitmap w = " + scaledBitmap.getWidth() + ", h = " + scaledBitmap.getHeight());
        }

        if (bitmap != null && bitmap != scaledBitmap) {
            bitmap.recycle();
        }

        // copy always yields a new mutable bitmap, so the object returned is never scaledBitmap
        // itself.
        bitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);

        return bitmap;

    }

    /**
     * Here contrast is the raw multiplier, where 1 means unchanged, and brightness is added
     * afterwards in 0..255 units. Example: contrast 1.2 and brightness -20 map 100 to 100. Draws
     * bmp through the filter onto a fresh bitmap, leaving bmp untouched.
     */
    public static Bitmap changeBitmapContrastBrightness(Bitmap bmp, float contrast, float brightness) {
        ColorMatrix cmx = new ColorMatrix(new float[]
                {
                        contrast, 0, 0, 0, brightness,
                        0, contrast, 0, 0, brightness,
                        0, 0, contrast, 0, brightness,
                        0, 0, 0, 1, 0
                });

        Bitmap ret = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Canvas canvas = new Canvas(ret);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cmx));
        canvas.drawBitmap(bmp, 0, 0, paint);
        return ret;
    }

    /**
     * Returns the largest power of two for which half of each dimension, divided by it, still
     * meets the request, or 1 when the image already fits. Example: 4000x3000 against 1000x800
     * halves to 2000x1500. Size 2 passes (1000, 750) but 1500/2 = 750 < 800 stops the loop there,
     * so the result is 2 and the decode is 2000x1500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options option, int reqWidth, int reqHeight)
    {
        NALog.log("calculateInSampleSize()");
        int heigth = option.outHeight;
        int width = option.outWidth;

        int inSampleSize = 1;

        NALog.log("reqWidth = " + reqWidth + ", reqHeight = " + reqHeight);
        NALog.log("width = " + width + ", height = " + heigth);
        if(heigth > reqHeight || width > reqWidth)
        {
            NALog.log("height > reqHeight = " + (heigth > reqHeight));
            NALog.log("width > reqWidth = " + (width > reqWidth));
            int halfHeight = heigth / 2;
            int halfWidth = width / 2;

            while((halfHeight / inSampleSize) >= reqHeight && (halfWidth/inSampleSize) >= reqWidth)
                inSampleSize *= 2;
        }

        return inSampleSize;
    }

    /**
     * Maps only the three pure rotation tags. Normal, mirrored and unknown orientations give 0.
     */
    public static int exifOrientationToDegrees(int exifOrientation)
    {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
            return 90;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
            return 180;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
            return 270;
        else
            return 0;
    }
}
