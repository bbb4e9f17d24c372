/*
 * Saves FileModel records in one SQLite database whose two tables share the same shape, and reads
 * them back. Public add and get methods choose the table and pass it to the shared insert and read
 * helpers. These helpers turn the Calendar date into text and back with one fixed pattern.
 */
package com.garsano.pdf_word_converter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Stores the picked PDFs (table files) and the written documents (table recents). Dates are kept
 * as text, so reading them back may throw ParseException.
 */
public class SQLiteDbHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "pdfconverter.db";
    private static final String FILES = "files";
    private static final String RECENTS = "recents";
    /**
     * Used both to write and to parse dates, so changing it makes stored rows unreadable and read
     * then throws ParseException.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public SQLiteDbHelper(Context context)
    {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        for (String table : new String[]{FILES, RECENTS})
        {
            // Both tables get identical columns, so insert and read can serve either one given
            // only its name.
            db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date TEXT, uri TEXT, size TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public void addFile(FileModel file)
    {
        insert(FILES, file);
    }

    public void addRecent(FileModel file)
    {
        insert(RECENTS, file);
    }

    public boolean isExistList(String name)
    {
        // Searches only the files table for an exact name match; the name is bound as a parameter.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id FROM " + FILES + " WHERE name = ?", new String[]{name}))
        {
            return cursor.moveToFirst();
        }
    }

    public List<FileModel> getAllFiles() throws ParseException
    {
        return read(FILES);
    }

    public List<FileModel> getRecents() throws ParseException
    {
        return read(RECENTS);
    }

    private void insert(String table, FileModel file)
    {
        ContentValues values = new ContentValues();
        values.put("name", file.getFilename());
        // Locale.US keeps the digits in one format whatever the device locale, so read can parse
        // them back.
        values.put("date", new SimpleDateFormat(DATE_FORMAT, Locale.US).format(file.getDate().getTime()));
        values.put("uri", file.getUri());
        values.put("size", file.getSize());
        getWritableDatabase().insert(table, null, values);
    }

    private List<FileModel> read(String table) throws ParseException
    {
        List<FileModel> files = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        // Ordering by id returns rows in the order they were inserted, because AUTOINCREMENT ids
        // only grow.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT name, date, uri, size FROM " + table + " ORDER BY id", null))
        {
            while (cursor.moveToNext())
            {
                Calendar date = Calendar.getInstance();
                // One unparseable date stops the whole read with ParseException, and the rows
                // collected so far are lost.
                date.setTime(format.parse(cursor.getString(1)));
                // Columns are read by their position in the SELECT: 0 name, 1 date, 2 uri, 3 size.
                files.add(new FileModel(date, cursor.getString(0), cursor.getString(2), cursor.getString(3)));
            }
        }
        return files;
    }
}
