package com.garsano.pdf_word_converter;

import java.util.Calendar;

/**
 * One listed file: a picked PDF or a written document, with its date, name, stored URI and size
 * text.
 */
public class FileModel
{
    private final Calendar date;
    private final String filename;
    private final String uri;
    private final String size;

    public FileModel(Calendar date, String filename, String uri, String size)
    {
        this.date = date;
        this.filename = filename;
        this.uri = uri;
        this.size = size;
    }

    public Calendar getDate()
    {
        return date;
    }

    public String getFilename()
    {
        return filename;
    }

    public String getUri()
    {
        return uri;
    }

    public String getSize()
    {
        return size;
    }
}
