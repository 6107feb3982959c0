// Stand-in for the Google Mobile Ads SDK's banner AdView: ad services are not rebuilt, so it is
// a plain placeholder showing "Ad" centred on a solid amber background at the AdSize in dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor("#FFE082"));
        setTextColor(Color.parseColor("#212121"));
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Loads nothing: no ad is fetched. */
    public void loadAd(AdRequest adRequest) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int widthPx = Math.round(adSize.getWidth() * density);
        int heightPx = Math.round(adSize.getHeight() * density);
        // Measure the text inside the banner's size so it is laid out centred.
        super.onMeasure(MeasureSpec.makeMeasureSpec(resolveSize(widthPx, widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(resolveSize(heightPx, heightMeasureSpec), MeasureSpec.EXACTLY));
    }
}
