/*
 * Stand-in for the UniMod runtime, which no registry serves: written from this project's calls.
 */
package com.evelopers.unimod.runtime.context;

public class StateMachineContextImpl implements StateMachineContext {
	public static StateMachineContext create() {
		return new StateMachineContextImpl();
	}
}
