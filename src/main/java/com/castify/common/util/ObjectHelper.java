/*
 * Null-safe equality test: a null first argument equals only null, and otherwise the first
 * argument's equals decides.
 */
package com.castify.common.util;

/**
 * Helpers for objects.
 */
public class ObjectHelper {

	/** Null-safe equality: two nulls are equal. */
	public static boolean equals(Object p_First, Object p_Second) {
		return p_First == null ? p_Second == null : p_First.equals(p_Second);
	}
}
