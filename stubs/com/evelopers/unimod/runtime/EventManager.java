/*
 * Stand-in for the UniMod runtime, which no registry serves: written from this project's calls.
 */
package com.evelopers.unimod.runtime;

import java.util.ArrayDeque;
import java.util.Queue;

import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.context.StateMachineContext;
import com.evelopers.unimod.runtime.context.StateMachineContextImpl;

/**
 * Queues events and hands them to the processor one at a time: on the engine's own thread for a
 * stand-alone engine, in the caller's thread for a built-in one, where an event sent while one is
 * being processed runs right after it.
 */
public class EventManager {
	private final ModelEngine engine;
	private final boolean ownThread;
	private final Queue<Object[]> queue = new ArrayDeque<Object[]>();
	private Thread thread;
	private boolean busy = false;
	private boolean stopped = false;

	EventManager(ModelEngine engine, boolean ownThread) {
		this.engine = engine;
		this.ownThread = ownThread;
	}

	/** Enters the initial state. */
	synchronized void start() {
		if (!ownThread) {
			busy = true;
			engine.getEventProcessor().enterInitial(StateMachineContextImpl.create());
			drain();
			return;
		}
		thread = new Thread(this::loop, "ModelEngine");
		thread.start();
	}

	public void handle(Event event, StateMachineContext context) {
		post(event, context);
	}

	/** Returns once the event is processed; in the engine's own thread, at once. */
	public void handleAndWait(Event event, StateMachineContext context) {
		Object[] item = post(event, context);
		if (!ownThread || Thread.currentThread() == thread)
			return;
		synchronized (this) {
			while (item[2] == null && !stopped) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	private synchronized Object[] post(Event event, StateMachineContext context) {
		Object[] item = { event, context, null };
		if (stopped)
			return item;
		queue.add(item);
		notifyAll();
		if (!ownThread && !busy) {
			busy = true;
			drain();
		}
		return item;
	}

	/** Built-in: runs in the caller's thread until the queue is empty. */
	private void drain() {
		Object[] item;
		while ((item = queue.poll()) != null)
			engine.getEventProcessor().process((Event) item[0], (StateMachineContext) item[1]);
		busy = false;
		if (engine.getEventProcessor().isFinished())
			stop();
	}

	private void loop() {
		EventProcessor processor = engine.getEventProcessor();
		processor.enterInitial(StateMachineContextImpl.create());
		while (!processor.isFinished()) {
			Object[] item;
			synchronized (this) {
				while ((item = queue.poll()) == null) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			processor.process((Event) item[0], (StateMachineContext) item[1]);
			synchronized (this) {
				item[2] = Boolean.TRUE;
				notifyAll();
			}
		}
		stop();
	}

	private void stop() {
		synchronized (this) {
			stopped = true;
			queue.clear();
			notifyAll();
		}
		engine.dispose();
	}
}
