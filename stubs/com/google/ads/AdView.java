//Stand-in for the ad SDK's banner (com.google.ads.AdView): it takes the request and shows no ad.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void a(c request) {
	}
}
