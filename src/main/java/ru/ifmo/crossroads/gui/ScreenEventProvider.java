package ru.ifmo.crossroads.gui;

import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.EventProvider;
import com.evelopers.unimod.runtime.ModelEngine;
import com.evelopers.unimod.runtime.context.StateMachineContext;

/**
 * Event provider of the main window, declared in the main model. The window's menus, buttons and
 * mouse fire e2 to e8 through fireEvent.
 */
public class ScreenEventProvider implements EventProvider {
	private static ModelEngine engine = null;

	public void init(ModelEngine modelEngine) {
		engine = modelEngine;
	}

	public void dispose() {
	}

	/**
	 * Called on the Swing thread, so the event is handed to the engine without waiting for it.
	 */
	public static void fireEvent(String name, StateMachineContext context) {
		engine.getEventManager().handle(new Event(name), context);
	}
}
