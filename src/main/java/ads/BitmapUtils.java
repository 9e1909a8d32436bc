/*
 * Decodes images from app assets or content URIs at a size reduced to fit the screen, reads a
 * photo's EXIF rotation, and writes a bitmap, rotated if needed, out as a JPEG. Both loaders
 * decode twice. A bounds-only pass reads the image size, calculateInSampleSize turns that size and
 * the screen size into a downscale factor, and a second pass decodes the pixels from a freshly
 * opened stream. readExifRotation returns degrees (0, 90, 180 or 270), which is the form the
 * rotation parameters of the other methods take.
 */
package ads;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.DisplayMetrics;

import timber.log.Timber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapUtils {

    /**
     * Starts at 1 and doubles while half the image is still larger than the requested size on
     * either side, so the result is always a power of two. A zero requested side returns 1.
     * Example: a 4000x3000 image with a 1080x1920 request gives halves of 2000 and 1500. At factor
     * 1, 2000 > 1080, so the factor becomes 2. At 2, 1000 and 750 both fit, so the result is 2.
     */
    public static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        if (reqWidth == 0 || reqHeight == 0) {
            return 1;
        }
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    || (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }

        }
        return inSampleSize;
    }

    public static Bitmap loadAssetBitmap(Context context, String assetFile) throws IOException {
        final AssetManager assets = context.getAssets();
        InputStream is = assets.open(assetFile);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // In the bounds-only pass only outWidth and outHeight are filled and no pixels are
        // allocated. The pass still consumes the stream, which is why the asset is opened again
        // before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        is.close();
        DisplayMetrics displaymetrics = StringUtils.getDisplayMetrics(context);
        // The screen-based factor is scaled by 1.5 and truncated: 1 stays 1, 2 becomes 3 and 4
        // becomes 6, so assets are asked to decode smaller than the plain factor would give.
        options.inSampleSize = (int) (calculateInSampleSize(options, displaymetrics.widthPixels, displaymetrics.heightPixels) * 1.5);
        options.inJustDecodeBounds = false;
        is = assets.open(assetFile);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        is.close();
        return bitmap;
    }

    public static Bitmap loadBitmapFromUri(Context context, Uri uri, int rotation) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // read size only, do not load image
        InputStream is = resolver.openInputStream(uri);
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        is.close();

        DisplayMetrics displaymetrics = StringUtils.getDisplayMetrics(context);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        // A quarter-turn swaps the screen sides before sampling. On a 1080x1920 screen, a
        // 90-degree image is measured against 1920x1080, which matches the image's unrotated
        // shape.
        if (rotation == 90 || rotation == 270) {
            int t = width;
            width = height;
            height = t;
        }
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;

        // load image
        is = resolver.openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        is.close();

        return bitmap;
    }

    /**
     * read EXIF rotation
     */
    public static int readExifRotation(Context context, Uri uri, String photoPath) {
        int rotate = 0;
        try {
            // Observers of the URI are notified first. The orientation is then read from the file
            // at photoPath, not through the URI.
            context.getContentResolver().notifyChange(uri, null);
            File imageFile = new File(photoPath);
            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotation tags map to degrees. Normal, flipped, transposed or
            // missing orientation leaves 0. Any failure, such as an unreadable path, is logged and
            // also gives 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
            Timber.d("Exif orientation: %s", orientation);
            Timber.d("Rotate value: %s", rotate);
        } catch (Exception e) {
            Timber.e(e);
        }
        return rotate;
    }

    public static String saveRotatedBitmap(Context context, Bitmap bitmap, int desiredRotationDegree) {
        FileOutputStream out = null;
        // The target is always the same file in app-private storage, so each call overwrites the
        // previous image. The method returns that file's absolute path, or null when opening,
        // rotating or compressing throws.
        final File dest = new File(context.getFilesDir(), "bg.jpg");
        try {
            out = new FileOutputStream(dest);
            if (desiredRotationDegree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(desiredRotationDegree);

                // Rotation produces a new bitmap sized to the turned bounds, with filtering on, so
                // 90 or 270 degrees swaps width and height. Both branches use JPEG quality 85.
                final Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            }

            out.flush();
            out.close();
            return dest.getAbsolutePath();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        } finally {
            // Runs after the explicit close on success too, and also covers failures where the
            // stream is still open.
            StringUtils.closeQuietly(out);
        }
        return null;
    }
}
