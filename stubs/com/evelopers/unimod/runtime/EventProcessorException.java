/*
 * Stand-in for the UniMod runtime, which no registry serves: written from this project's calls.
 */
package com.evelopers.unimod.runtime;

import com.evelopers.common.exception.CommonException;

public class EventProcessorException extends CommonException {
	private static final long serialVersionUID = 1L;

	public EventProcessorException(String message, Throwable cause) {
		super(message, cause);
	}
}
