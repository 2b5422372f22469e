/*
 * Stand-in for the UniMod runtime, which no registry serves: written from this project's calls.
 */
package com.evelopers.unimod.runtime;

/** Marks an object whose xN methods are inputs and zN methods actions of a model. */
public interface ControlledObject {
}
