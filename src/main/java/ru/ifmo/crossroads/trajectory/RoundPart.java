/*
 * Circular arc segment centered at (x1, y1), running from angle a1 to a2 in radians. A distance
 * along the arc is turned into an angle, then into rounded coordinates and a heading.
 */
package ru.ifmo.crossroads.trajectory;

import ru.ifmo.crossroads.common.Position;

public class RoundPart implements Part {

    private double a1, a2;
    private double radius;
    private double x1, y1;

    private double len;

    public RoundPart(double a1, double a2, double radius, double x1, double y1) {
        this.a1 = a1;
        this.a2 = a2;
        this.radius = radius;
        this.x1 = x1;
        this.y1 = y1;

        // Arc length is the radius times the swept angle; for example, 170 over π/4 gives about
        // 133.5.
        len = radius * Math.abs(a2 - a1);
    }

    public double getLen() {
        return len;
    }

    private double getAngle(double s) {
        // The arc runs with increasing angle when a1 < a2 and with decreasing angle otherwise; s
        // equal to len lands exactly on a2.
        return a1 + s / radius * (a1 < a2 ? 1 : -1);
    }

    public Position getPosition(double s) {
        double angle = getAngle(s);
        // Heading is tangent to the arc, in the direction of travel
        return new Position(Math.round(x1 + radius * Math.cos(angle)), Math.round(y1 + radius * Math.sin(angle)),
                angle + Math.PI / 2 * (a1 < a2 ? 1 : -1));
    }

    public Position getLastPosition() {
        return getPosition(getLen());
    }

}
