/*
 * Calls the given callback with the varargs tags and returns its result.
 */
package com.dalranix.core.utils;

public class InnerMethodUtil {

	public static <T,M>T execute(Callback<T, M> callback,M...tags) {
		return callback.callback(tags);
	}
	public interface Callback<T,M>{
		T callback(M...tags);
	}
}
