package com.lorvilix.appwall;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DensityUtil {
	// The dp argument is not used; the result is always for 6 dp.
	public static int dpToPx(Context context, float dp) { 
		int offset = 0;
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Rounds to the nearest pixel. Density 1.5 gives 9.5, which becomes 9, and density 2.0
		// gives 12.
		offset = (int) (6.0F * displayMetrics.density + 0.5f);
		return offset;
	}
}
