/*
 * Each test launches Main in this JVM and drives it from outside: by firing events, by dispatching
 * synthetic mouse and window events to its components, and by answering its modal dialogs. It then
 * reads back the Swing actions, the status bar and the static state of CrossEditor, FieldPanel and
 * GameLogic. The engine and Swing work on their own threads, so after each event the test polls
 * with waitFor and does not assert at once. defaultLayout resets the shared statics before each
 * test, and exit closes any window still open afterwards, so the next test finds only its own
 * Screen. Layouts are written as one "direction automatId" line per side, in Side order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.ifmo.crossroads.car.CarData;
import ru.ifmo.crossroads.car.CarInfo;
import ru.ifmo.crossroads.common.Direction;
import ru.ifmo.crossroads.common.Position;
import ru.ifmo.crossroads.common.Side;
import ru.ifmo.crossroads.core.CrossEditor;
import ru.ifmo.crossroads.core.GameLogic;
import ru.ifmo.crossroads.gui.FieldPanel;
import ru.ifmo.crossroads.gui.Screen;
import ru.ifmo.crossroads.gui.ScreenEventProvider;

/**
 * The program's jobs as Main starts them: the window's events go through ScreenEventProvider to
 * Main's engine, and the window's and game's state is read back.
 */
public class MainTest {
	/**
	 * Holds the layout files, saved files and screenshots; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The Screen that this test opened, or null when none was opened; exit uses it to close the
	 * window.
	 */
	private Screen screen;

	/**
	 * CrossEditor's cars and FieldPanel's drawing flags are static, so they outlive a test. Each
	 * test starts with every side FORWARD, automat id 0, no car selected and both drawing options
	 * off.
	 */
	@Before
	public void defaultLayout() {
		for (int i = 0; i < 4; ++i)
			CrossEditor.cars[i] = new CarInfo(Side.values()[i], Direction.FORWARD, 0);
		CrossEditor.selected = null;
		FieldPanel.drawZones = false;
		FieldPanel.drawTrajectories = false;
	}

	@After
	public void exit() {
		// Skipped when the test never opened a window, as in
		// commandLinePrintsUsageOrErrorWithoutAWindow, or closed it itself, as in
		// exitClosesTheWindowAndEndsTheEngine. Otherwise e4 is fired and the test waits until the
		// window is disposed.
		if (screen != null && screen.isDisplayable()) {
			ScreenEventProvider.fireEvent("e4", null);
			waitFor(() -> !screen.isDisplayable());
		}
	}

	/**
	 * Polls every 20 ms and fails with "timed out" after 20 s. An interrupt fails the test through
	 * an AssertionError, so callers need not declare InterruptedException.
	 */
	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Runs r on the event dispatch thread and blocks until it has finished, so its effects are
	 * visible when onSwing returns.
	 */
	private static void onSwing(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Has the shape of a static main, so Main::main and Position::main can both be passed to
	 * captureOut.
	 */
	private interface Program {
		void main(String[] args) throws Exception;
	}

	private static String captureOut(String... args) throws Exception {
		return captureOut(Main::main, args);
	}

	/**
	 * Swaps System.out for an auto-flushing UTF-8 buffer and restores it in finally, so a program
	 * that throws still leaves the real stream in place.
	 */
	private static String captureOut(Program program, String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			program.main(args);
		} finally {
			System.setOut(out);
		}
		return bytes.toString("UTF-8");
	}

	private static Screen openScreen() {
		// Frame.getFrames also lists frames that were disposed, such as the Screens of earlier
		// tests; isDisplayable keeps only the live one.
		for (Frame f : Frame.getFrames())
			if (f instanceof Screen && f.isDisplayable())
				return (Screen) f;
		return null;
	}

	/** Starts Main and waits until its model has entered the editor. */
	private Screen start(String... args) throws Exception {
		// The test requires the window to exist as soon as Main.main returns. Only the model's
		// entry into the editor is awaited, through the start action's label.
		Main.main(args);
		screen = openScreen();
		assertNotNull(screen);
		waitFor(() -> "Старт".equals(label()));
		return screen;
	}

	private String label() {
		// The start action's name shows the model's state as the tests expect it: "Старт" in the
		// editor, "Пауза" while running and "Продолжить" while paused.
		return (String) screen.startGameAction.getValue(Action.NAME);
	}

