/*
 * Unchecked error for a mandatory key that could not be found; its message names both the key and
 * the context it was looked up for.
 */
package com.valbedex.bs.infra.exceptions;

/**
 * Thrown when a mandatory key is not found
 *
 */
public class KeyNotFoundException extends BSException {

	private static final long serialVersionUID = 1L;

	public KeyNotFoundException(String key, String context) {
		super("Mandatory key '" + key + "' not found for "+context+".");
	}
	public KeyNotFoundException(String key, String context, Exception e) {
		super("Mandatory key '" + key + "' not found for "+context+".", e);
	}

}
