/*
 * Stacks every child at its own top left corner and sizes itself to the largest child. onMeasure
 * gives each child a width from the parent's spec and the child's own width. The height is exact
 * when flexHeight is set, and otherwise derived the same way as the width. The LayoutParams
 * overrides make every child carry this class's params, which onMeasure casts to without a check.
 */
package com.solvavo.api.ui.flex;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layout that places each child at its top left corner; a child whose flexHeight is set is
 * given exactly that height.
 */
public class KonyFlexLayout extends ViewGroup {

	public KonyFlexLayout(Context context) {
		super(context);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		/** The bit pattern of a NaN double: no flex height. */
		public static final long FLEX_HEIGHT_UNSET = 9221120237041090560L;

		/** The child's height in pixels, or FLEX_HEIGHT_UNSET. */
		public long flexHeight = FLEX_HEIGHT_UNSET;

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// For example, a set flexHeight of 120 makes the child exactly 120 px tall, whatever
			// its own height parameter says.
			int childHeightSpec = lp.flexHeight != LayoutParams.FLEX_HEIGHT_UNSET
					? MeasureSpec.makeMeasureSpec((int) lp.flexHeight, MeasureSpec.EXACTLY)
					: getChildMeasureSpec(heightMeasureSpec, 0, lp.height);
			child.measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width), childHeightSpec);
			width = Math.max(width, child.getMeasuredWidth());
			height = Math.max(height, child.getMeasuredHeight());
		}
		// With children of 100 by 40 and 60 by 80, the content is 100 by 80; resolveSize then fits
		// that to the parent's specs.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Every child is placed at 0,0, so children overlap rather than line up.
			child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Only the width and height carry over: any margins in other params are dropped, and
		// flexHeight starts unset.
		return new LayoutParams(p.width, p.height);
	}
}
