/*
 * A car that carries its own state machine: the five-argument constructor sets side, direction and
 * default trajectory through Car, then loadEngine reads the car automaton from an XML file and
 * builds an engine bound to this object. The automaton reads the x methods (neighbours' indicators
 * and zones, own zone and direction) and calls the z methods (stop, signal, wave, go, pick a
 * trajectory). move and sendLeaveZoneEvent turn geometry changes into events for that engine. Only
 * loadEngine sets engine, so sending events needs the five-argument constructor.
 */
package ru.ifmo.crossroads.car;

import com.evelopers.common.exception.CommonException;
import com.evelopers.unimod.adapter.standalone.Run;
import com.evelopers.unimod.core.stateworks.Event;
import com.evelopers.unimod.core.stateworks.Model;
import com.evelopers.unimod.debug.ExceptionHandlerImpl;
import com.evelopers.unimod.runtime.ControlledObject;
import com.evelopers.unimod.runtime.ControlledObjectsMap;
import com.evelopers.unimod.runtime.EventProcessorListener;
import com.evelopers.unimod.runtime.EventProvider;
import com.evelopers.unimod.runtime.ExceptionHandler;
import com.evelopers.unimod.runtime.ModelEngine;
import com.evelopers.unimod.runtime.context.StateMachineContext;
import com.evelopers.unimod.runtime.context.StateMachineContextImpl;
import com.evelopers.unimod.runtime.interpretation.InterpretationHelper;
import com.evelopers.unimod.runtime.logger.SimpleLogger;
import com.evelopers.unimod.transform.TransformException;
import com.evelopers.unimod.transform.xml.XMLToModel;

import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.LogFactory;

import ru.ifmo.crossroads.common.CarState;
import ru.ifmo.crossroads.common.Direction;
import ru.ifmo.crossroads.common.Side;
import ru.ifmo.crossroads.common.Zone;
import ru.ifmo.crossroads.cross.Cross;
import ru.ifmo.crossroads.trajectory.Trajectory;

public class CarCO extends Car implements ControlledObject, EventProvider
{
	private ModelEngine engine = null;
	
	/**
	 * Stays 1 unless the five-argument constructor supplies another id.
	 */
	private int automatId = 1;
	public int getAutomatId() {
		return automatId;
	}
	
	public CarCO() 
	{
		super();
	}
	
	public CarCO(int automatId, String xmlFile, Side side,
			Direction dir, Cross cross) {
		super(side, dir, cross);
		this.automatId = automatId;
		loadEngine(xmlFile);
	}
	
	public static final String E5 = "e5";
	public static final String E6 = "e6";
	public static final String E7 = "e7";
	public static final String E8 = "e8";
	public static final String E9 = "e9";
	public static final String E10 = "e10";
	public static final String E11 = "e11";
	public static final String E12 = "e12";
	public static final String E1 = "e1";
	public static final int CarAutomatNum = 3;
	
	/**
	 * Returns the same object for every name, so each controlled object the automaton refers to
	 * resolves to this car.
	 */
	private class CarCOMap implements ControlledObjectsMap
	{
		private ControlledObject co = null;
		
		public CarCOMap(ControlledObject co)
		{
			this.co = co;
		}
		
		public ControlledObject getControlledObject(String coName)
		{
			return co;
		}
	}
	
	public void sendLeaveZoneEvent(Side s, Zone z)
	{		
		// Maps the side of a car and the zone it left to an event; for example RIGHT leaving
		// UpRight gives e7, and any pair not listed gives e1.
		if (s == Side.RIGHT && z == Zone.UpRight)
			sendEventToCar(E7);
		else if (s == Side.RIGHT && z == Zone.UpLeft)
			sendEventToCar(E10);
		else if (s == Side.UP && z == Zone.UpLeft)
			sendEventToCar(E11);
		else if (s == Side.LEFT && z == Zone.DownLeft)
			sendEventToCar(E12);
		else
			sendEventToCar(E1);
	}
	
	
	/**
	 * Сдвинуть машину
	 *
	 */
	@Override
	public void move(int dt)
	{
		// Centre points are taken before and after the step in this car's local frame, so the
		// crossings below are judged against the intersection centre.
		Point p1 = getCenterPoint();
		super.move(dt);
		Point p2 = getCenterPoint();
		
		// e8 fires when x goes from positive to zero or below, e.g. 3 to -2.
		if (p1.x > 0 && p2.x <= 0)
			sendEventToCar(E8);
		
		// e9 fires when y changes sign or leaves zero, e.g. -4 to 1 or 0 to 5, but not when it
		// lands on 0; after an e8 in the same step it comes second.
		if (p2.y != 0 && p1.y * p2.y <= 0)
			sendEventToCar(E9);
	}
	
