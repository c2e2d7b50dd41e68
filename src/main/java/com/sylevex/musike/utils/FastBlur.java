package com.sylevex.musike.utils;

import android.graphics.Bitmap;

/**
 * Box blur over a bitmap's pixels: each pixel becomes the mean of the square of side
 * 2 * radius + 1 around it, computed as a horizontal then a vertical running sum.
 */
public class FastBlur {

    private FastBlur() {
    }

    /**
     * Blurs in place when canReuseInBitmap is set and the bitmap is mutable, else a mutable copy.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 returns the bitmap unblurred, but still copied when copying was
        // required.
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The first pass blurs rows (length w, step 1) into temp; the second blurs columns (length
        // h, step w) back into pixels.
        blurLines(pixels, temp, w, h, 1, w, radius);
        blurLines(temp, pixels, h, w, w, 1, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs `lines` lines of `length` pixels; pixel i of line l is at l * lineStep + i * step.
     * Pixels beyond an edge repeat the edge pixel.
     */
    private static void blurLines(int[] src, int[] dst, int length, int lines, int step, int lineStep, int radius) {
        int size = 2 * radius + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // The window is primed with positions -radius to radius, with edge pixels repeated.
            for (int k = -radius; k <= radius; k++) {
                int p = src[base + clamp(k, length) * step];
                // The unsigned shift keeps alpha from sign-extending when its top bit is set.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // The integer mean truncates. For example, radius 1 over 10, 11, 11 gives 32 / 3 =
                // 10.
                dst[base + i * step] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                // Sliding the window drops position i - radius and adds i + radius + 1, so the
                // next sum covers i + 1 +/- radius.
                int out = src[base + clamp(i - radius, length) * step];
                int in = src[base + clamp(i + radius + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
