package com.garsano.pdf_word_converter;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.parser.PdfImageObject;

/**
 * An image of the page. imageObject is null when iText can't read the image.
 */
public class ImageItem extends Item
{
    public PdfImageObject imageObject;

    public ImageItem(PdfImageObject imageObject, Rectangle rectangle)
    {
        this.imageObject = imageObject;
        this.rectangle = rectangle;
    }
}
