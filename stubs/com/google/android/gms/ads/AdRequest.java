// Plain stand-in for Google's mobile-ads library, which no registry here serves: it serves no ads.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
