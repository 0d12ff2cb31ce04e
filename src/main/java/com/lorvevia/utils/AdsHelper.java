package com.lorvevia.utils;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/** Puts the banner of the given ad unit into a layout. */
public class AdsHelper {

    public static AdView loadBanner(Context context, ViewGroup layout, String adUnitId, boolean load) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        layout.addView(adView);
        if (load) {
            adView.loadAd(new AdRequest.Builder().build());
        }
        return adView;
    }
}
