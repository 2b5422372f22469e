/*
 * Pins points along the Trajectory constants and one LinePart. Coordinates are whole numbers and
 * angles are headings in radians, where π/2 points to increasing y.
 */
package ru.ifmo.crossroads.trajectory;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ru.ifmo.crossroads.common.Position;

/** The trajectories' straight parts, which LinePart gives. */
public class TrajectoryTest {

	private static void assertPosition(int x, int y, double angle, Position p) {
		assertEquals("x", x, p.x);
		assertEquals("y", y, p.y);
		assertEquals("angle", angle, p.angle, 1e-9);
	}

	@Test
	public void forwardIsOneStraightLineUp() {
		// Forward runs from (50, -150) to (50, 250), 400 long. Asking for s = 1000, past the
		// length, gives the end point.
		assertEquals(400, Trajectory.Forward.getLen(), 1e-9);
		assertPosition(50, -150, Math.PI / 2, Trajectory.Forward.getPosition(0));
		assertPosition(50, -50, Math.PI / 2, Trajectory.Forward.getPosition(100));
		assertPosition(50, 250, Math.PI / 2, Trajectory.Forward.getLastPosition());
		assertPosition(50, 250, Math.PI / 2, Trajectory.Forward.getPosition(1000));
	}

	@Test
	public void turnsEndOnTheirExitLines() {
		assertPosition(50, -110, Math.PI / 2, Trajectory.Right.getPosition(40));
		assertPosition(250, -50, 0, Trajectory.Right.getLastPosition());
		assertPosition(-250, 50, Math.PI, Trajectory.LeftMiddle.getLastPosition());
		assertPosition(-50, -250, -Math.PI / 2, Trajectory.BackLong.getLastPosition());
	}

	@Test
	public void diagonalLineOfTheShortLeftTurn() {
		LinePart diagonal = new LinePart(2, -30, -30, 2);
		assertEquals(Math.sqrt(2) * 32, diagonal.getLen(), 1e-9);
		// Midpoint: x = 2 + (-32)/2 = -14, and likewise y = -14, with heading atan2(32, -32) =
		// 3π/4.
		assertPosition(-14, -14, 3 * Math.PI / 4, diagonal.getPosition(diagonal.getLen() / 2));
		assertPosition(-30, 2, 3 * Math.PI / 4, diagonal.getLastPosition());
	}
}
