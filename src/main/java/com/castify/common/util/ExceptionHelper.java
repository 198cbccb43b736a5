/*
 * Walks a throwable's cause chain, starting with the throwable itself, to find an instance of a
 * class or one of its subclasses. For example, a SocketTimeoutException set as the cause of a
 * RuntimeException matches IOException.
 */
package com.castify.common.util;

/**
 * Helpers for exceptions and their causes.
 */
public class ExceptionHelper {

	/**
	 * Tells whether the exception or any cause in its chain is an instance of the given class.
	 */
	public static boolean containsInstanceOf(Throwable p_Ex, Class<? extends Throwable> p_Class) {
		for (Throwable ex = p_Ex; ex != null; ex = ex.getCause()) {
			if (p_Class.isInstance(ex)) {
				return true;
			}
		}
		return false;
	}
}
