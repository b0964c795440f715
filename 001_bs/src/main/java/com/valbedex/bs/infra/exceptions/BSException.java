package com.valbedex.bs.infra.exceptions;

/**
 * Super class of all exceptions thrown by the platform
 *
 */
public class BSException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not declare it. The given exception is kept as the cause.
	 */
	public BSException(Exception e) {
		super(e);
	}
	public BSException(String s) {
		super(s);
	}
	public BSException(String s, Throwable e) {
		super(s, e);
	}
}
