package com.pelvalor.android.weight.edittext;

import android.content.Context;

import com.pelvalor.android.weight.QuaviViaWeightApplication;

/**
 * A picture that emoji text names by its raw resource name, e.g. &lt;img src="mood03"&gt;, rather
 * than by an emoji's display text.
 */
public class Baccarat {

	public final int resourceId;

	private Baccarat(int resourceId) {
		this.resourceId = resourceId;
	}

	/** null when the application has no raw resource of that name. */
	public static Baccarat getBaccaratByText(String text) {
		Context context = QuaviViaWeightApplication.getAppContext();
		int resourceId = context.getResources().getIdentifier(text, "raw", context.getPackageName());
		return resourceId == 0 ? null : new Baccarat(resourceId);
	}
}
