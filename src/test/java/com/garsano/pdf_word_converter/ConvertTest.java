/*
 * End-to-end conversion tests. Each test writes a PDF with iText into the temporary folder, picks
 * it through the fab and the test provider, answers the save intent with out.docx, and reads the
 * result with Apache POI. save waits for three things before reading: the save intent, the listed
 * out.docx row, and Docs reporting no open files, which means the app has finished writing. The
 * checks cover text, colour, font, size and picture order, a wrong then right password with its
 * red error toast, and a JPEG 2000 image.
 */
package com.garsano.pdf_word_converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;

import javax.imageio.ImageIO;

public class ConvertTest extends AppTest
{
    /** Writes a PDF of two lines, the first red, and the image, if any, encrypted if a password is given. */
    private static void pdf(String name, String password, String imageFormat) throws Exception
    {
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(new File(dir, name)));
        if (password != null)
        {
            // The given password is the user password that opens the file; owner is the owner
            // password, and only printing is allowed.
            writer.setEncryption(password.getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128);
        }
        document.open();
        document.add(new Paragraph("First line", new Font(Font.FontFamily.HELVETICA, 11, Font.NORMAL, BaseColor.RED)));
        document.add(new Paragraph("Second line"));
        if (imageFormat != null)
        {
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            // A 60 by 40 image with all pixels left at zero. ImageIO.write returns false when it
            // has no writer for the format, and the assert turns that into a failure.
            assertTrue(ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), imageFormat, image));
            // Drawn on the page's direct content, the picture follows the text in the page.
            Image picture = Image.getInstance(image.toByteArray());
            // Measured from the page bottom, y 600 puts the picture below the two paragraphs near
            // the top of the page.
            picture.setAbsolutePosition(36, 600);
            writer.getDirectContent().addImage(picture);
        }
        document.close();
    }

    private static void pickPdf(MainActivity activity, String name)
    {
        activity.findViewById(R.id.fab).performClick();
        // The fab starts the picker; the test takes that intent and returns a result as if the
        // user had chosen the file.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/" + name)));
    }

    /** Answers the save dialog with out.docx and reads what was written there. */
    private static XWPFDocument save(MainActivity activity) throws Exception
    {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent saver = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, saver.getAction());
        // The suggested name is doc, then digits, then .docx.
        assertTrue(saver.getStringExtra(Intent.EXTRA_TITLE).matches("doc\\d+\\.docx"));
        shadowOf(activity).receiveResult(saver, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/out.docx")));
        waitFor(() -> rows(activity).contains("out.docx"));
        // No open descriptor in Docs means the app has closed out.docx, so POI reads a complete
        // file.
        waitFor(() -> Docs.open.get() == 0);
        return new XWPFDocument(new FileInputStream(new File(dir, "out.docx")));
    }

    private static String text(XWPFDocument document)
    {
        StringBuilder text = new StringBuilder();
        for (XWPFParagraph paragraph : document.getParagraphs())
        {
            text.append(paragraph.getText());
        }
        return text.toString();
    }

    @Test
    public void convertsTextAndImageToDocxListedOnceAndInRecents() throws Exception
    {
        pdf("two.pdf", null, "jpg");
        MainActivity activity = launch(true);
        pickPdf(activity, "two.pdf");
        XWPFDocument document = save(activity);
        // Each line is expected with a leading space and any whitespace around it; (?s) lets the
        // pattern run across line breaks.
        assertTrue(text(document).matches("(?s)\\s* First line\\s* Second line\\s*"));
        assertEquals(1, document.getAllPictures().size());
        // The picture comes after the lines above it.
        XWPFParagraph last = document.getParagraphs().get(document.getParagraphs().size() - 1);
        assertEquals(1, last.getRuns().get(0).getEmbeddedPictures().size());
        XWPFRun first = document.getParagraphs().stream().filter(p -> p.getText().contains("First")).findFirst().get().getRuns().get(0);
        // Colour, size and font are read from the first run of the paragraph that holds the red
        // 11-point Helvetica line.
        assertEquals("FF0000", first.getColor());
        assertEquals(11, first.getFontSizeAsDouble().intValue());
        assertEquals("Helvetica", first.getFontFamily());

        // Going home and picking the same PDF again still starts a save, but the list must show
        // only one two.pdf row.
        activity.findViewById(R.id.bthome).performClick();
        pickPdf(activity, "two.pdf");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(1, Collections.frequency(rows(activity), "two.pdf"));
    }

    private static void answerPassword(MainActivity activity, String password)
    {
        pickPdf(activity, "locked.pdf");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The password field is the first EditText that find meets in the dialog's views.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passwordDialogShowsTheErrorOnAWrongPasswordAndConvertsWithTheRightOne() throws Exception
    {
        pdf("locked.pdf", "secret", null);
        MainActivity activity = launch(true);
        answerPassword(activity, "wrong");
        // A wrong password makes reading the PDF fail. That ends in the red error toast, and no
        // save intent is started.
        waitFor(() -> activity.getString(R.string.conerr).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Color.RED, ((TextView) ShadowToast.getLatestToast().getView()).getCurrentTextColor());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Picking again shows the dialog again, and the right password leads to a normal save.
        answerPassword(activity, "secret");
        assertTrue(text(save(activity)).contains("Second line"));
    }

    @Test
    public void jpeg2000ImageBecomesAPicture() throws Exception
    {
        // This needs an ImageIO writer for jpeg2000 on the test classpath, or the assert in pdf
        // fails.
        pdf("jp2.pdf", null, "jpeg2000");
        MainActivity activity = launch(true);
        pickPdf(activity, "jp2.pdf");
        assertEquals(1, save(activity).getAllPictures().size());
    }
}
