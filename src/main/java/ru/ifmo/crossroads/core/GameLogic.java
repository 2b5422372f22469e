/*
 * Connects the state machine to a single shared crossing model. The x methods report whether the
 * run has finished, is still alive or has crashed. z1 starts a run from CrossEditor's current
 * cars, and z2 advances it by one move, so z1 must come first.
 */
package ru.ifmo.crossroads.core;

import com.evelopers.unimod.runtime.ControlledObject;
import com.evelopers.unimod.runtime.context.StateMachineContext;

import ru.ifmo.crossroads.cross.Cross;
import ru.ifmo.crossroads.cross.CrossLogic;

public class GameLogic implements ControlledObject {
    /**
     * Static, so every GameLogic instance drives the same crossing.
     */
    public static CrossLogic cross = new Cross();

    public boolean x1(StateMachineContext context) {
        return cross.isFinished();
    }

    public boolean x2(StateMachineContext context) {
        return cross.isAlive();
    }

    public boolean x3(StateMachineContext context) {
        return cross.isCrashed();
    }

    public void z1(StateMachineContext context) {
        cross.init(CrossEditor.cars);
        cross.start();
    }

    public void z2(StateMachineContext context) {
        cross.moveCars();
    }
}
