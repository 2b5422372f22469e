/*
 * Stand-in for the UniMod runtime, which no registry serves: written from this project's calls.
 */
package com.evelopers.unimod.core.stateworks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A compiled model: controlled objects by name with their classes, event provider classes and
 * one state machine. Actions and inputs are idents "object.method".
 */
public class Model {
	public enum StateType {
		INITIAL, NORMAL, FINAL
	}

	/** Gives the value of an input ident. */
	public interface Inputs {
		Object input(String ident) throws Exception;
	}

	/** A compiled guard; its value is a Boolean or an Integer. */
	public interface Guard {
		Object value(Inputs inputs) throws Exception;
	}

	public static class State {
		public final String name;
		public final StateType type;
		/** Run on entering the state. */
		public final List<String> actions = new ArrayList<String>();

		public State(String name, StateType type) {
			this.name = name;
			this.type = type;
		}
	}

	public static class Transition {
		public final State source;
		public final State target;
		/** null: taken without an event, right after the source is entered. */
		public final String event;
		/** null: always holds. */
		public final Guard guard;
		public final List<String> inputs = new ArrayList<String>();
		public final List<String> actions = new ArrayList<String>();

		public Transition(State source, State target, String event, Guard guard) {
			this.source = source;
			this.target = target;
			this.event = event;
			this.guard = guard;
		}
	}

	public final Map<String, String> controlledObjects = new LinkedHashMap<String, String>();
	public final List<String> eventProviders = new ArrayList<String>();
	public final Map<String, State> states = new LinkedHashMap<String, State>();
	/** In file order, which is the order they are tried in. */
	public final List<Transition> transitions = new ArrayList<Transition>();
	public State initial;
}
