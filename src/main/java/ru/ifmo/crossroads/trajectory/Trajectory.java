/*
 * Fixed set of routes, each built from a chain of line and round parts laid end to end. Each
 * constant's init fills the parts array during enum construction, and the constructor then sums
 * the part lengths. getPosition walks the parts, subtracting each length from the distance until
 * it falls inside one, so callers pass the total distance travelled along the route.
 */
package ru.ifmo.crossroads.trajectory;

import ru.ifmo.crossroads.common.Position;

public enum Trajectory {

    LeftShort {
        protected void init() {
            parts = new Part[] { new RoundPart(0, Math.PI / 4, 170, -120, -150), new LinePart(2, -30, -30, 2),
                    new RoundPart(Math.PI/4, Math.PI/2, 170, -150, -120),
                    new LinePart(-150, 50, -250, 50) };
        }
    },

    LeftMiddle {
        protected void init() {
            parts = new Part[] { new LinePart(50, -150, 50, -120), new RoundPart(0, Math.PI/2,170, -120, -120),
                    new LinePart(-120, 50, -250, 50) };
        }
    },

    LeftLong {
        protected void init() {
            parts = new Part[] { new LinePart(50, -150, 50, 0), new RoundPart(0, Math.PI/2, 50, 0, 0),
                    new LinePart(0, 50, -250, 50) };
        }
    },

    Right {
        protected void init() {
            parts = new Part[] { new LinePart(50, -150, 50, -100),
                    new RoundPart(Math.PI, Math.PI/2, 50, 100, -100), new LinePart(100, -50, 250, -50) };
        }
    },

    Forward {
        protected void init() {
            parts = new Part[] { new LinePart(50, -150, 50, 250) };
        }
    },

    BackShort {
        protected void init() {
            parts = new Part[] { new RoundPart(0, Math.PI / 4, 170, -120, -150), new LinePart(2, -30, -30, 2),
                    new RoundPart(Math.PI/4, 5*Math.PI/4, 20 * Math.sqrt(2), -50, -18),
                    new RoundPart(Math.PI/4, 0, 68, -118, -86),
                    new LinePart(-50, -86, -50, -250) };
        }
    },

    BackMiddle {
        protected void init() {
            parts = new Part[] { new LinePart(50, -150, 50, -120),
                    new RoundPart(0, Math.PI / 4, 170, -120, -120), new RoundPart(Math.PI/4, 5*Math.PI/4, Math.sqrt(3200), -40, -40),
                    new RoundPart(Math.PI/4, 0, 102, -152, -152),
                    new LinePart(-50, -152, -50, -250) };
        }
    },

    BackLong {
        protected void init() {
            // The arc sweeps half a turn of radius 50, about 157.1 long, which reverses the
            // direction of travel.
            parts = new Part[] { new LinePart(50, -150, 50, 0), new RoundPart(0, Math.PI, 50, 0, 0),
                    new LinePart(-50, 0, -50, -250) };
        }
    };

    /**
     * Set by each constant's init; it must be non-empty, because getLastPosition reads its final
     * element.
     */
    protected Part[] parts;
    protected double len;

    abstract void init();

    /**
     * init runs before the summing loop, so every constant must assign parts there; a null array
     * would make the loop throw.
     */
    Trajectory() {
        init();
        len = 0;
        for (Part p: parts)
            len += p.getLen();
    }

    // Finds the part containing distance s and returns the position on it; past the end, the last position
    public Position getPosition(double s) {
        // Negative distances are clamped to the start of the route.
        if (s < 0)
            s = 0;
        // Because the test is strict, a distance exactly on a part boundary is placed at the start
        // of the next part.
        for (int i = 0; i < parts.length; i++)
            if (s < parts[i].getLen())
                return parts[i].getPosition(s);
            else
                s -= parts[i].getLen();
        // Reached only when s is at or beyond the total length.
        return getLastPosition();
    }

    public Position getLastPosition() {
        return parts[parts.length - 1].getLastPosition();
    }

    public double getLen() {
        return len;
    }

}
