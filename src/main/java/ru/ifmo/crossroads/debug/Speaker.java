/*
 * Shows a message in a modal Swing dialog with no parent window.
 */
package ru.ifmo.crossroads.debug;

import javax.swing.JOptionPane;

public class Speaker {
	public static void say(String msg) {
		JOptionPane.showMessageDialog(null, msg);
	}
}
