/*
 * Stand-in for the UniMod runtime, which no registry serves: written from this project's calls.
 */
package com.evelopers.unimod.debug;

import com.evelopers.unimod.runtime.ExceptionHandler;

public class ExceptionHandlerImpl implements ExceptionHandler {
	public void handleException(Exception e) {
		e.printStackTrace();
	}
}
