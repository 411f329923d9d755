/*
 * Margin helpers over an array ordered left, top, right, bottom, which needs at least four
 * entries. For example, adjustForMargins(100, {0, 10, 0, 5}) gives 85.
 */
package app.ui.label;

import android.widget.LinearLayout;

public class LayoutUtil {

	/**
	 * Puts the margins (left, top, right, bottom) into params and gives them to the container.
	 */
	public static void applyMargins(int[] margins, LinearLayout container, LinearLayout.LayoutParams params) {
		params.setMargins(margins[0], margins[1], margins[2], margins[3]);
		container.setLayoutParams(params);
	}

	/**
	 * The height less the top and bottom margins.
	 */
	public static int adjustForMargins(int height, int[] margins) {
		return height - margins[1] - margins[3];
	}
}
