package com.garsano.pdf_word_converter;

import android.graphics.Color;
import android.net.Uri;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.DocumentFont;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.Matrix;
import com.itextpdf.text.pdf.parser.PdfImageObject;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.itextpdf.text.pdf.parser.Vector;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads every page of a PDF with iText and hands its text runs and images, in page order, to
 * MainActivity.createFile on the UI thread. A PDF that can't be read (a wrong password, a broken
 * file) ends in the red error toast instead.
 */
public class PdfContentExtractor implements RenderListener
{
    private final Uri uri;
    private final MainActivity activity;
    private final String password;
    private final List<Item> items = new ArrayList<>();

    public PdfContentExtractor(Uri uri, MainActivity activity, String password)
    {
        this.uri = uri;
        this.activity = activity;
        this.password = password;
    }

    /**
     * Runs on the calling thread, so it is called from a worker.
     */
    public void execute()
    {
        try (InputStream stream = activity.getContentResolver().openInputStream(uri))
        {
            PdfReader reader = new PdfReader(stream, password.getBytes());
            PdfReaderContentParser parser = new PdfReaderContentParser(reader);
            for (int page = 1; page <= reader.getNumberOfPages(); page++)
            {
                parser.processContent(page, this);
            }
            reader.close();
            activity.runOnUiThread(() -> activity.createFile(items));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            activity.runOnUiThread(() -> new CustomToast(activity, activity.getString(R.string.conerr), Color.RED).show());
        }
    }

    @Override
    public void renderText(TextRenderInfo info)
    {
        Vector bottom = info.getDescentLine().getStartPoint();
        Vector top = info.getAscentLine().getEndPoint();
        DocumentFont font = info.getFont();
        // The size is the run's height over the font's height at size 1, rounded to a thousandth so
        // that float error does not turn 11 into 10.999.
        float height = top.get(Vector.I2) - bottom.get(Vector.I2);
        float unit = font.getFontDescriptor(BaseFont.ASCENT, 1) - font.getFontDescriptor(BaseFont.DESCENT, 1);
        // A subset font's name carries a six-letter tag, as in ABCDEF+Arial.
        String name = font.getPostscriptFontName().replaceFirst("^[A-Z]{6}\\+", "");
        Rectangle rectangle = new Rectangle(bottom.get(Vector.I1), bottom.get(Vector.I2), top.get(Vector.I1), top.get(Vector.I2));
        items.add(new TextItem(info.getText(), name, Math.round((unit > 0 ? height / unit : height) * 1000) / 1000f, info.getFillColor(), rectangle));
    }

    @Override
    public void renderImage(ImageRenderInfo info)
    {
        PdfImageObject image = null;
        try
        {
            image = info.getImage();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        Matrix ctm = info.getImageCTM();
        float left = ctm.get(Matrix.I31);
        float bottom = ctm.get(Matrix.I32);
        items.add(new ImageItem(image, new Rectangle(left, bottom, left + ctm.get(Matrix.I11), bottom + ctm.get(Matrix.I22))));
    }

    @Override
    public void beginTextBlock()
    {
    }

    @Override
    public void endTextBlock()
    {
    }
}
