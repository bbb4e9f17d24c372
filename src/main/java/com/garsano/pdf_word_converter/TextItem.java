package com.garsano.pdf_word_converter;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Rectangle;

/**
 * A run of text with its font name, size and fill colour.
 */
public class TextItem extends Item
{
    public String text;
    public String fontName;
    public float fontSize;
    public BaseColor textcolor;

    public TextItem(String text, String fontName, float fontSize, BaseColor textcolor, Rectangle rectangle)
    {
        this.text = text;
        this.fontName = fontName;
        this.fontSize = fontSize;
        this.textcolor = textcolor;
        this.rectangle = rectangle;
    }
}
