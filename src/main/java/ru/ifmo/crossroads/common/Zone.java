/*
 * Splits the plane into rectangular zones of a crossroads centred on the origin. The crossing
 * spans -90 to 90 on both axes and the approach lanes reach ±200. The four quadrant zones exclude
 * the central Middle square, so Middle and a quadrant never both contain a point. fromPoint turns
 * a point into its zone, with OutOfCross as the fallback.
 */
package ru.ifmo.crossroads.common;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

public enum Zone {
    OutOfCross(0, 0, 0, 0), OutUpLeft(-90, 90, 0, 200), OutUpRight(0, 90, 90,
            200), OutLeftUp(-200, 0, -90, 90), UpLeft(-90, 0, 0, 90), UpRight(0,
            0, 90, 90), OutRightUp(90, 0, 200, 90), OutLeftDown(-200, -90, -90,
            0), DownLeft(-90, -90, 0, 0), DownRight(0, -90, 90, 0), OutRightDown(
            90, -90, 200, 0), OutDownLeft(-90, -200, 0, -90), OutDownRight(0,
            -200, 90, -90), Middle(-30, -30, 30, 30);
    private Rectangle rect;

    /**
     * Arguments are two opposite corners, with x1 < x2 and y1 < y2.
     */
    private Zone(int x1, int y1, int x2, int y2) {
        rect = new Rectangle(x1, y1, x2 - x1, y2 - y1);
    }

    public Rectangle getRect() {
        return rect;
    }

    public boolean pointInZone(long x, long y) {
        return this.getArea().contains(x, y);
    }

    /**
     * For UpLeft (-90..0, 0..90) this gives (-45, 45).
     */
    public Point center() {
        return new Point((int) Math.round(rect.getCenterX()),
                (int) Math.round(rect.getCenterY()));
    }

    /**
     * Prints the ordinal, not the name; Middle prints "13".
     */
    public String toString(){
        return Integer.toString(this.ordinal()); 
    }
    public Area getArea() {
        Area area = new Area(new Rectangle2D.Double(rect.x, rect.y, rect.width,
                rect.height));
        // Cut out Middle so the central square belongs only to Middle.
        if (this == Zone.UpLeft || this == Zone.UpRight || this == Zone.DownLeft
                || this == Zone.DownRight) {
            area.subtract(Zone.Middle.getArea());
        }
        return area;
    }

    public static Zone fromPoint(Point p) {
        // Middle is checked first; the loop then covers ordinals 1 to 12, skipping OutOfCross (0)
        // and Middle (13). The first containing zone in declaration order wins.
        if (Zone.Middle.pointInZone(p.x, p.y)) {
            return Zone.Middle;
        } else {
            Zone[] zones = Zone.values();
            for (int i = 1; i <= 12; ++i) {
                if (zones[i].pointInZone(p.x, p.y)) {
                    return zones[i];
                }
            }
            return Zone.OutOfCross;
        }
    }

    public static Zone fromPosition(Position p) {
        return fromPoint(p.getCarCenter());
    }
}
