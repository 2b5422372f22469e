/*
 * Runs GameLogic without a window. run fills CrossEditor's static cars from a layout string, calls
 * z1 once, then calls z2 each tick until x1 reports the end, failing after 1000 ticks. After each
 * tick it records, per side, when the car started and finished, whether it ever showed each
 * indicator, and whether x3 ever reported a crash. The tests compare these records, for example
 * which side started first.
 */
package ru.ifmo.crossroads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ru.ifmo.crossroads.car.CarCO;
import ru.ifmo.crossroads.car.CarData;
import ru.ifmo.crossroads.car.CarInfo;
import ru.ifmo.crossroads.common.Direction;
import ru.ifmo.crossroads.common.Side;

/**
 * The car automata cars/car1.xml to car3.xml, run through GameLogic as the main model joins it:
 * z1 builds and starts the cross from the editor's cars, each z2 is one tick.
 */
public class CarAutomataTest {

	/** The outcome of a run: the tick each side's car started and finished (-1: never). */
	static class Run {
		/**
		 * Indexed by Side ordinal. A side without a car keeps -1.
		 */
		int[] started = { -1, -1, -1, -1 };
		int[] finished = { -1, -1, -1, -1 };
		boolean crashed;
		/**
		 * True if that side's indicator was on at any tick.
		 */
		boolean[] leftIndicator = new boolean[4];
		boolean[] rightIndicator = new boolean[4];
		/**
		 * The split tokens, kept so that assertAllFinished can skip sides whose automat id is 0.
		 */
		String[] layout;
	}

	/** layout: "direction id" for DOWN, LEFT, UP, RIGHT. */
	static Run run(String layout) {
		// Splitting on any whitespace allows double spaces between sides. Token 2i is the
		// direction ordinal and token 2i+1 the automat id of side i; for example, "1 1  2 0 ..."
		// gives DOWN direction 1 and automat 1.
		String[] t = layout.trim().split("\\s+");
		for (int i = 0; i < 4; i++)
			CrossEditor.cars[i] = new CarInfo(Side.values()[i], Direction.values()[Integer.parseInt(t[2 * i])],
					Integer.parseInt(t[2 * i + 1]));
		GameLogic game = new GameLogic();
		game.z1(null);
		Run run = new Run();
		run.layout = t;
		// x1 is checked before each tick, and the ticks are counted from 0 after z2, so a car that
		// moves on the first tick has started at 0. A run still going after 1000 ticks fails the
		// assert below.
		for (int tick = 0; tick < 1000 && !game.x1(null); tick++) {
			game.z2(null);
			for (CarData data : GameLogic.cross.getCars()) {
				CarCO car = (CarCO) data;
				int side = car.getSide().ordinal();
				// A car that is already finished when first seen still counts as started on that
				// tick.
				if (run.started[side] < 0 && (car.isMoving() || car.isFinished()))
					run.started[side] = tick;
				if (run.finished[side] < 0 && car.isFinished())
					run.finished[side] = tick;
				run.leftIndicator[side] |= car.blinkingLeft();
				run.rightIndicator[side] |= car.blinkingRight();
			}
			// A crash reported at any tick stays recorded.
			run.crashed |= game.x3(null);
		}
		assertTrue("the run ends", game.x1(null));
		return run;
	}

	static void assertAllFinished(Run run) {
		// Sides with id 0 have no car, so they are not required to finish.
		for (int i = 0; i < 4; i++)
			if (!run.layout[2 * i + 1].equals("0"))
				assertTrue(Side.values()[i] + " finished", run.finished[i] >= 0);
		assertFalse("no crash", run.crashed);
	}

	@Test
	public void ruleFollowerLetsTheCarOnTheRightPassFirst() {
		Run run = run("2 1  2 0  2 0  2 1");
		assertAllFinished(run);
		assertTrue(run.started[Side.DOWN.ordinal()] > run.started[Side.RIGHT.ordinal()]);
	}

	@Test
	public void leftTurnWaitsForTheOncomingCar() {
		Run run = run("1 1  2 0  2 1  2 0");
		assertAllFinished(run);
		assertTrue(run.started[Side.DOWN.ordinal()] > run.started[Side.UP.ordinal()]);
		assertTrue(run.leftIndicator[Side.DOWN.ordinal()]);
	}

	@Test
	public void twoLeftTurnsFaceToFacePassEachOther() {
		Run run = run("1 1  2 0  1 1  2 0");
		assertAllFinished(run);
		assertEquals(run.started[Side.DOWN.ordinal()], run.started[Side.UP.ordinal()]);
	}

	@Test
	public void carsThatYieldToNobodyCrash() {
		Run run = run("1 3  2 0  1 3  2 0");
		assertTrue(run.crashed);
	}

	@Test
	public void wavingBreaksTheWaitOnAllFourSides() {
		Run run = run("2 1  2 1  2 1  2 1");
		assertAllFinished(run);
	}

	@Test
	public void waitingForTheOncomingCarCanCloseACircleThatWavingBreaks() {
		Run run = run("1 1  2 1  2 1  2 0");
		assertAllFinished(run);
	}

	@Test
	public void uTurnSwingsPastTheCarOnItsLeftBeforeThatOneGoes() {
		Run run = run("0 1  0 1  0 0  0 0");
		assertAllFinished(run);
		assertTrue(run.started[Side.LEFT.ordinal()] > run.started[Side.DOWN.ordinal()]);
	}

	@Test
	public void carTwoNeverTurnsOnAnIndicator() {
		Run run = run("1 2  2 0  2 1  2 0");
		assertFalse(run.leftIndicator[Side.DOWN.ordinal()]);
		assertAllFinished(run);
		assertTrue(run.started[Side.DOWN.ordinal()] > run.started[Side.UP.ordinal()]);
	}
}
