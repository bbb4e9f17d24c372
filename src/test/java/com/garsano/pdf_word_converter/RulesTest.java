/*
 * Checks four app rules, each test building its own inputs: how MyComparator orders FileModel
 * objects, which stored names isExistList finds, how BitmapResizer scales, and the text
 * MainActivity.getFileSize gives. The database test gets its Context from Robolectric.
 */
package com.garsano.pdf_word_converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

public class RulesTest extends AppTest
{
    @Test
    public void comparatorOrdersByDateOrByNameInBothDirections()
    {
        Calendar older = Calendar.getInstance();
        older.add(Calendar.DAY_OF_MONTH, -1);
        FileModel zebra = new FileModel(older, "zebra.pdf", "", "");
        FileModel apple = new FileModel(Calendar.getInstance(), "Apple.pdf", "", "");
        // zebra is a day older, so ascending date puts it first; by name Apple comes before zebra,
        // so the two name checks have the opposite signs.
        assertTrue(new MyComparator("date", true).compare(zebra, apple) < 0);
        assertTrue(new MyComparator("date", false).compare(zebra, apple) > 0);
        assertTrue(new MyComparator("name", true).compare(zebra, apple) > 0);
        assertTrue(new MyComparator("name", false).compare(zebra, apple) < 0);
    }

    @Test
    public void isExistListLooksOnlyAtStoredPdfNames()
    {
        SQLiteDbHelper store = new SQLiteDbHelper(RuntimeEnvironment.getApplication());
        store.addFile(new FileModel(Calendar.getInstance(), "a.pdf", "content://docs/a.pdf", "1 Kb"));
        store.addRecent(new FileModel(Calendar.getInstance(), "b.docx", "content://docs/b.docx", "1 Kb"));
        // a.pdf is stored through addFile and b.docx only through addRecent, so only the first
        // must be found.
        assertTrue(store.isExistList("a.pdf"));
        assertFalse(store.isExistList("b.docx"));
    }

    @Test
    public void scaledDownBitmapKeepsItsRatioAndASmallOneStays()
    {
        Bitmap wide = Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888);
        Bitmap scaled = BitmapResizer.getScaledDownBitmap(wide, 400, true);
        // An 800x200 bitmap scaled to width 400 keeps its 4:1 ratio, giving 400x100.
        assertEquals(400, scaled.getWidth());
        assertEquals(100, scaled.getHeight());
        // A bitmap already at the 400 limit comes back as the same object.
        assertSame(scaled, BitmapResizer.getScaledDownBitmap(scaled, 400, false));
    }

    @Test
    public void fileSizeTruncatesToKbAndMb()
    {
        // Sizes are cut down, not rounded: 1023 bytes gives 0 Kb, 1048575 (one byte under
        // 1024*1024) gives 1023 Kb, and 1572864 (1.5 Mb) gives 1 Mb.
        assertEquals("0 Kb", MainActivity.getFileSize(1023));
        assertEquals("1023 Kb", MainActivity.getFileSize(1048575));
        assertEquals("1 Mb", MainActivity.getFileSize(1572864));
    }
}
