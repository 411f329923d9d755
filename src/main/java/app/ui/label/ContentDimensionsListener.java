/*
 * A callback that a view calls with its measured natural content size.
 */
package app.ui.label;

/**
 * Receives a view's natural content size in pixels.
 */
public interface ContentDimensionsListener {

	void onDimensionsChanged(int width, int height);
}
