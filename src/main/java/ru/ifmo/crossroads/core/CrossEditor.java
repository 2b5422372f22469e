/*
 * Holds the starting setup for four cars, one per side, indexed by Side ordinal. The static array
 * is shared with GameLogic, which reads it when a run starts. The state machine edits the selected
 * car through z1 and z2 and uses x1 to check whether any car has a nonzero automat id. z3 and z4
 * load and save the setup through file dialogs. The file holds four lines of "direction-ordinal
 * automat-id", in side order.
 */
package ru.ifmo.crossroads.core;

import com.evelopers.unimod.runtime.ControlledObject;
import com.evelopers.unimod.runtime.context.StateMachineContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Scanner;

import javax.swing.JFileChooser;

import ru.ifmo.crossroads.car.CarInfo;
import ru.ifmo.crossroads.common.Direction;
import ru.ifmo.crossroads.common.Side;
import ru.ifmo.crossroads.debug.Speaker;

public class CrossEditor implements ControlledObject, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Static, so every instance and GameLogic see the same four cars; the static block starts each
     * one heading FORWARD with id 0.
     */
    public static CarInfo[] cars = new CarInfo[4];
    public static CarInfo selected = null;
    static {
        for (int i = 0; i < 4; ++i)
            cars[i] = new CarInfo(Side.values()[i], Direction.FORWARD, 0);
    }
    public boolean x1(StateMachineContext context) {
        for (int i = 0; i < 4; ++i) {
            if (cars[i].getAutomatId() != 0)
                return true;
        }
        return false;
    }

    public void z1(StateMachineContext context) {
        if (selected == null)
            return;
        // Cycles BACK, LEFT, FORWARD, RIGHT; RIGHT (3) wraps to BACK (0).
        selected.setDirection(Direction.values()[(selected.getDirection()
                .ordinal() + 1) % 4]);
    }

    public void z2(StateMachineContext context) {
        if (selected == null)
            return;
        // Cycles ids 0 to 3, so 3 wraps to 0.
        selected.setAutomatId((selected.getAutomatId() + 1) % 4);
    }

    public boolean load(String fileName) throws IOException {
        String exc = "Неверный формат файла";
        int dir[] = new int[4];
        int id[] = new int[4];
        // Values go into temporary arrays first, so a bad file throws before any car is replaced.
        try (Scanner scanner = new Scanner(new File(fileName))) {
            for (int i = 0; i < 4; ++i) {
                if (!scanner.hasNextInt())
                    throw new IOException(exc);
                dir[i] = scanner.nextInt();
                if (dir[i] < 0 || dir[i] > 3)
                    throw new IOException(exc);
                if (!scanner.hasNextInt())
                    throw new IOException(exc);
                id[i] = scanner.nextInt();
                // Only negative ids are rejected; there is no upper bound here, unlike the 0 to 3
                // cycle in z2.
                if (id[i] < 0)
                    throw new IOException(exc);
            }
        }

        for (int i = 0; i < 4; ++i) {
            // New CarInfo objects replace the array entries.
            cars[i] = new CarInfo(Side.values()[i], Direction.values()[dir[i]],
                    id[i]);
        }
        return true;
    }

    public void z3(StateMachineContext context)
            throws ClassNotFoundException {
        JFileChooser fc = new JFileChooser("tests");
        // Reopens the dialog after a failed load and returns only on cancel or success.
        for (;;) {
            int returnVal = fc.showOpenDialog(null);
            if (returnVal != JFileChooser.APPROVE_OPTION)
                return;
            File file = fc.getSelectedFile();
            System.out.println("Opening: " + file.getName() + ".");
            try {
                if (!load(file.getAbsolutePath()))
                    continue;
            } catch (IOException e) {
                Speaker.say("Неверный формат файла");
                continue;
            }
            catch (Exception e) {
                Speaker.say("Ошибка чтения фалйа");
                continue;
            }
            break;
        }
    }

    public boolean save(String fileName) throws FileNotFoundException {
        PrintWriter pw = new PrintWriter(fileName);
        for (int i = 0; i < 4; ++i) {
            // Example: a car going FORWARD with id 1 is written as "2 1", the form load reads
            // back.
            pw.println(cars[i].getDirection().ordinal() + " "
                    + cars[i].getAutomatId());
        }
        pw.close();
        return true;
    }

    public void z4(StateMachineContext context) {
        JFileChooser fc = new JFileChooser("tests");
        for (;;) {
            int returnVal = fc.showSaveDialog(null);
            if (returnVal != JFileChooser.APPROVE_OPTION)
                return;
            File file = fc.getSelectedFile();
            System.out.println("Saving: " + file.getName() + ".");
            try {
                if (!save(file.getAbsolutePath()))
                    continue;
            } catch (Exception e) {
                Speaker.say("Ошибка сохранения фая");
                continue;
            }
            break;
        }
    }
}
