/*
 * Stand-in for the UniMod runtime, which no registry serves: written from this project's calls.
 */
package com.evelopers.common.exception;

public class CommonException extends Exception {
	private static final long serialVersionUID = 1L;

	public CommonException(String message) {
		super(message);
	}

	public CommonException(String message, Throwable cause) {
		super(message, cause);
	}
}