	private File layout(String text) throws IOException {
		File f = folder.newFile();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * Searches every showing window, depth first, for the first component of the given type, such
	 * as the JOptionPane inside a modal dialog. Hidden windows are skipped, so a dialog that has
	 * closed no longer counts.
	 */
	private static <T> T find(Class<T> type) {
		for (Window w : Window.getWindows())
			if (w.isShowing()) {
				T t = find(type, w);
				if (t != null)
					return t;
			}
		return null;
	}

	private static <T> T find(Class<T> type, Component c) {
		// The component itself is checked before its children.
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T t = find(type, child);
				if (t != null)
					return t;
			}
		return null;
	}

	/**
	 * Waits for a modal dialog of the engine's thread, and a moment more: hiding it before its
	 * modal loop has begun would leave that thread waiting.
	 */
	private static <T> T waitForDialog(Class<T> type) throws InterruptedException {
		waitFor(() -> find(type) != null);
		Thread.sleep(300);
		return find(type);
	}

	private static JOptionPane waitForMessage(String message) throws InterruptedException {
		// Fails at once, without waiting longer, if the first option pane found carries a
		// different message.
		JOptionPane pane = waitForDialog(JOptionPane.class);
		assertEquals(message, pane.getMessage());
		return pane;
	}

	private static void close(JOptionPane pane) throws Exception {
		// Setting the value closes the dialog that the option pane built, as pressing OK would.
		// Waiting until it is hidden keeps the next find from returning it again.
		onSwing(() -> pane.setValue(JOptionPane.OK_OPTION));
		waitFor(() -> !pane.isShowing());
	}

	private static JFileChooser waitForChooser() throws InterruptedException {
		return waitForDialog(JFileChooser.class);
	}

