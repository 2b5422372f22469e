/*
 * Simulates a crossroads with up to four cars, one per side, stored by Side ordinal. init builds
 * the cars from CarInfo entries, and start resets the counters and sends events e2 then e4 to
 * every car. After that, moveCars is called once per tick: it advances the cars, checks every pair
 * for overlap and counts ticks in which nothing moves. The distribute methods pass one car's
 * signals to the others, rewriting side and zone into each receiver's own frame. isFinished ends a
 * run when every car has finished or the idle count passes idleTimeOut.
 */
package ru.ifmo.crossroads.cross;

import com.evelopers.common.exception.CommonException;
import com.evelopers.unimod.runtime.EventProvider;
import com.evelopers.unimod.runtime.ModelEngine;

import ru.ifmo.crossroads.car.CarCO;
import ru.ifmo.crossroads.car.CarData;
import ru.ifmo.crossroads.car.CarInfo;
import ru.ifmo.crossroads.car.MoveableCar;
import ru.ifmo.crossroads.common.Direction;
import ru.ifmo.crossroads.common.Position;
import ru.ifmo.crossroads.common.Side;
import ru.ifmo.crossroads.common.Zone;

/**
 * Класс модели перекрестка
 * Содержит логику поведения.
 *
 */
public class Cross implements EventProvider, CrossLogic
{
	public static final int LaneSize = 90;
    public static final int CentreSize = 60;
    public static final int ExtraSize = 110;
    public static final int CarLength = 40;
    public static final int CarWidth = 30;

    private int tickCount = 0;
    
    /**
     * Slot i holds the car coming from Side.values()[i]; a null slot means that side has no car.
     */
    private CarCO[] cars = new CarCO[4];

    
    public int getCarIndicators(Side s) {
    	// An empty side reports 0 indicators, so callers need no null check.
    	if (cars[s.ordinal()] == null) return 0;
    	return cars[s.ordinal()].getIndicators();
    }
        
    public Direction getCarDirection(Side s) { 
    	// An empty side reports Direction.NULL instead of failing.
    	if (cars[s.ordinal()] == null) return Direction.NULL;
    	return cars[s.ordinal()].getDirection();
    }

    
    /**
     * отсылает сигнал оповещения о том, что машина со стороны s освободила зону zone
     * @param s
     * @param zone
     */
    public void distributeLeaveZoneMessage(Side s, Zone zone) {
    	log("рассылаю сообщение о том, что машина " + s + " освободила зону " + zone);
		// The loop skips the sender by index and includes every other present car.
		for (int i = 0; i < 4; i++)
			if (cars[i] != null && i != s.ordinal()) {
				Side sideOfCar = cars[i].getSide();
				// Side and zone are rewritten relative to the receiving car's own side by
				// transposeSide and transposeZone, so the receiver gets them in its own terms.
				cars[i].sendLeaveZoneEvent(sideOfCar.transposeSide(s), sideOfCar.transposeZone(zone));
			}
    }
    
    /**
     * отсылает сигнал оповещения я хочу проехать (дать сигнал со стороны s)
     * @param s
     */
    public void distributeWaveHandMessage(Side s) {
    	log("рассылаю сообщение " + s + " (подать сигнал от машины " + s + ")");
		// Here the sender is skipped by comparing each car's stored side, not its slot index.
		for (int i = 0; i < 4; i++)
			if (cars[i] != null && cars[i].getSide() != s)
				cars[i].sendWaveHandEvent();
    }
    
    /**
     * отсылает всем машинам заданное событие
     * @param m
     */
    private void distributeMessage(String m) {
    	log("рассылаю сообщение " + m);
    	for (CarCO car: cars) 
    		if (car != null) car.sendEventToCar(m);
    }
    
    public void log(String s) {
    	System.out.println("Перекресток: " + s);
    }
    
    public void logInit() {
    	StringBuilder sb = new StringBuilder("начальное расположение машин: \n");
    	for (int i = 0; i < 4; i++)
    		if (cars[i] != null) {
    			sb.append("Машина " + Side.values()[i] + " хочет ехать " + cars[i].getDirection() + "\n");
    		}
    	log(sb.toString());
    }
    
	public void dispose() {
	}

	public void init(ModelEngine modelEngine) throws CommonException {
	}

