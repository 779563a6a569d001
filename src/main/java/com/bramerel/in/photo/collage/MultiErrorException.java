/*
 * Exception that carries several failures at once, using the first one as its cause.
 */
package com.bramerel.in.photo.collage;

import java.util.ArrayList;
import java.util.List;

public class MultiErrorException extends Exception {
	public static final long serialVersionUID = 1L;

	public Throwable[] exceptions;

	public MultiErrorException(String message, Throwable[] exceptions) {
		super(message, exceptions != null && exceptions.length > 0 ? exceptions[0]
				: null);
		// An empty array is stored as null, so getExceptions returns null rather than an empty
		// array.
		this.exceptions = exceptions != null && exceptions.length > 0 ? exceptions
				: null;
	}

	public Throwable[] getExceptions() {
		return exceptions;
	}

	@Deprecated
	public List<Exception> getExceptionList() {
		List<Exception> list = new ArrayList<Exception>();
		if (exceptions == null)
			return list;
		for (Throwable ex : exceptions) {
			if (ex instanceof Exception) {
				list.add((Exception) ex);
			} else {
				// Throwables that are not Exceptions, such as Errors, are wrapped, so the list
				// keeps one entry per stored failure.
				Exception newEx = new Exception(ex);
				list.add(newEx);
			}
		}
		return list;
	}

	@Deprecated
	public MultiErrorException(List<Exception> exceptions) {
		this("There were multiple errors.", exceptions.toArray(new Exception[exceptions.size()]));
	}
}
