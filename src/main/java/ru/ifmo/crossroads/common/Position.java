/*
 * Geometry of one car on the crossing: a reference point plus heading angle in radians. The car
 * body is a rotated rectangle built from the Cross car dimensions. Two cars crash when both are
 * inside the crossing and their bodies overlap by more than a threshold. Zone lookups use
 * getCarCenter, not the reference point.
 */
package ru.ifmo.crossroads.common;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

import ru.ifmo.crossroads.cross.Cross;

public class Position extends java.awt.Point {
    private static final long serialVersionUID = 1L;
    /**
     * Threshold of 60 square units, compared with the bounding box of the overlap rather than its
     * exact area.
     */
    private static final double MIN_CRASH_AREA = 2.0 * 3 * 10;
    public double angle;

    public Position(long x, long y, double angle) {
        super((int) x, (int) y);
        this.angle = angle;
    }

    public Area getCarArea() {
        // Rectangle centred on the origin with its length along the x axis, so angle 0 points the
        // car along +x.
        Area car = new Area(new Rectangle2D.Double(-Cross.CarLength / 2, -Cross.CarWidth / 2,
                Cross.CarLength, Cross.CarWidth));
        // Matrix arguments rotate by angle, then translate to (x, y). Each call builds a new Area,
        // so callers may mutate it.
        car.transform(new AffineTransform(Math.cos(angle),
                Math.sin(angle), -Math.sin(angle), Math.cos(angle), x, y));
        return car;
    }

    public boolean isCrash(Position p) {
        // A car whose centre falls outside every crossing zone cannot crash, even if the
        // rectangles overlap.
        if (Zone.fromPosition(this) == Zone.OutOfCross || Zone.fromPosition(p) == Zone.OutOfCross)
            return false;
        Area car = getCarArea();
        Area p_car = p.getCarArea();
        // intersect mutates car in place, leaving only the shared region.
        car.intersect(p_car);
        if (car.isEmpty() == true) {
            return false;
        }
        Rectangle2D bounds = car.getBounds();

        // Example: an 8 by 8 overlap box gives 64 > 60 and is a crash; a 5 by 10 box gives 50 and
        // is not.
        if (bounds.getWidth() * bounds.getHeight() > MIN_CRASH_AREA) {
            return true;
        }
        return false;
    }

    public static void main(String args[]) {
        Position p1 = new Position(30, 30, Math.PI / 4);
        Position p2 = new Position(50, 20, Math.PI / 2);
        System.out.println(p1.isCrash(p2));
    }

    public Point getCarCenter() {
        // The centre lies 4 units behind the reference point along the heading; for (30, 30) at
        // angle 0 it is (26, 30).
        final double offcenter = 4.0;
        return new Point((int) Math.round(x - offcenter * Math.cos(angle)),
                (int) Math.round(y - offcenter * Math.sin(angle)));
    }
}
