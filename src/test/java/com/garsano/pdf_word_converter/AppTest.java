package com.garsano.pdf_word_converter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Launches MainActivity under Robolectric. Its provider stands in for the system's document
 * picker: content://docs/NAME is the file NAME in a temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Static so that Docs, which Robolectric instantiates, can reach the current test's folder;
     * reset sets it before each test.
     */
    static File dir;

    @Before
    public void reset()
    {
        dir = folder.getRoot();
        // These statics on MainActivity outlive a single test, so each test starts at one screen
        // and tab 0.
        MainActivity.screencount = 1;
        MainActivity.tabIndex = 0;
        Robolectric.setupContentProvider(Docs.class, "docs");
        // The open-file counter is static as well, so it is zeroed for each test.
        Docs.open.set(0);
    }

    MainActivity launch(boolean granted)
    {
        if (granted)
        {
            // Without this grant the activity requests the permission instead, which one test
            // relies on.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        // Runs up to 500 rounds of 20 ms, about ten seconds. Each round lets worker threads run,
        // then drains work posted to the main thread. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The file names that the list shows, after a layout pass. */
    static List<String> rows(MainActivity activity)
    {
        RecyclerView list = activity.findViewById(R.id.eventlist);
        // A fixed 1080 by 1920 measure and layout pass makes the RecyclerView lay out its rows as
        // child views to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        // Only rows laid out within 1920 pixels are counted, so a longer list would be cut short.
        for (int i = 0; i < list.getChildCount(); i++)
        {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.filename)).getText().toString());
        }
        return names;
    }

    /** Clicks the item at position of the popup menu that clicking the button opened. */
    static void pick(MainActivity activity, int button, int position)
    {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu's ListView is searched for inside the content of the newest popup window.
        ListView menu = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        // The position is passed as both the position and the id of the clicked item.
        menu.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T> T find(View view, Class<T> type)
    {
        if (type.isInstance(view))
        {
            return type.cast(view);
        }
        // Depth-first search in child order: the first match wins, and null means no view of that
        // type exists.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    public static class Docs extends ContentProvider
    {
        /** How many of the files that it opened are not closed yet. */
        static final AtomicInteger open = new AtomicInteger();

        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            File file = new File(dir, uri.getLastPathSegment());
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++)
            {
                // Only _display_name and _size get values; any other projection column is null.
                row[i] = projection[i].equals("_display_name") ? file.getName() : projection[i].equals("_size") ? file.length() : null;
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException
        {
            try
            {
                open.incrementAndGet();
                // The close listener runs on the main looper, so the count drops only when that
                // looper is idled, as waitFor does.
                return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode), new Handler(Looper.getMainLooper()), e -> open.decrementAndGet());
            }
            catch (java.io.IOException e)
            {
                // The IOException from opening is rethrown as FileNotFoundException, the checked
                // exception openFile declares.
                throw new java.io.FileNotFoundException(e.getMessage());
            }
        }

        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args)
        {
            return 0;
        }
    }
}