	/**
	 * Послать автомату машины событие о взмахе рукой
	 *
	 */
	public void sendWaveHandEvent()
	{
		sendEventToCar(E6);
	}
	/**
	 * Послать автомату машины событие
	 * @param event
	 */
	public void sendEventToCar(String event)
	{
		log("Обрабатываю сообщение " + event);
		
		// handleAndWait waits until the engine has handled the event, so the automaton's actions
		// run before this returns.
		this.engine.getEventManager().handleAndWait(new Event(event), StateMachineContextImpl.create());
	}
	
	// Указатели поворота машин слева, сверху и справа от данной
	public int x1(StateMachineContext c)
	{
		// Each side is named in this car's frame and untransposed to the crossing's frame; the
		// result is that car's indicator code from 1 to 4.
		return cross.getCarIndicators(side.untransposeSide(Side.LEFT));
	}

	public int x2(StateMachineContext c)
	{
		return cross.getCarIndicators(side.untransposeSide(Side.UP));
	}

	public int x3(StateMachineContext c)
	{
		return cross.getCarIndicators(side.untransposeSide(Side.RIGHT));
	}		
	
	public int x5(StateMachineContext c)
	{
		// The automaton sees the Direction enum position, so reordering Direction changes its
		// meaning.
		return dir.ordinal();
	}

	/**
	 * Остановится
	 */
	public void z1(StateMachineContext c)
	{
		// Only a moving car stops; waiting, crashed and finished cars are left as they are.
		if (state != CarState.MOVING)
			return;
						
		log("стою");
		
		state = CarState.WAITING;
	}
	
	/**
	 * Загрузить движок
	 */
	private void loadEngine(String xmlFile)
	{
		// Загружаем автомат машины. Если файл описания автомата не найден,
        // то выводим сообщение об ошибке

		Model model;

		try (InputStream is = new FileInputStream(xmlFile))
		{
			System.out.println(new File(xmlFile).getAbsolutePath());
			
			if (is == null)
			{
				System.out.println("is == null");
				System.exit(0);
			}

			model = XMLToModel.loadAndCompile(is);
		}
		catch (IOException e)
		{
			// A missing or unreadable file surfaces as a RuntimeException without a cause, so
			// construction fails.
			System.out.println("[ERROR]   Can't load xml: " + xmlFile);
			throw new RuntimeException();
		}
		catch (TransformException e)
		{
			System.err.println(e.getMessage());
			throw new RuntimeException();
		}

		// Используем хелпер, чтобы получить ModelEngine.

        InterpretationHelper helper = InterpretationHelper.getInstance();
        try
		{
        	// Передаем в хелпер объект CarCOMap, чтобы связать ControlledObject с движком

			engine = helper.createBuildInModelEngine(model, new CarCOMap(this), true);
		}
		catch (CommonException e)
		{
			System.err.println(e.getMessage());
			throw new RuntimeException();
		}

		// Запускаем движок

		try
		{
			// A failed start is only printed; the logger and handler below are attached after
			// start, so they see nothing start itself triggers.
			engine.start();
		}
		catch (CommonException e)
		{
			e.printStackTrace();
		}
		
		// Будем логировать что происходит внутри движка. Используем слушателей
        // в EventProcessor-е для этого. Мы используем SimpleLogger.

		EventProcessorListener logger = new SimpleLogger(LogFactory
		                .getLog(Run.class));
        engine.getEventProcessor().addEventProcessorListener(logger);

        // Теперь ставим обработчик исключений на EventProcessor.

        ExceptionHandler eh = new ExceptionHandlerImpl();
        engine.getEventProcessor().addExceptionHandler(eh);
	}
	
