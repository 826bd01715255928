/*
 * Contract for a cancellable result of type T that callers can block on and then read.
 */
package com.calsalin.instaquote.imagecrop;

import java.util.concurrent.ExecutionException;

public interface Cancelable<T>
{

	boolean requestCancel();

	void await() throws InterruptedException;

	T get() throws InterruptedException , ExecutionException;
}
