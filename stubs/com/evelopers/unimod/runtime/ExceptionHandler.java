/*
 * Stand-in for the UniMod runtime, which no registry serves: written from this project's calls.
 */
package com.evelopers.unimod.runtime;

public interface ExceptionHandler {
	void handleException(Exception e);
}
