// Stand-in for Play services' ad request (com.google.android.gms.ads.AdRequest): no ad network here.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
