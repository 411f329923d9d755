/*
 * A callback told which context menu entry the user picked.
 */
package app.ui.label;

public interface ContextMenuItemListener {

	void onItemClick(ContextMenuItem item);
}
