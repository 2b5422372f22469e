/*
 * Stand-in for the UniMod runtime, which no registry serves: written from this project's calls.
 */
package com.evelopers.unimod.runtime;

import java.util.List;

import com.evelopers.common.exception.CommonException;
import com.evelopers.unimod.core.stateworks.Model;

public class ModelEngine {
	private final ControlledObjectsMap objects;
	private final List<EventProvider> providers;
	private final EventProcessor processor;
	private final EventManager manager;

	/**
	 * ownThread: events are processed on the engine's own thread, else in the caller's. validate:
	 * every action and input must name an existing method now.
	 */
	public ModelEngine(Model model, ControlledObjectsMap objects, List<EventProvider> providers, boolean ownThread,
			boolean validate) throws CommonException {
		this.objects = objects;
		this.providers = providers;
		processor = new EventProcessor(model, objects);
		manager = new EventManager(this, ownThread);
		if (validate)
			processor.validate();
	}

	/** Initializes the event providers, then enters the initial state. */
	public void start() throws CommonException {
		for (EventProvider p : providers)
			p.init(this);
		manager.start();
	}

	/** Called once the model reaches a final state. */
	void dispose() {
		for (EventProvider p : providers)
			p.dispose();
	}

	public EventManager getEventManager() {
		return manager;
	}

	public EventProcessor getEventProcessor() {
		return processor;
	}

	public ControlledObjectsMap getControlledObjectsManager() {
		return objects;
	}
}
