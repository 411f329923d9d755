/*
 * Skin helpers that answer null instead of throwing on bad skin input, and that test whether a
 * skin holds a table's attributes.
 */
package app.ui.label;

import com.solvavo.vm.LuaTable;

import java.util.Map;

public class SkinUtils {

	/**
	 * The skin for a skin value, or null when the value is no table or an attribute does not parse.
	 */
	public static Skin parseSkin(Object value) {
		if (!(value instanceof LuaTable)) {
			return null;
		}
		try {
			return new Skin((LuaTable) value);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Whether the skin has every attribute of the table with the same value.
	 */
	public static boolean matchesSkinTable(Skin skin, LuaTable table) {
		if (skin == null) {
			return false;
		}
		// Only the table's keyed part is checked, and values are compared with equals. So an empty
		// table matches any non-null skin, and 12.0 does not match an Integer 12.
		for (Map.Entry<Object, Object> entry : table.map.entrySet()) {
			if (!entry.getValue().equals(skin.attributes.getTable(entry.getKey()))) {
				return false;
			}
		}
		return true;
	}
}
