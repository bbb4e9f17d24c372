/*
 * Compares two FileModel rows for sorting the file list. When prop is exactly "date", it compares
 * their Calendar dates; for any other prop, it compares filenames ignoring case. When asc is false
 * the sign is flipped, which reverses the order.
 */
package com.garsano.pdf_word_converter;

import java.util.Comparator;

/**
 * Orders files by "date" or by "name" (case-insensitive). asc false gives the reverse order.
 */
public class MyComparator implements Comparator<FileModel>
{
    private final String prop;
    private final boolean asc;

    public MyComparator(String prop, boolean asc)
    {
        this.prop = prop;
        this.asc = asc;
    }

    @Override
    public int compare(FileModel first, FileModel second)
    {
        int result;
        if (prop.equals("date"))
        {
            result = first.getDate().compareTo(second.getDate());
        }
        else
        {
            result = first.getFilename().compareToIgnoreCase(second.getFilename());
        }
        return asc ? result : -result;
    }
}
