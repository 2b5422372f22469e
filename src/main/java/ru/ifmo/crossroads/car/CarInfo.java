package ru.ifmo.crossroads.car;

import java.awt.Point;
import java.io.File;
import java.io.Serializable;
import java.net.URL;

import ru.ifmo.crossroads.common.Direction;
import ru.ifmo.crossroads.common.Position;
import ru.ifmo.crossroads.common.Side;
import ru.ifmo.crossroads.common.Zone;

/**
 * Данные о машине, ожидающей у перекрестка
 *
 */
public class CarInfo implements CarData, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Zero marks a car with no automaton assigned, which is the default.
	 */
	public final int NOCAR = 0;
	
	// id автомата, описывающего машину
	private int automatId = NOCAR;
	
	// Куда хочет ехать эта машина
	private Direction dir = Direction.FORWARD;
	
	// с какой стороны перекрестка находится машина
	private Side side = Side.DOWN;
	
	/**
	 * A waiting car has no indicators, no future position and no remaining distance.
	 */
	public boolean blinkingLeft()
	{
		return false;
	}

	public boolean blinkingRight()
	{
		return false;
	}
	
	public CarInfo(Side side, Direction dir, int automatId)
	{
		this.side = side;
		this.dir = dir;
		this.automatId = automatId;
	}

	public int getAutomatId()
	{
		return automatId;
	}
	
	public Direction getDirection()
	{
		return dir;
	}

	public void setAutomatId(int id)
	{
		this.automatId = id;
	}

	public void setDirection(Direction d)
	{
		this.dir = d;
	}
	
	public Point getFuturePosition(double dist)
	{
		return null;
	}
	
	/**
	 * Выдать зону, в котрой находится машина, относительно глобальной системы
	 * координат
	 * @return
	 */
	public Zone getZone()
	{
		// Always the local OutDownRight zone, mapped to global by side.
		return side.untransposeZone(Zone.OutDownRight);
	}

	/**
	 * Получить расстояние до конца траектории
	 * @return
	 */
	public double getLeftDistance()
	{
		return 0;
	}

	/**
	 * Вернуть позицию машины относительно системы координат сервера
	 * @return
	 */
	public Position getPosition()
	{
		// A fixed waiting spot, (50, -150) facing PI/2 in the local frame, rotated to global by
		// side.
		return side.untransposePosition(new Position(50, -150, Math.PI/2));
	}
	
	public Side getSide()
	{
		return this.side;
	}
	
	public boolean isCrashed()
	{
		return false;
	}
	
	private static final String CAR_AUTOMATON_FILE = "cars/car";

	public String getFileName()
	{
        // automatId 3 gives "cars/car3.xml".
        String fileName = CAR_AUTOMATON_FILE + Integer.toString(automatId) + ".xml";
		
        URL url = CarInfo.class.getClassLoader().getResource(fileName);
        
        // Returns the path of the classpath resource only when it is a file that exists. Otherwise
        // it returns the relative name.
        return (url != null && new File(url.getPath()).exists()) ? url.getPath() : fileName;
	}
}
