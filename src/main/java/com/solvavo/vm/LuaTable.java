/*
 * Holds a Lua table as a Vector and a Hashtable, where nil always means an absent key, whether
 * reading or writing.
 */
package com.solvavo.vm;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A Lua table: the array part in list, the keyed part in map.
 */
public class LuaTable {

	public Vector<Object> list;
	public Hashtable<Object, Object> map;

	public LuaTable() {
		// 11 and 0.75 match Hashtable's own defaults.
		this(0, 11, 0.75f);
	}

	public LuaTable(int listCapacity, int mapCapacity, float loadFactor) {
		list = new Vector<Object>(listCapacity);
		map = new Hashtable<Object, Object>(mapCapacity, loadFactor);
	}

	/**
	 * Returns the value stored under key, or LuaNil.nil when there is none.
	 */
	public Object getTable(Object key) {
		Object value = map.get(key);
		// Never returns null, so callers test against LuaNil.nil. A null key still throws, because
		// Hashtable allows no null keys.
		return value != null ? value : LuaNil.nil;
	}

	/**
	 * Stores value under key; a nil or null value removes the key.
	 */
	public void setTable(Object key, Object value) {
		// Keeps nil out of the map, so a nil from getTable always means the key is absent.
		if (value == null || value == LuaNil.nil) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
	}
}
