/*
 * An immutable menu entry, all fixed at construction: a key, the title the user sees, and whether
 * the menu lists it at all.
 */
package app.ui.label;

/**
 * One entry of a label's context menu.
 */
public class ContextMenuItem {

	private final String menuKey;
	private final String title;
	private final boolean visible;

	public ContextMenuItem(String menuKey, String title, boolean visible) {
		this.menuKey = menuKey;
		this.title = title;
		this.visible = visible;
	}

	public String getMenuKey() {
		return menuKey;
	}

	public String getTitle() {
		return title;
	}

	public boolean isVisible() {
		return visible;
	}
}
