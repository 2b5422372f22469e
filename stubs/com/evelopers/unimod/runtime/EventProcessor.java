/*
 * Stand-in for the UniMod runtime, which no registry serves: written from this project's calls.
 */
package com.evelopers.unimod.runtime;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.evelopers.common.exception.CommonException;
import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.core.stateworks.Model;
import com.evelopers.unimod.core.stateworks.Model.State;
import com.evelopers.unimod.core.stateworks.Model.StateType;
import com.evelopers.unimod.core.stateworks.Model.Transition;
import com.evelopers.unimod.runtime.context.StateMachineContext;

/**
 * Interprets the model's state machine: in the current state the first transition in file order
 * whose event matches and whose guard holds fires, then the target's entry actions run, then
 * transitions with no event leave the new state while one holds.
 */
public class EventProcessor {
	private final Model model;
	private final ControlledObjectsMap objects;
	private final List<EventProcessorListener> listeners = new CopyOnWriteArrayList<EventProcessorListener>();
	private final List<ExceptionHandler> handlers = new CopyOnWriteArrayList<ExceptionHandler>();
	private State current;

	EventProcessor(Model model, ControlledObjectsMap objects) {
		this.model = model;
		this.objects = objects;
	}

	public void addEventProcessorListener(EventProcessorListener listener) {
		listeners.add(listener);
	}

	public void addExceptionHandler(ExceptionHandler handler) {
		handlers.add(handler);
	}

	/** Checks that every action and input names an object with that method. */
	void validate() throws CommonException {
		for (State s : model.states.values())
			for (String ident : s.actions)
				method(ident);
		for (Transition t : model.transitions) {
			for (String ident : t.actions)
				method(ident);
			for (String ident : t.inputs)
				method(ident);
		}
	}

	boolean isFinished() {
		return current != null && current.type == StateType.FINAL;
	}

	void enterInitial(StateMachineContext context) {
		current = model.initial;
		run(current.actions, context);
		settle(context);
	}

	void process(Event event, StateMachineContext context) {
		if (current == null || isFinished())
			return;
		for (EventProcessorListener l : listeners)
			l.eventStarted(event, current.name);
		Transition t = find(event, context);
		if (t != null) {
			fire(t, event, context);
			settle(context);
		}
	}

	private void settle(StateMachineContext context) {
		Transition t;
		while (!isFinished() && (t = find(null, context)) != null)
			fire(t, null, context);
	}

	private Transition find(Event event, StateMachineContext context) {
		String name = event == null ? null : event.getName();
		for (Transition t : model.transitions) {
			if (t.source != current || (name == null ? t.event != null : !name.equals(t.event)))
				continue;
			if (t.guard == null || holds(t, context))
				return t;
		}
		return null;
	}

	private boolean holds(Transition t, final StateMachineContext context) {
		try {
			return (Boolean) t.guard.value(ident -> invoke(ident, context));
		} catch (Exception e) {
			report(new EventProcessorException("Guard of " + t.source.name + " -> " + t.target.name, e));
			return false;
		}
	}

	private void fire(Transition t, Event event, StateMachineContext context) {
		for (EventProcessorListener l : listeners)
			l.transitionFired(t.source.name, t.target.name, event);
		run(t.actions, context);
		current = t.target;
		run(current.actions, context);
	}

	private void run(List<String> actions, StateMachineContext context) {
		for (String ident : actions) {
			try {
				invoke(ident, context);
			} catch (Exception e) {
				report(new EventProcessorException("Action " + ident, e));
			}
		}
	}

	private Object invoke(String ident, StateMachineContext context) throws Exception {
		Method m = method(ident);
		try {
			return m.invoke(objects.getControlledObject(ident.substring(0, ident.indexOf('.'))), context);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	private Method method(String ident) throws CommonException {
		int dot = ident.indexOf('.');
		ControlledObject co = objects.getControlledObject(ident.substring(0, dot));
		if (co == null)
			throw new CommonException("No controlled object " + ident.substring(0, dot));
		try {
			return co.getClass().getMethod(ident.substring(dot + 1), StateMachineContext.class);
		} catch (NoSuchMethodException e) {
			throw new CommonException("No method " + ident, e);
		}
	}

	private void report(Exception e) {
		for (ExceptionHandler h : handlers)
			h.handleException(e);
	}
}
