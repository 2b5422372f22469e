/*
 * Builds the main window of a crossroads simulation and ties it to a UniMod state machine. Menu
 * and toolbar actions do no work themselves: each one fires a named event (e2 to e6) through
 * ScreenEventProvider. The machine answers by calling the public z* methods by name. These repaint
 * the field, switch edit mode, enable or relabel the start, stop and open actions, set status
 * texts and save numbered screenshots. The two display options skip the machine and toggle static
 * FieldPanel flags directly.
 */
package ru.ifmo.crossroads.gui;

import com.evelopers.unimod.runtime.ControlledObject;
import com.evelopers.unimod.runtime.context.StateMachineContext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

import ru.ifmo.crossroads.car.CarInfo;
import ru.ifmo.crossroads.core.CrossEditor;

public class Screen extends JFrame implements ControlledObject {
	
	
	private static final long serialVersionUID = 1L;
	/**
	 * Static counter shared by every Screen; z2 appends it to screenShotPath and then increments
	 * it, so successive saves with path "shot" go to "shot0", "shot1" and so on.
	 */
	private static int picNum = 0;
	
	public final FieldPanel fieldPanel;
	/**
	 * Kept as fields so that the z300 to z321 methods can enable, disable and relabel them after
	 * construction.
	 */
	public final Action startGameAction;
	public final Action stopGameAction;
	public final Action openAction;
	public final Action saveAction;
	/**
	 * Kept so that the toggle actions can set each checkbox back from its FieldPanel flag.
	 */
	public final JCheckBoxMenuItem miTrajectories;
	public final JCheckBoxMenuItem miZones;
	public final Action drawTrajectories;
	public final Action drawZones;
	public final JTextArea statusBar;
	
	public void setStatus(String s) {
		statusBar.setText(s);
	}
	
	/**
	 * Acts only while fieldPanel.editMode is true, which z211 sets and z212 clears. With a
	 * selected car, its automaton id picks the text: for example, id 2 gives AUTO2_STATUS. An id
	 * outside 0 to 3 leaves s null, so the status keeps its old text. With no selection, the hint
	 * text is shown.
	 */
	public void updateStatus() {
		String s = null;
		if (!fieldPanel.editMode)
			return;
		CarInfo c = CrossEditor.selected;
		if (c != null) {
			int k = c.getAutomatId();
			switch (k) {
			case 1:
				s = AUTO1_STATUS;
				break;
			case 2:
				s = AUTO2_STATUS;
				break;
			case 3:
				s = AUTO3_STATUS;
				break;
			case 0:
				s = AUTO0_STATUS;
				break;
			}
		} else {
			s = HINT_STATUS;
		}
		if (s != null) statusBar.setText(s);
	}
	
	/**
	 * Instance field initializers run before the constructor body, so HINT_STATUS already holds
	 * its text when the constructor passes it to the status area.
	 */
	public final String HINT_STATUS = "Для добавления машинки щелкните на сером прямоугольнике левой кнопкой мыши. "
		+ "\nДля изменения номера автомата, управляющего машинкой, щелкните ещё раз. "
		+ "\nДля изменения направления движения машинки щелкните на ней правой кнопкой мыши.";
	public final String AUTO1_STATUS = "Машинка с номером 1 ездит по всем правилам дорожного движения";
	public final String AUTO2_STATUS = "Машинка с номером 2 никогда не включает указатели поворота";
	public final String AUTO3_STATUS = "Машинка с номером 3 никого не пропускает";
	public final String AUTO0_STATUS = "Щелкните здесь для добавления машинки";
	
	public final String PAUSE_STATUS = "Моделирование приостановлено";
	public final String MODELING_STATUS = "Моделирование в процессе...";
	public final String BUZZ_STATUS =  "МОДЕЛИРОВАНИЕ ЗАВИСЛО! Это значит, "
		+ "что все машинки приняли решение стоять на месте.";
	public final String CRASH_STATUS = "ПРОИЗОШЛА АВАРИЯ!!! 2 или более машин столкнулись";

	/**
	 * Base name for the screenshots written by z2; while it stays null, z2 saves nothing.
	 */
	public String screenShotPath = null;
	
