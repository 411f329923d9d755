/*
 * A singleton compared by identity; the private constructor keeps it the only instance.
 */
package com.solvavo.vm;

/**
 * Lua's nil: the one value that stands for "no value".
 */
public final class LuaNil {

	public static final LuaNil nil = new LuaNil();

	private LuaNil() {
	}

	@Override
	public String toString() {
		return "nil";
	}
}
