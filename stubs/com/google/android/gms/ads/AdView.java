/*
 * Stand-in for the mobile ads SDK, which no registry here serves: only the members the list
 * screens call. No ad service is reached: loadAd shows a plain placeholder banner and reports it
 * loaded to the listener on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				setText("Ad banner");
				setGravity(Gravity.CENTER);
				setTextColor(Color.BLACK);
				setBackgroundColor(Color.LTGRAY);
				setPadding(0, 16, 0, 16);
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}
}
