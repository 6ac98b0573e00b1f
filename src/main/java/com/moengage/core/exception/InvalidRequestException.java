/*
 * Unchecked IllegalStateException subclass that carries only a message string.
 */
package com.moengage.core.exception;

public class InvalidRequestException extends IllegalStateException {
	
	public InvalidRequestException(String s) {
		super(s);
	}
}
