package com.garsano.pdf_word_converter;

import com.itextpdf.text.Rectangle;

/**
 * One piece of a PDF page, with the rectangle it fills on the page.
 */
public class Item
{
    public Rectangle rectangle;
}
