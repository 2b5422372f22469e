package ru.ifmo.crossroads.car;

import java.awt.Point;

import ru.ifmo.crossroads.common.Direction;
import ru.ifmo.crossroads.common.Position;
import ru.ifmo.crossroads.common.Side;
import ru.ifmo.crossroads.common.Zone;

/**
 * Интерфейс данных, которые мы можем получить про машину
 *
 */
public interface CarData
{
	/**
	 * Centre and heading in global coordinates.
	 */
	public Position getPosition();
	
	/**
	 * Включен ли левый указатель
	 * @return
	 */
	public boolean blinkingLeft();

	/**
	 * Включен ли правый указатель
	 * @return
	 */
	public boolean blinkingRight();
	
	/**
	 * Находится ли на перекрестке и машина в состоянии "крушение"
	 * @return
	 */
	public boolean isCrashed();

	/**
	 * The point dist units ahead along the trajectory. A car still waiting at the crossing returns
	 * null.
	 */
	public Point getFuturePosition(double dist);
	
	/**
	 * Получить расстояние до конца траектории
	 * @return
	 */
	public double getLeftDistance();
	
	/**
	 * The number of the automaton that describes this car.
	 */
	public int getAutomatId();
	
	public Direction getDirection();
	
	public Side getSide();
	
	public Zone getZone();
}
