/*
 * Stand-in for the UniMod runtime, which no registry serves: written from this project's calls.
 */
package com.evelopers.unimod.transform;

import com.evelopers.common.exception.CommonException;

/** A model file that cannot be read or compiled. */
public class TransformException extends CommonException {
	private static final long serialVersionUID = 1L;

	public TransformException(String message) {
		super(message);
	}
}
