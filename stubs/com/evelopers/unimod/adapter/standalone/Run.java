/*
 * Stand-in for the UniMod runtime, which no registry serves: written from this project's calls.
 */
package com.evelopers.unimod.adapter.standalone;

/** The runtime's stand-alone launcher; the project only names its class for a logger. */
public class Run {
}
