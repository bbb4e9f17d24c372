package com.garsano.pdf_word_converter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start command: launches MainActivity with the storage permissions granted and
 * prints the views on screen. Its name keeps it out of the test run.
 */
public class Launch extends AppTest
{
    @Test
    public void launch() throws InterruptedException
    {
        MainActivity activity = launch(true);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.getWindow().getDecorView(), "");
        System.out.println("Listed files: " + rows(activity));
    }

    private static void print(View view, String indent)
    {
        if (!view.isShown())
        {
            return;
        }
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
