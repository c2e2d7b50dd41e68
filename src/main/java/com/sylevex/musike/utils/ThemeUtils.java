package com.sylevex.musike.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.sylevex.musike.StorageUtil;
import com.sylevex.musike.ThemeData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Shows a theme's image as a screen's background and keeps the custom theme's imported image.
 */
public class ThemeUtils {

    private static final String CUSTOM_THEME_FILE = "custom_theme";

    private ThemeUtils() {
    }

    /**
     * Shows the saved theme at the saved item; "NONE" keeps the layout's own background.
     */
    public static void showTheme(ViewGroup view, boolean portrait, Context context) {
        StorageUtil storage = new StorageUtil(context);
        // The saved item counts from 1 (its default), positions from 0.
        showTheme(view, storage.loadThemeSelected(), storage.loadThemeItemSelected() - 1, portrait, context);
    }

    /**
     * Shows the image at position of the theme themeId, cropped to the screen in the given
     * orientation. A position past the theme's images shows its first; the custom theme shows
     * ThemeData.getDefaultCustomImage() while it has no image that decodes.
     */
    public static void showTheme(ViewGroup view, String themeId, int position, boolean portrait, Context context) {
        ThemeData theme = findTheme(themeId);
        if (theme == null) {
            return;
        }
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        // This gives the screen's size in the requested orientation, whatever the current one is.
        // For example, a 1080x2340 display asked for landscape gives 2340x1080.
        int width = portrait ? shortSide : longSide;
        int height = portrait ? longSide : shortSide;

        Bitmap bitmap = null;
        if (theme.mIsInBuilt) {
            List<Integer> images = theme.mThemeImageResources;
            // Out-of-range positions, including negative ones, fall back to the first image.
            bitmap = BitmapFactory.decodeResource(res, images.get(position >= 0 && position < images.size() ? position : 0));
        } else {
            List<String> paths = theme.mThemeImagePath;
            String path = paths.get(position >= 0 && position < paths.size() ? position : 0);
            if (path != null) {
                bitmap = decodeFile(path, width, height);
            }
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(res, ThemeData.getDefaultCustomImage());
            }
        }
        // Decoding a resource can still give null, and then the background is left as it is.
        if (bitmap == null) {
            return;
        }
        view.setBackground(new BitmapDrawable(res, crop(bitmap, width, height)));
    }

    /**
     * Copies the image at path into the app's files and returns the copy's path, or null when it
     * can't be read or written.
     */
    public static String SaveFileToLocal(Context context, String path) {
        if (path == null) {
            return null;
        }
        // There is one fixed file name, so each import overwrites the previous copy.
        File copy = new File(context.getFilesDir(), CUSTOM_THEME_FILE);
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return copy.getPath();
    }

    private static ThemeData findTheme(String themeId) {
        List<ThemeData> themes = ThemeData.getThemes();
        if (themes == null) {
            return null;
        }
        for (ThemeData theme : themes) {
            if (theme.mThemeId.equals(themeId)) {
                return theme;
            }
        }
        return null;
    }

    /**
     * Decodes the file, halving its size while it stays at least twice the wanted size.
     */
    private static Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only pass allocates no pixels; it only fills outWidth and outHeight.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // For example, 4320x7680 wanted at 1080x1920 gives sample 4, which decodes to exactly
        // 1080x1920. A step is taken only when both sides stay at least the wanted size.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The centre of the bitmap with the aspect ratio width:height.
     */
    private static Bitmap crop(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = w;
        int cropH = h;
        // The aspect ratios are compared by cross-multiplying in long so that large sizes don't
        // overflow int. An image wider than the target is cut in width, otherwise in height.
        if ((long) w * height > (long) h * width) {
            // For example, 2000x1000 cropped for 1080x1920 keeps a width of 1000 * 1080 / 1920 =
            // 562, starting at x = 719. The minimum of 1 keeps createBitmap's size positive.
            cropW = Math.max(1, (int) ((long) h * width / height));
        } else {
            cropH = Math.max(1, (int) ((long) w * height / width));
        }
        return Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
    }
}
