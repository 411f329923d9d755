/*
 * An interface for the runtime's widget views. Its static default always returns false, so widgets
 * start in the container layout.
 */
package app.ui.label;

/**
 * A view of the runtime that shows a widget.
 */
public interface KonyWidget {

	boolean isPaddingInPixels();

	/**
	 * Whether a widget built from one table uses the skin layout (its view is its own) rather than
	 * a container of its own.
	 */
	static boolean defaultWidgetType() {
		return false;
	}
}
