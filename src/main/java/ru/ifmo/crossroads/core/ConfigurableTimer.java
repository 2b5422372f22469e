/*
 * Drives the state machine with event "e1" every 100 ms, starting 100 ms after init. Each event
 * gets a fresh context. init must run before pause, resume or dispose, because it creates the
 * timer. The state machine calls z1 to pause and z2 to resume.
 */
package ru.ifmo.crossroads.core;

import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.runtime.ControlledObject;
import com.evelopers.unimod.runtime.EventProvider;
import com.evelopers.unimod.runtime.ModelEngine;
import com.evelopers.unimod.runtime.context.StateMachineContext;
import com.evelopers.unimod.runtime.context.StateMachineContextImpl;

import java.util.Timer;
import java.util.TimerTask;

public class ConfigurableTimer implements EventProvider, ControlledObject {
  public static final String E1 = "e1";
  private ModelEngine engine;
  private Timer timer = null;
  private TimerTask task = null;
  private static final int timerPeriod = 100;

  public void init(ModelEngine modelEngine) {
    engine = modelEngine;
    // A non-daemon thread, so it keeps the JVM alive until dispose cancels it.
    timer = new Timer(false);

    task = createTask();

    timer.schedule(task, timerPeriod, timerPeriod);
  }

  // A cancelled task cannot be scheduled again, so each start needs a new one.
  private TimerTask createTask() {
    return new TimerTask() {
      public void run() {
        engine.getEventManager().handle(new Event(E1),
            StateMachineContextImpl.create());
      }
    };
  }

  public void dispose() {
    timer.cancel();
  }

  public void pause() {
    if (task != null) {
      // Only the task is cancelled; the timer thread stays until resume or dispose replaces it.
      task.cancel();
    }
  }

  public void resume() {
    // The whole old timer is discarded and replaced, so no stale thread remains after resuming.
    timer.cancel();
    if (task != null) {
      timer = new Timer(false);
      task = createTask();
      timer.schedule(task, timerPeriod, timerPeriod);
    }
  }

  public void z1(StateMachineContext context) {
    pause();
  }

  public void z2(StateMachineContext context) {
    resume();
  }
}
