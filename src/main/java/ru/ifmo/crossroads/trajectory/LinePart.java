/*
 * A straight trajectory segment: getPosition maps a distance s from (x1, y1) to a point on the
 * line, rounded to whole coordinates, and a heading that stays the same along the whole segment;
 * getLastPosition is the point at s = len.
 */
package ru.ifmo.crossroads.trajectory;

import ru.ifmo.crossroads.common.Position;

public class LinePart implements Part {

    private double x1, y1;
    private double x2, y2;

    private double len;

    public LinePart(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;

        len = Math.hypot(x2 - x1, y2 - y1);
    }

    public double getLen() {
        return len;
    }

    /**
     * s is not clamped, so s below 0 or above len lies on the line's extension. Example: for (2,
     * -30) to (-30, 2), len is 32√2; at s = len/2, x = 2 + (-32)·0.5 = -14 and y = -14, with
     * heading atan2(32, -32) = 3π/4.
     */
    public Position getPosition(double s) {
        // Heading is along the segment, from (x1, y1) towards (x2, y2)
        return new Position(Math.round(x1 + (x2 - x1) * s / len), Math.round(y1 + (y2 - y1) * s / len),
                Math.atan2(y2 - y1, x2 - x1));
    }

    public Position getLastPosition() {
        return getPosition(getLen());
    }

}
