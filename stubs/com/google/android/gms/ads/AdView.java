// Stand-in for Google Mobile Ads: the banner view that layouts hold. It stays empty, since no ad is ever served here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Does nothing: no banner is served here. */
    public void loadAd(AdRequest request) {
    }
}
