// Stand-in for UMP's com.google.android.ump.ConsentInformation: an update always succeeds and
// reports that no consent form is needed.
package com.google.android.ump;

import android.app.Activity;

public final class ConsentInformation {
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        // Calls onSuccess before returning, while UMP answers asynchronously.
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public void reset() {
        // No consent state is kept.
    }
}
