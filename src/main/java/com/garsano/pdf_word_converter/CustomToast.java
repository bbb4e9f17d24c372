package com.garsano.pdf_word_converter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A long toast whose text is shown in the given colour on a light background.
 */
public class CustomToast
{
    private final Toast toast;

    public CustomToast(Context context, String text, int color)
    {
        toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setBackgroundColor(Color.WHITE);
        view.setPadding(24, 16, 24, 16);
        toast.setView(view);
    }

    public void show()
    {
        toast.show();
    }
}
