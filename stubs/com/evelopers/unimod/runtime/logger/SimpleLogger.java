/*
 * Stand-in for the UniMod runtime, which no registry serves: written from this project's calls.
 */
package com.evelopers.unimod.runtime.logger;

import org.apache.commons.logging.Log;

import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.EventProcessorListener;

public class SimpleLogger implements EventProcessorListener {
	private final Log log;

	public SimpleLogger(Log log) {
		this.log = log;
	}

	public void eventStarted(Event event, String state) {
		log.debug("event " + event + " in state " + state);
	}

	public void transitionFired(String source, String target, Event event) {
		log.debug("transition " + source + " -> " + target + (event == null ? "" : " on " + event));
	}
}
