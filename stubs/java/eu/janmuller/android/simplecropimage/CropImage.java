/*
 * Stand-in for simplecropimage (eu.janmuller.android.simplecropimage.CropImage): the library is not
 * served by any registry reachable here. Instead of an interactive crop screen it centre-crops the
 * file at image-path in place to aspectX:aspectY and returns at once.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Unlike the library's interactive crop screen, this stub at once overwrites the file with its
 * largest centred aspectX:aspectY region and returns RESULT_OK. A missing path or aspect leaves
 * the file unchanged, and scale is ignored.
 */
public class CropImage extends Activity {

    public static final String IMAGE_PATH = "image-path";
    public static final String ASPECT_X = "aspectX";
    public static final String ASPECT_Y = "aspectY";
    public static final String SCALE = "scale";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(IMAGE_PATH);
        int aspectX = getIntent().getIntExtra(ASPECT_X, 0);
        int aspectY = getIntent().getIntExtra(ASPECT_Y, 0);
        if (path != null && aspectX > 0 && aspectY > 0) {
            cropInPlace(path, aspectX, aspectY);
        }
        setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
        finish();
    }

    private static void cropInPlace(String path, int aspectX, int aspectY) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if ((long) width * aspectY > (long) height * aspectX) {
            cropWidth = (int) ((long) height * aspectX / aspectY);
        } else {
            cropHeight = (int) ((long) width * aspectY / aspectX);
        }
        if (cropWidth < 1 || cropHeight < 1 || (cropWidth == width && cropHeight == height)) {
            source.recycle();
            return;
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2,
                (height - cropHeight) / 2, cropWidth, cropHeight);
        boolean png = path.toLowerCase().endsWith(".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            android.util.Log.e("CropImage", "Could not write " + path, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (cropped != source) {
            cropped.recycle();
        }
        source.recycle();
    }
}