	private static void choose(JFileChooser chooser, File file) throws Exception {
		onSwing(() -> {
			// approveSelection closes the chooser as its Open or Save button would, with the file
			// set just before as the selection.
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		waitFor(() -> !chooser.isShowing());
	}

	private void mouse(int id, int button, Side side) throws Exception {
		// Aims at the car of the given side. Its field position is mapped through the panel's
		// transform, in place, to panel pixels, which is where a real click on that car would
		// land. Only the dispatch itself runs on the Swing thread.
		FieldPanel panel = screen.fieldPanel;
		Point p = CrossEditor.cars[side.ordinal()].getPosition();
		panel.transform.transform(p, p);
		onSwing(() -> panel.dispatchEvent(
				new MouseEvent(panel, id, System.currentTimeMillis(), 0, p.x, p.y, 1, false, button)));
	}

	private void click(int button, Side side) throws Exception {
		mouse(MouseEvent.MOUSE_CLICKED, button, side);
	}

	private int[] positions() {
		CarData[] cars = GameLogic.cross.getCars();
		// The positions are flattened to x0, y0, x1, y1, and so on, so Arrays.equals can tell
		// whether any car moved between two snapshots.
		int[] xy = new int[2 * cars.length];
		for (int i = 0; i < cars.length; i++) {
			xy[2 * i] = cars[i].getPosition().x;
			xy[2 * i + 1] = cars[i].getPosition().y;
		}
		return xy;
	}

	private void run(String layout) throws Exception {
		// The layout comes through -f. The test waits until start is enabled, fires e2, and takes
		// both the "Пауза" label and MODELING_STATUS as the sign that the run has begun.
		start("-f", layout(layout).getPath());
		waitFor(() -> screen.startGameAction.isEnabled());
		ScreenEventProvider.fireEvent("e2", null);
		waitFor(() -> "Пауза".equals(label()) && screen.MODELING_STATUS.equals(screen.statusBar.getText()));
	}

	@Test
	public void commandLinePrintsUsageOrErrorWithoutAWindow() throws Exception {
		// For "-s shot -f", -f lacks its file name, so the whole command line is echoed as wrong,
		// followed by the usage line. None of the calls may open a window.
		String usage = "Usage: Main [-f fileName] [-s screenShotFileNameTemplate] [-?]";
		assertEquals(usage, captureOut("-?").trim());
		assertEquals(usage, captureOut("-help").trim());
		assertEquals("Wrong parametres: Main -x\n" + usage, captureOut("-x").trim());
		assertEquals("Wrong parametres: Main -s shot -f\n" + usage, captureOut("-s", "shot", "-f").trim());
		assertNull(openScreen());
	}

	@Test
	public void startOpensTheEditor() throws Exception {
		start();
		assertEquals("Моделирование разъезда машин на перекрестке", screen.getTitle());
		assertTrue(screen.fieldPanel.editMode);
		assertEquals(screen.HINT_STATUS, screen.statusBar.getText());
		assertFalse(screen.startGameAction.isEnabled());
		assertFalse(screen.stopGameAction.isEnabled());
		// Without -f every car keeps automat id 0, and start is expected to stay disabled.
		for (CarInfo car : CrossEditor.cars)
			assertEquals(0, car.getAutomatId());
	}

	@Test
	public void layoutFromTheCommandLine() throws Exception {
		// The lines are read in Side order: "2 1" gives cars[0] id 1, "0 3" gives cars[2]
		// direction BACK, and "3 2" gives cars[3] id 2.
		start("-f", layout("2 1\n1 0\n0 3\n3 2\n").getPath());
		assertEquals(1, CrossEditor.cars[0].getAutomatId());
		assertEquals(Direction.BACK, CrossEditor.cars[2].getDirection());
		assertEquals(2, CrossEditor.cars[3].getAutomatId());
		waitFor(() -> screen.startGameAction.isEnabled());
	}

	@Test
	public void badLayoutFileStartsWithTheDefault() throws Exception {
		// The file has only two lines and a direction of 5. The printed error must name its path,
		// and the editor must open with the default layout.
		String bad = layout("2 1\n5 0\n").getPath();
		String out = captureOut("-f", bad);
		screen = openScreen();
		assertTrue(out.contains("Cant'r read data from file " + bad));
		waitFor(() -> "Старт".equals(label()));
		for (CarInfo car : CrossEditor.cars)
			assertEquals(0, car.getAutomatId());
		assertFalse(screen.startGameAction.isEnabled());
	}

	@Test
	public void editorSelectsAndCyclesCars() throws Exception {
		start();
		// Hovering is checked at once: the test expects the selection and the status line, which
		// describes the hovered car's automat, to be set while the event is being dispatched.
		mouse(MouseEvent.MOUSE_MOVED, 0, Side.DOWN);
		assertEquals(CrossEditor.cars[0], CrossEditor.selected);
		assertEquals(screen.AUTO0_STATUS, screen.statusBar.getText());

		click(MouseEvent.BUTTON1, Side.DOWN);
		waitFor(() -> screen.startGameAction.isEnabled());
		assertEquals(1, CrossEditor.cars[0].getAutomatId());
		waitFor(() -> screen.AUTO1_STATUS.equals(screen.statusBar.getText()));
		// Left clicks cycle the automat id through 0 to 3. From 1, these three clicks give 2, 3
		// and then 0, and with every id back at 0 start is disabled again. Right clicks step the
		// direction from FORWARD to RIGHT and then to BACK.
		for (int id = 2; id <= 4; id++)
			click(MouseEvent.BUTTON1, Side.DOWN);
		waitFor(() -> CrossEditor.cars[0].getAutomatId() == 0);
		waitFor(() -> !screen.startGameAction.isEnabled());

		click(MouseEvent.BUTTON3, Side.DOWN);
		waitFor(() -> CrossEditor.cars[0].getDirection() == Direction.RIGHT);
		click(MouseEvent.BUTTON3, Side.DOWN);
		waitFor(() -> CrossEditor.cars[0].getDirection() == Direction.BACK);
	}

	@Test
	public void openReplacesTheLayoutAndRejectsABadFile() throws Exception {
		start();
		ScreenEventProvider.fireEvent("e5", null);
		// e5 opens the chooser. The "1 1" line turns the DOWN car LEFT.
		choose(waitForChooser(), layout("1 1\n2 0\n2 0\n2 0\n"));
		waitFor(() -> screen.startGameAction.isEnabled());
		assertEquals(Direction.LEFT, CrossEditor.cars[0].getDirection());

		ScreenEventProvider.fireEvent("e5", null);
		// This file has only three lines and a non-number in it. The test expects an error
		// message, then the chooser again; cancelling that chooser must keep the layout loaded
		// before.
		choose(waitForChooser(), layout("1 1\n2 0\nx"));
		close(waitForMessage("Неверный формат файла"));
		JFileChooser again = waitForChooser();
		onSwing(again::cancelSelection);
		waitFor(() -> find(JFileChooser.class) == null);
		assertEquals(Direction.LEFT, CrossEditor.cars[0].getDirection());
		assertEquals(1, CrossEditor.cars[0].getAutomatId());
	}

	@Test
	public void saveWritesTheLayout() throws Exception {
		start("-f", layout("3 2\n2 0\n0 1\n2 3\n").getPath());
		File saved = new File(folder.getRoot(), "saved.txt");
		ScreenEventProvider.fireEvent("e6", null);
		choose(waitForChooser(), saved);
		// The file is polled until it exists and then until its content matches, because saving
		// happens on the engine's thread and the test may read it while it is half written. The
		// lines are the same as those loaded.
		waitFor(saved::exists);
		waitFor(() -> Arrays.asList("3 2", "2 0", "0 1", "2 3").equals(lines(saved)));
	}

	private static Object lines(File f) {
		// Returns null while the file cannot be read, so the waitFor above keeps polling instead
		// of failing.
		try {
			return Files.readAllLines(f.toPath());
		} catch (IOException e) {
			return null;
		}
	}

	@Test
	public void startRunsTheCars() throws Exception {
		run("2 1\n2 0\n2 0\n2 1\n");
		assertFalse(screen.fieldPanel.editMode);
		assertTrue(screen.stopGameAction.isEnabled());
		assertFalse(screen.openAction.isEnabled());
		// Only sides with a non-zero automat id are expected to get a car: ids 1, 0, 0, 1 give two
		// cars.
		assertEquals(2, GameLogic.cross.getCars().length);
		int[] before = positions();
		waitFor(() -> !Arrays.equals(before, positions()));
	}

	@Test
	public void pauseHoldsTheCarsAndContinueGoesOn() throws Exception {
		run("2 1\n2 0\n2 0\n2 0\n");
		int[] start = positions();
		waitFor(() -> !Arrays.equals(start, positions()));
		ScreenEventProvider.fireEvent("e2", null);
		waitFor(() -> "Продолжить".equals(label()) && screen.PAUSE_STATUS.equals(screen.statusBar.getText()));
		int[] paused = positions();
		// The 400 ms give a running game time to move a car, so equal snapshots show that the
		// pause holds. A second e2 must resume the run.
		Thread.sleep(400);
		assertArrayEquals(paused, positions());

		ScreenEventProvider.fireEvent("e2", null);
		waitFor(() -> "Пауза".equals(label()) && screen.MODELING_STATUS.equals(screen.statusBar.getText()));
		waitFor(() -> !Arrays.equals(paused, positions()));
	}

	@Test
	public void stopReturnsToTheEditor() throws Exception {
		run("2 1\n2 0\n2 0\n2 0\n");
		// e3 must bring back the editor with the layout it ran, so start is enabled again at once.
		ScreenEventProvider.fireEvent("e3", null);
		waitFor(() -> screen.fieldPanel.editMode && "Старт".equals(label()) && !screen.stopGameAction.isEnabled()
				&& screen.openAction.isEnabled());
		assertTrue(screen.startGameAction.isEnabled());
		assertEquals(1, CrossEditor.cars[0].getAutomatId());
	}

	@Test
	public void crashShowsAndTheRunEndsWithADialog() throws Exception {
		// This is the layout with which carsThatYieldToNobodyCrash also crashes. Every car must
		// blink both indicators, and the end dialog appears with the label already back at
		// "Старт". After the dialog closes, a fresh e2 run must begin with no crash.
		run("1 3\n2 0\n1 3\n2 0\n");
		waitFor(() -> screen.CRASH_STATUS.equals(screen.statusBar.getText()));
		for (CarData car : GameLogic.cross.getCars())
			assertTrue(car.blinkingLeft() && car.blinkingRight());
		JOptionPane end = waitForMessage("Моделирование завершено!");
		assertEquals("Старт", label());
		close(end);
		ScreenEventProvider.fireEvent("e2", null);
		waitFor(() -> "Пауза".equals(label()));
		assertFalse(GameLogic.cross.isCrashed());
	}

	@Test
	public void hungStatusWhileNoCarMovesUntilTheIdleTimeout() throws Exception {
		// Two cars 2 turning back without indicators each take the other for going straight
		run("0 2\n2 0\n0 2\n2 0\n");
		// BUZZ_STATUS must be shown while no car moves. The run then ends with the same dialog as
		// a crash, and car 0 must still have distance left.
		waitFor(() -> screen.BUZZ_STATUS.equals(screen.statusBar.getText()));
		close(waitForMessage("Моделирование завершено!"));
		assertTrue(GameLogic.cross.getCars()[0].getLeftDistance() > 0);
	}

	@Test
	public void indicatorsBlinkWhileRunning() throws Exception {
		run("3 1\n2 0\n2 0\n2 0\n");
		// Waiting for the flag to flip and then flip back sees one whole blink whatever phase it
		// starts in. The DOWN car of direction 3 must show its right indicator.
		boolean shown = FieldPanel.showIndicators;
		waitFor(() -> FieldPanel.showIndicators != shown);
		waitFor(() -> FieldPanel.showIndicators == shown);
		assertTrue(GameLogic.cross.getCars()[0].blinkingRight());
	}

	@Test
	public void optionsDrawZonesAndTrajectories() throws Exception {
		run("1 1\n2 0\n2 0\n2 0\n");
		// Pausing first keeps the picture still, so consecutive screenshots differ only by the
		// option just switched on. doClick sets FieldPanel's static flags, which defaultLayout
		// resets.
		ScreenEventProvider.fireEvent("e2", null);
		waitFor(() -> "Продолжить".equals(label()));
		BufferedImage plain = screen.fieldPanel.getScreenShot();
		onSwing(() -> screen.miTrajectories.doClick());
		assertTrue(FieldPanel.drawTrajectories);
		BufferedImage trajectories = screen.fieldPanel.getScreenShot();
		onSwing(() -> screen.miZones.doClick());
		assertTrue(FieldPanel.drawZones);
		BufferedImage zones = screen.fieldPanel.getScreenShot();
		assertFalse(same(plain, trajectories));
		assertFalse(same(trajectories, zones));
	}

	private static boolean same(BufferedImage a, BufferedImage b) {
		// Walks a's pixels only; both images come from the same panel, so their sizes match.
		for (int x = 0; x < a.getWidth(); x++)
			for (int y = 0; y < a.getHeight(); y++)
				if (a.getRGB(x, y) != b.getRGB(x, y))
					return false;
		return true;
	}

	@Test
	public void screenshotsEachTick() throws Exception {
		String template = new File(folder.getRoot(), "shot").getPath();
		// -s gives a path template, and each picture is written to the template followed by a
		// number and ".bmp". The test reads shot0.bmp only after shot1.bmp exists, by which time
		// the first should be complete.
		Main.main(new String[] { "-s", template, "-f", layout("2 1\n2 0\n2 0\n2 0\n").getPath() });
		screen = openScreen();
		waitFor(() -> screen.startGameAction.isEnabled());
		ScreenEventProvider.fireEvent("e2", null);
		waitFor(() -> new File(template + "1.bmp").exists());
		assertNotNull(ImageIO.read(new File(template + "0.bmp")));
	}

	@Test
	public void exitClosesTheWindowAndEndsTheEngine() throws Exception {
		run("2 1\n2 0\n2 0\n2 0\n");
		// Closing the window must end the engine: no thread named "ModelEngine" may remain, nor
		// any "Timer-" thread, which is java.util.Timer's default thread name.
		onSwing(() -> screen.dispatchEvent(new WindowEvent(screen, WindowEvent.WINDOW_CLOSING)));
		waitFor(() -> !screen.isDisplayable());
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().equals("ModelEngine") || t.getName().startsWith("Timer-")));
	}

	@Test
	public void positionDebugEntryPrintsTheCollision() throws Exception {
		// Position's own main is expected to print only "true".
		assertEquals("true", captureOut(Position::main).trim());
	}
}
