package com.lorvilix.appwall;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DensityUtil {
	public static int dpToPx(Context context, float dp) { 
		int offset = 0;
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Rounds to the nearest pixel: 10 dp at density 1.5 gives 15.
		offset = (int) (dp * displayMetrics.density + 0.5f);
		return offset;
	}
}
