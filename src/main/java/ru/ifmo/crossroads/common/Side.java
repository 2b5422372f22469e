/*
 * Coordinates are rotated between the global frame and the frame of each approach side. Ordinals
 * DOWN=0, LEFT=1, UP=2, RIGHT=3 count quarter turns, which lets the side methods use modular
 * arithmetic. Point and Position methods mutate their argument and return it. Zone methods work on
 * a zone's centre and look the result up again with Zone.fromPoint.
 */
package ru.ifmo.crossroads.common;

import java.awt.Point;

/*
 * Each side rotates coordinates into the frame of a car arriving from below;
 * DOWN is the identity.
 */

public enum Side {
    DOWN() {
        public String toString() {
            return "снизу";
        }

        public Point transposePoint(Point p) {
            return p;
        }
    },
    LEFT() {
        public String toString() {
            return "слева";
        }

        // Rotates the point a quarter turn counter-clockwise and turns the heading by the same
        // amount.
        public Position transposePosition(Position p) {
            transposePoint(p);
            p.angle += Math.PI / 2;
            return p;
        }

        public Point transposePoint(Point p) {
            int t = p.x;
            p.x = -p.y;
            p.y = t;
            return p;
        }
    },
    UP() {
        public String toString() {
            return "сверху";
        }

        public Position transposePosition(Position p) {
            transposePoint(p);
            // A half turn; untransposing applies it again, which gives back the heading modulo 2π.
            p.angle -= Math.PI;
            return p;
        }

        public Point transposePoint(Point p) {
            p.x = -p.x;
            p.y = -p.y;
            return p;
        }
    },
    RIGHT() {
        public String toString() {
            return "справа";
        }

        public Position transposePosition(Position p) {
            transposePoint(p);
            p.angle -= Math.PI / 2;
            return p;
        }

        // Quarter turn clockwise, (x, y) to (y, -x); LEFT is its inverse.
        public Point transposePoint(Point p) {
            int t = -p.x;
            p.x = p.y;
            p.y = t;
            return p;
        }
    };

    public abstract Point transposePoint(Point p);

    /**
     * Side s as seen from this side: for this=LEFT(1) and s=UP(2), (2-1+4)%4 = 1 gives LEFT. The
     * +4 keeps the index non-negative.
     */
    public Side transposeSide(Side s) {
        return Side.values()[(s.ordinal() - this.ordinal() + 4) % 4];
    }

    /**
     * Inverse of transposeSide: LEFT(1) and LEFT(1) give (1+1)%4 = 2, UP.
     */
    public Side untransposeSide(Side s) {
        return Side.values()[(this.ordinal() + s.ordinal()) % 4];
    }

    public Zone transposeZone(Zone zone) {
        if (zone == Zone.OutOfCross)
            return zone;
        else {
            // center() returns a new Point, so the zone's own rectangle is not changed by the
            // in-place rotation.
            return Zone.fromPoint(transposePoint(zone.center()));
        }
    }

    public Zone untransposeZone(Zone zone) {
        if (zone == Zone.OutOfCross)
            return zone;
        else {
            return Zone.fromPoint(untransposePoint(zone.center()));
        }
    }

    /**
     * Used by DOWN only; the identity point map leaves the angle unchanged too.
     */
    public Position transposePosition(Position position) {
        transposePoint(position);
        return position;
    }

    public Position untransposePosition(Position position) {
        // LEFT and RIGHT are each other's inverse rotations; DOWN and UP are their own inverses.
        if (this == Side.RIGHT) {
            return Side.LEFT.transposePosition(position);
        } else {
            if (this == Side.LEFT) {
                return Side.RIGHT.transposePosition(position);
            } else {
                return transposePosition(position);
            }
        }

    }

    public Point untransposePoint(Point p) {
        if (this == Side.RIGHT) {
            return Side.LEFT.transposePoint(p);
        } else {
            if (this == Side.LEFT) {
                return Side.RIGHT.transposePoint(p);
            } else {
                return transposePoint(p);
            }
        }
    }
}
