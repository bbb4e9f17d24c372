// Stand-in for the consent SDK's consent state.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentInformation
{
    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure);

    boolean isConsentFormAvailable();

    int getConsentStatus();

    /**
     * Unlike the library, this stub lacks the UNKNOWN and OBTAINED statuses.
     */
    final class ConsentStatus
    {
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
    }

    interface OnConsentInfoUpdateSuccessListener
    {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener
    {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
