package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: an empty ad request.
 */
public final class AdRequest {

    private AdRequest() {
    }

    /**
     * Offers only build(), unlike the SDK's Builder.
     */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
