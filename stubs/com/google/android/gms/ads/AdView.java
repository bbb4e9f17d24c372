// Stand-in for the ad SDK's banner view: it shows no ads and keeps the last request it was given.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
    public AdRequest loadedRequest;

    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void loadAd(AdRequest request)
    {
        loadedRequest = request;
    }

    public void destroy()
    {
        loadedRequest = null;
    }
}
