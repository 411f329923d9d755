/*
 * Draws a label background from two colours, and remembers a padding and a focus flag. setPadding
 * and setFocusState change what getPadding reports and what draw paints. getConstantState lets a
 * container such as StateListDrawable make copies that keep both colours, the padding and the
 * focus flag.
 */
package app.ui.label;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A skin's background: its colour filling the bounds and, in the focus state, a frame in the
 * skin's text colour. It carries the padding the label gives it.
 */
public class SkinDrawable extends Drawable {

	/**
	 * Stroke width in pixels; draw insets the frame by half of this.
	 */
	private static final int FRAME_WIDTH = 2;

	private final Paint fill = new Paint();
	private final Paint frame = new Paint();
	private Rect padding = null;
	private boolean focusState = false;

	public SkinDrawable(int backgroundColor, int frameColor) {
		fill.setColor(backgroundColor);
		frame.setColor(frameColor);
		frame.setStyle(Paint.Style.STROKE);
		frame.setStrokeWidth(FRAME_WIDTH);
	}

	public void setPadding(Rect padding) {
		// Copied, so a later change to the caller's Rect does not move the label's content. Copies
		// made through newDrawable share this Rect, and that holds because setPadding always
		// replaces it and never changes it in place.
		this.padding = new Rect(padding);
	}

	/**
	 * Writes the padding that was set into out; false when none was.
	 */
	@Override
	public boolean getPadding(Rect out) {
		if (padding == null) {
			// Drawable's default reports zero padding and returns false.
			return super.getPadding(out);
		}
		out.set(padding);
		return true;
	}

	public void setFocusState(boolean focusState) {
		this.focusState = focusState;
		// invalidateSelf asks the holder to redraw, so the frame appears or disappears at once.
		invalidateSelf();
	}

	/**
	 * A StateListDrawable of skin drawables needs each one's constant state.
	 */
	@Override
	public ConstantState getConstantState() {
		return new ConstantState() {
			@Override
			public Drawable newDrawable() {
				SkinDrawable copy = new SkinDrawable(fill.getColor(), frame.getColor());
				copy.padding = padding;
				copy.focusState = focusState;
				return copy;
			}

			@Override
			public int getChangingConfigurations() {
				return 0;
			}
		};
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		canvas.drawRect(bounds, fill);
		if (focusState) {
			// A stroke is centred on its path, so insetting by half the width (1 px here) keeps
			// the whole 2 px frame inside the bounds.
			float inset = FRAME_WIDTH / 2f;
			canvas.drawRect(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset, frame);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		fill.setAlpha(alpha);
		frame.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		fill.setColorFilter(colorFilter);
		frame.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Translucent, because either colour may carry alpha, and the default background is
		// transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