	public Screen() throws IOException {
		super("Моделирование разъезда машин на перекрестке");
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		fieldPanel = new FieldPanel(this);
		getContentPane().add(fieldPanel, BorderLayout.CENTER);
		setSize(600, 600 + 130);
		setLocation(0, 0);
		setResizable(false);
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// Closing the window fires e4, the same event as the Exit item, whose z13 disposes the
		// frame. Disposing it here too would drop z13's dispose from the Swing queue and hang it.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				ScreenEventProvider.fireEvent("e4", null);
			}
		});
		
		JMenuBar menu = new JMenuBar();
		JMenu mFile = new JMenu(new FileAction());
		openAction = new OpenAction();
		mFile.add(openAction);
		saveAction = new SaveAction();
		mFile.add(saveAction);
		mFile.add(new ExitAction());
		
		JMenu mModeling = new JMenu("Моделирование");
		// The same action object sits in the menu and the toolbar, so enabling or renaming it
		// through z300 to z304 changes both at once.
		startGameAction = new StartPauseContinueAction();
		mModeling.add(startGameAction);
		stopGameAction = new StopGameAction();
		mModeling.add(stopGameAction);
		
		JMenu mOptions = new JMenu("Опции");
		drawTrajectories = new ShowTrajectoriesAction();
		// The checkbox takes its name and mnemonic from the action, but its initial tick comes
		// from the static FieldPanel flag.
		miTrajectories = new JCheckBoxMenuItem(drawTrajectories);
		miTrajectories.setSelected(FieldPanel.drawTrajectories);
		mOptions.add(miTrajectories);
		drawZones = new DrawZonesAction();
		miZones = new JCheckBoxMenuItem(drawZones);
		miZones.setSelected(FieldPanel.drawZones);
		mOptions.add(miZones);
		
		menu.add(mFile);
		menu.add(mModeling);
		menu.add(mOptions);
	
		JToolBar jtb = new JToolBar();
		jtb.add(startGameAction);
		jtb.add(stopGameAction);
		jtb.setFloatable(false);
		add(jtb, BorderLayout.NORTH);
		
		setJMenuBar(menu);
		
		// The status area is read-only. Its preferred height of 50 sets the bottom band, and
		// BorderLayout's SOUTH region stretches the width of 10 across the frame.
		statusBar = new JTextArea(HINT_STATUS);
		statusBar.setEditable(false);
		statusBar.setPreferredSize(new Dimension(10, 50));
		add(statusBar, BorderLayout.SOUTH);
		
		// Shown only at the end of construction, once every component has been added.
		setVisible(true);
	}
	
	private class FileAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public FileAction() {
			putValue(NAME, "Файл");
			putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_F));
		}
		
		/**
		 * Supplies only the File menu's title and mnemonic; activating it does nothing.
		 */
		public void actionPerformed(ActionEvent e) {
		}
	}
	
	private class OpenAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public OpenAction() {
			putValue(NAME, "Открыть");
			putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_O));
		}
		
		public void actionPerformed(ActionEvent e) {
			ScreenEventProvider.fireEvent("e5", null);
		}
	}

	private class SaveAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public SaveAction() {
			putValue(NAME, "Сохранить");
			putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
		}
		
		public void actionPerformed(ActionEvent e) {
			ScreenEventProvider.fireEvent("e6", null);
		}
	}
	
	private class ShowTrajectoriesAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ShowTrajectoriesAction() {
			putValue(NAME, "Отображать траектории");
			putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_T));
		}
		
		/**
		 * Flips the shared static flag and then sets the checkbox from it. This way the tick
		 * matches the flag even after the checkbox has toggled itself on the click. The repaint
		 * then redraws the window with the new setting.
		 */
		public void actionPerformed(ActionEvent e) {
			FieldPanel.drawTrajectories = !FieldPanel.drawTrajectories;
			miTrajectories.setSelected(FieldPanel.drawTrajectories);
			repaint();
		}
	}
	
	private class DrawZonesAction extends AbstractAction {
		
		private static final long serialVersionUID = 1L;

		public DrawZonesAction() {
			putValue(NAME, "Отображать зоны");
			putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_Z));
		}
		
		/**
		 * Works like the trajectory toggle, but for FieldPanel.drawZones.
		 */
		public void actionPerformed(ActionEvent e) {
			FieldPanel.drawZones = !FieldPanel.drawZones;
			miZones.setSelected(FieldPanel.drawZones);
			repaint();
		}
	}
	
	private class ExitAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ExitAction() {
			putValue(NAME, "Выход");
			putValue(SHORT_DESCRIPTION, "Выход");
			putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_F9));
		}
		
		/**
		 * Fires the same e4 as closing the window, so both ways out pass through the machine.
		 */
		public void actionPerformed(ActionEvent e) {
			ScreenEventProvider.fireEvent("e4", null);
		}
	}
	
	private class StartPauseContinueAction extends AbstractAction {

		private static final long serialVersionUID = 1L;
		/**
		 * The labels the start action switches between. It begins labelled PAUSE and disabled,
		 * until the machine enables it with z301 and picks a label through z302 to z304.
		 */
		public static final String PAUSE = "Пауза";
		public static final String CONTINUE = "Продолжить";
		public static final String START = "Старт";
		
		public StartPauseContinueAction() {
			putValue(NAME, PAUSE);
			putValue(SHORT_DESCRIPTION, START + "/" + PAUSE + "/" + CONTINUE);
			putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_F4));
			setEnabled(false);
		}
		
		/**
		 * Start, pause and continue all fire e2; which of them happens is decided by the machine's
		 * current state.
		 */
		public void actionPerformed(ActionEvent e) {
			ScreenEventProvider.fireEvent("e2", null);
		}
	}
	
	private class StopGameAction extends AbstractAction {

		private static final long serialVersionUID = 1L;
		
		public StopGameAction() {
			putValue(NAME, "Стоп");
			putValue(SHORT_DESCRIPTION, "Стоп");
			putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_F5));
			// Stays disabled until the machine calls z311.
			setEnabled(false);
		}
		
		public void actionPerformed(ActionEvent e) {
			ScreenEventProvider.fireEvent("e3", null);
		}
	}
	
	// Output actions (z*) and input variable (x1) invoked by name from the UniMod state machine.
	public void z1(StateMachineContext context) { repaint(); };

	public void z11(StateMachineContext context) {
		JOptionPane.showMessageDialog(this, "Моделирование завершено!");
	}

	/**
	 * Always answers false when the machine reads this input.
	 */
	public boolean x1(StateMachineContext context) { return false; }

	public void z12(StateMachineContext context) {
		// Toggles rather than sets, so every call flips the static indicator flag that all panels
		// share.
		FieldPanel.showIndicators = !FieldPanel.showIndicators;
	}

	public void z13(StateMachineContext context) { dispose(); }

	public void z200(StateMachineContext context) {
		// Delegates to fieldPanel.updateStatus, not to this class's updateStatus.
		fieldPanel.updateStatus();
	}

	public void z211(StateMachineContext context) {
		fieldPanel.editMode = true;
	}

	public void z212(StateMachineContext context) {
		fieldPanel.editMode = false;
	}

	public void z222(StateMachineContext context) {
		// z221 to z224 overwrite the status text whether or not edit mode is on; only updateStatus
		// checks editMode.
		setStatus(PAUSE_STATUS);
	}

	public void z221(StateMachineContext context) {
		setStatus(MODELING_STATUS);
	}

	public void z223(StateMachineContext context) {
		setStatus(BUZZ_STATUS);
	}

	public void z224(StateMachineContext context) {
		setStatus(CRASH_STATUS);
	}

	public void z300(StateMachineContext context) {
		// z300 and z301 disable and enable the start action, and z302 to z304 only change its
		// label, so both kinds of call are needed to set its full state.
		startGameAction.setEnabled(false);
	}

	public void z301(StateMachineContext context) {
		startGameAction.setEnabled(true);
	}

	public void z302(StateMachineContext context) {
		startGameAction.putValue(Action.NAME, StartPauseContinueAction.PAUSE);
	}

	public void z303(StateMachineContext context) {
		startGameAction.putValue(Action.NAME, StartPauseContinueAction.CONTINUE);
	}

	public void z304(StateMachineContext context) {
		startGameAction.putValue(Action.NAME, StartPauseContinueAction.START);
	}
	
	public void z310(StateMachineContext context) {
		stopGameAction.setEnabled(false);
	}

	public void z311(StateMachineContext context) {
		stopGameAction.setEnabled(true);
	}

	public void z320(StateMachineContext context) {
		openAction.setEnabled(false);
	}
	
	public void z321(StateMachineContext context) {
		openAction.setEnabled(true);
	}

	public void z2(StateMachineContext context) {
		// Does nothing until screenShotPath is set; each save uses the next picNum, so files are
		// never overwritten within one run.
		if (screenShotPath != null)
			fieldPanel.saveScreen(screenShotPath + (picNum++));
	}

}
