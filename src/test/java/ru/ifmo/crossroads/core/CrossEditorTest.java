/*
 * Checks CrossEditor's layout file against a temporary folder. A save then load must restore all
 * four cars. Malformed files must be refused with an IOException and must leave the cars loaded
 * before them.
 */
package ru.ifmo.crossroads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.ifmo.crossroads.car.CarInfo;
import ru.ifmo.crossroads.common.Direction;
import ru.ifmo.crossroads.common.Side;

/** The layout file that CrossEditor saves and loads. */
public class CrossEditorTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * cars is static, so each test sets every entry it reads.
	 */
	private final CrossEditor editor = new CrossEditor();

	private File file(String text) throws IOException {
		File f = folder.newFile();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void saveThenLoadGivesTheSameLayout() throws IOException {
		for (int i = 0; i < 4; i++)
			CrossEditor.cars[i] = new CarInfo(Side.values()[i], Direction.values()[i], 3 - i);
		File f = new File(folder.getRoot(), "layout.txt");
		editor.save(f.getPath());
		// Line i holds direction ordinal i and automat id 3 - i. The platform's line separator is
		// turned into "\n" before comparing.
		assertEquals("0 3\n1 2\n2 1\n3 0\n", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)
				.replace(System.lineSeparator(), "\n"));

		for (int i = 0; i < 4; i++)
			CrossEditor.cars[i] = new CarInfo(Side.values()[i], Direction.FORWARD, 0);
		editor.load(f.getPath());
		for (int i = 0; i < 4; i++) {
			assertEquals(Side.values()[i], CrossEditor.cars[i].getSide());
			assertEquals(Direction.values()[i], CrossEditor.cars[i].getDirection());
			assertEquals(3 - i, CrossEditor.cars[i].getAutomatId());
		}
	}

	@Test
	public void rejectedFilesLeaveTheLayout() throws IOException {
		// Numbers separated only by spaces on a single line load as well, giving DOWN and RIGHT
		// automat id 1.
		editor.load(file("2 1 2 0 2 0 2 1").getPath());
		// The bad files have only three lines, a direction of 4, an id of -1 and a non-number.
		// Each must throw "Неверный формат файла" and keep the ids of 1 from the file accepted
		// above.
		for (String bad : new String[] { "2 1\n2 0\n2 0\n", "4 1\n2 0\n2 0\n2 0\n", "2 -1\n2 0\n2 0\n2 0\n",
				"2 1\nx 0\n2 0\n2 0\n" }) {
			try {
				editor.load(file(bad).getPath());
				fail("accepted " + bad);
			} catch (IOException e) {
				assertEquals("Неверный формат файла", e.getMessage());
			}
			assertEquals(1, CrossEditor.cars[0].getAutomatId());
			assertEquals(1, CrossEditor.cars[3].getAutomatId());
		}
	}
}
