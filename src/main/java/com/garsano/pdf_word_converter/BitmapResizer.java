package com.garsano.pdf_word_converter;

import android.graphics.Bitmap;

public class BitmapResizer
{
    /**
     * Scales the bitmap down, keeping its aspect ratio, so that its longer side is at most
     * maxSide. A bitmap that fits already comes back as it is. When keepOriginal is false, a
     * bitmap that was scaled is recycled.
     */
    public static Bitmap getScaledDownBitmap(Bitmap bitmap, int maxSide, boolean keepOriginal)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxSide && height <= maxSide)
        {
            return bitmap;
        }
        float scale = (float) maxSide / Math.max(width, height);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        if (!keepOriginal)
        {
            bitmap.recycle();
        }
        return scaled;
    }
}
