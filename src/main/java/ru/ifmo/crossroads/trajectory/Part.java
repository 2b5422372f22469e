/*
 * Contract for one route segment: its length and the position at a distance along it.
 */
package ru.ifmo.crossroads.trajectory;

import ru.ifmo.crossroads.common.Position;

public interface Part {

    public double getLen();

    public Position getPosition(double s);

    public Position getLastPosition();

}
