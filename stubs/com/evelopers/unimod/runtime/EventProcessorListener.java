/*
 * Stand-in for the UniMod runtime, which no registry serves: written from this project's calls.
 */
package com.evelopers.unimod.runtime;

import com.evelopers.unimod.core.stateworks.Event;

public interface EventProcessorListener {
	void eventStarted(Event event, String state);

	/** event is null for a transition that has none. */
	void transitionFired(String source, String target, Event event);
}
