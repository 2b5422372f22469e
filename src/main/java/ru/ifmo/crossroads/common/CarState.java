/*
 * Lists the four states a car in the simulation can be in.
 */
package ru.ifmo.crossroads.common;

public enum CarState {
    CRASHED, FINISHED, MOVING, WAITING
}
