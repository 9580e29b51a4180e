// Stand-in for Google Mobile Ads: an ad request. It carries nothing, since no ad is ever served here.
package com.google.android.gms.ads;

public final class AdRequest {

    /** The error code an InterstitialAd reports for every load here: the request found no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** Builds an AdRequest. */
    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
