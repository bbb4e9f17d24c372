// Stand-in for the consent SDK's entry point: there is no consent service here, so consent is
// never required and no form can be loaded.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform
{
    public static ConsentInformation getConsentInformation(Context context)
    {
        return new ConsentInformation()
        {
            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure)
            {
                // Succeeds at once with no network request, unlike the library, which fetches the
                // consent status.
                success.onConsentInfoUpdateSuccess();
            }

            @Override
            public boolean isConsentFormAvailable()
            {
                return false;
            }

            @Override
            public int getConsentStatus()
            {
                return ConsentStatus.NOT_REQUIRED;
            }
        };
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success, OnConsentFormLoadFailureListener failure)
    {
        // Always fails, while the library loads a form.
        failure.onConsentFormLoadFailure(new FormError());
    }

    public interface OnConsentFormLoadSuccessListener
    {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener
    {
        void onConsentFormLoadFailure(FormError formError);
    }
}
