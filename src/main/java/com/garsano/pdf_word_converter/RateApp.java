package com.garsano.pdf_word_converter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks the user to rate the app. The rate button opens the app's store page: the store app
 * first, the web page when no app takes the link.
 */
public class RateApp
{
    private final Activity activity;

    public RateApp(Activity activity)
    {
        this.activity = activity;
    }

    public void showRateDialog()
    {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.ratetitle)
                .setMessage(R.string.ratemessage)
                .setPositiveButton(R.string.ratenow, (dialog, which) -> openStorePage())
                .setNegativeButton(R.string.ratelater, (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void openStorePage()
    {
        String id = activity.getPackageName();
        try
        {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        }
        catch (ActivityNotFoundException e)
        {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
