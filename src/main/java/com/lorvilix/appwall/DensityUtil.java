package com.lorvilix.appwall;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DensityUtil {
	public static int dpToPx(Context context, float dp) { 
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Rounds to the nearest pixel: 10 dp at density 1.5 gives 15.
		return (int) (dp * displayMetrics.density + 0.5f);
	}
}
