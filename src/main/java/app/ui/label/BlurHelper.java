/*
 * Puts a platform blur on one view and takes it off again. applyBlur remembers the view and sets a
 * clamp-tiled blur with the same radius on both axes. release clears that effect and forgets the
 * view.
 */
package app.ui.label;

import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.view.View;

/**
 * Blurs a view with a RenderEffect (API 31 and above).
 */
public class BlurHelper {

	/**
	 * The view that got the last blur. Because release nulls it, calling release twice, or before
	 * any blur, does nothing.
	 */
	private View view;

	/**
	 * The platform blurs at full resolution, so a sampling factor changes nothing that shows: a
	 * downsampled blur of radius r/sampling looks the same.
	 */
	public void applyBlur(View view, float radius, int sampling) {
		this.view = view;
		view.setRenderEffect(RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP));
	}

	public void release() {
		if (view != null) {
			view.setRenderEffect(null);
			view = null;
		}
	}

	/** The effect follows the view's bounds by itself; nothing is redone on layout. */
	public void onLayout(int left, int top, int right, int bottom) {
	}

	/** The effect is drawn with the view; nothing is drawn here. */
	public void onDraw() {
	}
}