	public int getCarNum() {
		int s = 0;
		for (int i = 0; i < 4; i++)
			if (cars[i] != null) s++;
		return s;
	}	
	
	public int getCrashCarNum() {
		int s = 0;
		for (int i = 0; i < 4; i++)
			if (cars[i] != null && cars[i].isCrashed()) s++;
		return s;
	}	

	public CarData[] getCars() {
		// The array is sized by getCarNum and filled in side order, with j packing it without
		// gaps; for example, cars on sides 0 and 2 give a two-element array.
		CarData[] carData = new CarData[getCarNum()];
		for (int i = 0, j = 0; i < 4; i++)
			if (cars[i] != null)
				carData[j++] = cars[i];
		return carData;
	}
    
	public void init(CarInfo[] carInfos) {
		for (int i = 0; i < 4; i++) {
			CarInfo car = carInfos[i];
			// An automat id of 0 leaves the side empty; carInfos must have at least four entries,
			// one per side.
			if (car.getAutomatId() == 0) {
				cars[i] = null;
			} else {
				Side side = Side.values()[i];
				cars[i] = new CarCO(car.getAutomatId(), car.getFileName(), side, car.getDirection(), this);
			}
		}		
		logInit();
	}

	
    public static final String E2 = "e2";
    public static final String E4 = "e4";
    
    public static final int idleTimeOut = 20; // сколько тиков может простаивать показывается таймаут
    private int idleTime = 0; // сколько уже простаивает
    
	public boolean isFinished() {
		// The test is strict, so with a timeout of 20 the run ends once idleTime reaches 21.
		if (idleTime > idleTimeOut) return true; // по таймауту
		for (MoveableCar car: cars) {
			if (car != null && !car.isFinished()) return false;
		}
		// With no cars at all the cross counts as finished.
		return true;
	}

	public boolean isAlive() {
		for (MoveableCar car: cars) {
			if (car != null && car.isMoving())
				return true;
		}
		return false;
	}

	public boolean isCrashed() {
		for (MoveableCar car: cars) {
			if (car != null && car.isCrashed())
				return true;
		}
		return false;
	}

	
	/**
	 * Алгоритм поиска столкновений, опирается на то,
	 * что другие машины не могут заехать внутрь поворачивающейся.
	 * иначе алгоритм нужно изменить (например, если у каждой машины не
	 * прямоугольник, а два, так что сначала фильтрацией выявить подозрительных,
	 * а потом уже более точно их проверить). 
	 */
	private void checkCrashes() {
		// Pairs are checked once each, since j starts at i + 1; finished cars are skipped, but
		// already crashed cars still take part.
		for (int i = 0; i < 4; i++) {
			if (cars[i] == null) 
				continue;
			if (cars[i].isFinished()) 
				continue;
			Position p1 = cars[i].getPosition();
			for (int j = i + 1; j < 4; j++) {
				if (cars[j] == null || cars[j].isFinished()) 
					continue;
				Position p2 = cars[j].getPosition();
				if (p1.isCrash(p2)) {
					// Both cars of an overlapping pair are marked as crashed.
					cars[i].crash();
					cars[j].crash();
				}
			}
		}
	}
	
	public void moveCars() {
		tickCount++;
		// Ticks 1 to 3 only count, so cars first move on the fourth call.
		if (tickCount < 4) // первые тики машины стоят
			return; 

		int dt = 1;
		for (MoveableCar car: cars) {
			// Crashed and finished cars stay in place.
			if (car != null && !car.isCrashed() && !car.isFinished())
				car.move(dt);
		}
		// Crashes are checked only after all moves, so every position comes from the same tick.
		checkCrashes();
		// idleTime only grows and is reset only by start, so the idle ticks add up over the whole
		// run.
		if (!isAlive())
			idleTime++;
	}

	public Zone getCarZone(Side s) {
		if (cars[s.ordinal()] != null) 
			return cars[s.ordinal()].getZone(); 
		return Zone.OutOfCross;
	}
	
	public void start() {
		// Resetting both counters here restarts the three-tick pause and the idle timeout for a
		// new run.
		tickCount = 0;
		idleTime = 0;
		distributeMessage(E2);
		distributeMessage(E4);
	}
}
