package com.moengage.core.exception;

/**
 * Unchecked, so callers need not declare it; adds nothing beyond its type.
 */
public class InvalidFilterStateException extends IllegalStateException {
	
	public InvalidFilterStateException(String s) {
		super(s);
	}
}
