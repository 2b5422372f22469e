/*
 * Stand-in for the UniMod runtime, which no registry serves: written from this project's calls.
 */
package com.evelopers.unimod.runtime;

import com.evelopers.common.exception.CommonException;

/** Sends events to the engine that started it; disposed when the model reaches a final state. */
public interface EventProvider {
	void init(ModelEngine engine) throws CommonException;

	void dispose();
}
