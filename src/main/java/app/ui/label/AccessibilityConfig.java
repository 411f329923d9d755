/*
 * Holds one global switch that labels read when they handle accessibility actions.
 */
package app.ui.label;

public class AccessibilityConfig {

	/** When true, a label answers accessibility actions only inside a model container. */
	public static boolean accessibilityEnabled = false;
}