	/**
	 * Включить левый казатель
	 */
	public void z2(StateMachineContext c)
	{
		// Unlike z5, no state check, so the left indicator turns on even for a crashed or finished
		// car.
		bLeft = true;
		log("Включаю левый поворотник");
	}
	
	/**
	 * Включить правый указатель
	 */
	public void z5(StateMachineContext c)
	{
		if (state == CarState.CRASHED || state == CarState.FINISHED)
			return;
		
		bRight = true;
		log("Включаю правый поворотник");
	}
	
	/**
	 * Помахать рукой
	 */
	public void z6(StateMachineContext c)
	{
		if (state == CarState.CRASHED || state == CarState.FINISHED)
			return;
		
		log("Машу рукой");
		cross.distributeWaveHandMessage(side);
	}
	
	/**
	 * Поехать
	 */
	public void z7(StateMachineContext c)
	{
		// Only WAITING becomes MOVING; z1 returns a car to WAITING, so it can go again, while
		// crashed or finished cars cannot.
		if (state != CarState.WAITING)
			return;

		log("Еду");
		state = CarState.MOVING;
	}

	/**
	 * выбрать маленькую траекторию
	 */
	public void z9(StateMachineContext c)
	{		
		// A trajectory can be swapped only before the car has moved, and only for BACK or LEFT;
		// FORWARD and RIGHT keep the one set by Car.
		if (distance > 0)
			return;
		
		if (dir != Direction.BACK && dir != Direction.LEFT)
			return;
		
		log("Выбираю маленькую траекторию");
		
		if (dir == Direction.BACK)
			traj = Trajectory.BackShort;
		else
			traj = Trajectory.LeftShort;
	}
	
	/**
	 * выбрать среднюю траекторию
	 */
	public void z10(StateMachineContext c)
	{
		if (distance > 0)
			return;
		
		if (dir != Direction.BACK && dir != Direction.LEFT)
			return;
		
		log("Выбираю среднюю траекторию");
		
		if (dir == Direction.BACK)
			traj = Trajectory.BackMiddle;
		else
			traj = Trajectory.LeftMiddle;
	}
	
	/**
	 * выбрать большую траекторию
	 */
	public void z11(StateMachineContext c)
	{
		if (distance > 0)
			return;
		
		if (dir != Direction.BACK && dir != Direction.LEFT)
			return;
		
		log("Выбираю большую траекторию");

		if (dir == Direction.BACK)
			traj = Trajectory.BackLong;
		else
			traj = Trajectory.LeftLong;
	}
	
	public int x6(StateMachineContext c)
	{
		// The neighbour's zone comes from the cross in the crossing's frame and is transposed into
		// this car's frame before its ordinal is taken.
		return side.transposeZone(cross.getCarZone(side.untransposeSide(Side.LEFT))).ordinal();
	}
	
	public int x10(StateMachineContext c)
	{
		return side.transposeZone(cross.getCarZone(side.untransposeSide(Side.UP))).ordinal();
	}

	public int x11(StateMachineContext c)
	{
		return side.transposeZone(cross.getCarZone(side.untransposeSide(Side.RIGHT))).ordinal();
	}
	
	public void z12(StateMachineContext c)
	{
		// Uses handle rather than handleAndWait, so it does not wait for e1 to be handled.
		engine.getEventManager().handle(new Event(E1), StateMachineContextImpl.create());
	}

	public void dispose()
	{
	}

	/**
	 * Does nothing; the engine is built in loadEngine instead.
	 */
	public void init(ModelEngine engine) throws CommonException
	{
	}

	public int x4(StateMachineContext c)
	{
		// Own zone in the local frame, as last updated by move; before any movement it is the
		// initial OutDownRight.
		return zone.ordinal();
	}
}
