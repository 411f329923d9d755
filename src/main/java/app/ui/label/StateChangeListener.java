/*
 * Lets a view pass measured or derived state back to its widget, by key.
 */
package app.ui.label;

/**
 * Receives the state a view reports back (numberOfLines, textStyle, fontMetrics); a null value
 * clears it.
 */
public interface StateChangeListener {

	void setProperty(String key, Object value);
}
