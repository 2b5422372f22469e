/*
 * Stand-in for the UniMod runtime, which no registry serves: written from this project's calls.
 */
package com.evelopers.unimod.core.stateworks;

public class Event {
	private final String name;

	public Event(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
