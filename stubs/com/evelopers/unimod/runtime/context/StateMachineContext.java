/*
 * Stand-in for the UniMod runtime, which no registry serves: written from this project's calls.
 */
package com.evelopers.unimod.runtime.context;

/** Handed to every input and action of one event. */
public interface StateMachineContext {
}
