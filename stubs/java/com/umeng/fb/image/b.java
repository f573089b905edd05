/*
 * Stand-in for the Umeng feedback SDK's obfuscated image helper com.umeng.fb.image.b, which
 * com.lantador.umenglib.UMengB extends: a(Bitmap) gives a copy of a large picture scaled down for
 * upload (longest side at most 1000 px); a smaller one is returned as it is.
 */
package com.umeng.fb.image;

import android.graphics.Bitmap;

public class b {

    private static final int MAX_SIDE = 1000;

    public static Bitmap a(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer <= MAX_SIDE) {
            return bitmap;
        }
        float scale = (float) MAX_SIDE / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }
}
