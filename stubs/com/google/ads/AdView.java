// Stand-in for the ad service's banner view (ad services are not rebuilt here): an empty view that
// remembers the requests it was given and shows nothing.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AdView extends View {
	private final List<AdRequest> requests = new ArrayList<AdRequest>();

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// no banner: only the minimum size a screen sets
		setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
	}

	public void loadAd(AdRequest request) {
		requests.add(request);
	}

	public List<AdRequest> getRequests() {
		return requests;
	}

	public void destroy() {
		requests.clear();
	}
}
