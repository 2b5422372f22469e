/*
 * Stand-in for the UniMod runtime, which no registry serves: written from this project's calls.
 */
package com.evelopers.unimod.runtime.interpretation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.evelopers.common.exception.CommonException;
import com.evelopers.unimod.core.stateworks.Model;
import com.evelopers.unimod.runtime.ControlledObject;
import com.evelopers.unimod.runtime.ControlledObjectsMap;
import com.evelopers.unimod.runtime.EventProvider;
import com.evelopers.unimod.runtime.ModelEngine;

public class InterpretationHelper {
	private static final InterpretationHelper INSTANCE = new InterpretationHelper();

	public static InterpretationHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * Creates one instance of each declared class, a class declared as controlled object and as
	 * event provider being one instance; events run on the engine's own thread.
	 */
	public ModelEngine createStandAloneModelEngine(Model model, boolean validate) throws CommonException {
		Map<String, Object> byClass = new HashMap<String, Object>();
		final Map<String, ControlledObject> objects = new HashMap<String, ControlledObject>();
		List<EventProvider> providers = new ArrayList<EventProvider>();
		try {
			for (Map.Entry<String, String> co : model.controlledObjects.entrySet())
				objects.put(co.getKey(), (ControlledObject) instance(byClass, co.getValue()));
			for (String provider : model.eventProviders)
				providers.add((EventProvider) instance(byClass, provider));
		} catch (ClassCastException e) {
			throw new CommonException("Declared class of the wrong kind", e);
		}
		return new ModelEngine(model, objects::get, providers, true, validate);
	}

	/** The controlled objects come from map; events run in the caller's thread. */
	public ModelEngine createBuildInModelEngine(Model model, ControlledObjectsMap map, boolean validate)
			throws CommonException {
		return new ModelEngine(model, map, new ArrayList<EventProvider>(), false, validate);
	}

	private static Object instance(Map<String, Object> byClass, String className) throws CommonException {
		Object o = byClass.get(className);
		if (o == null) {
			try {
				o = Class.forName(className).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new CommonException("Cannot create " + className, e);
			}
			byClass.put(className, o);
		}
		return o;
	}
}
