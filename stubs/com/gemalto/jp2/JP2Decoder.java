// Stand-in for the JPEG 2000 decoder library: it decodes for real by handing on to jai-imageio's
// JPEG 2000 reader.
package com.gemalto.jp2;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class JP2Decoder
{
    private final byte[] data;

    public JP2Decoder(byte[] data)
    {
        this.data = data;
    }

    /**
     * jai-imageio decodes every quality layer, so the count is not used.
     */
    public JP2Decoder setLayersToDecode(int layers)
    {
        return this;
    }

    /**
     * Returns the decoded image, or null when the bytes are no image that can be read.
     */
    public Bitmap decode()
    {
        try
        {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image == null)
            {
                return null;
            }
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        }
        catch (IOException e)
        {
            return null;
        }
    }
}
