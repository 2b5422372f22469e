package ru.ifmo.crossroads.car;

import java.awt.Color;
import java.awt.Point;

import ru.ifmo.crossroads.common.CarState;
import ru.ifmo.crossroads.common.Direction;
import ru.ifmo.crossroads.common.Position;
import ru.ifmo.crossroads.common.Side;
import ru.ifmo.crossroads.common.Zone;
import ru.ifmo.crossroads.cross.Cross;
import ru.ifmo.crossroads.trajectory.Trajectory;

/**
 * Base car whose position is a distance along a trajectory in the local frame of its side. Global
 * values come from the side's untranspose methods.
 */
public abstract class Car implements MoveableCar
{
//	Перекресток, на котором находится данная машина
	protected Cross cross = null;

//	С какой стороны находится данная машина
	protected Side side;
	
//	Куда поедет эта машина
	protected Direction dir;
	
//	По какой траектории она поедет
	protected Trajectory traj = Trajectory.Forward;
	
//	Какую дистанцию она по этой траектории проехала
	protected double distance = 0;
	
//	Включены ли указатели поворота
	protected boolean bRight = false;
	protected boolean bLeft = false;
	
//	Цвет машины
	protected Color color = Color.orange;
	
//	Состояние
	protected CarState state = CarState.WAITING;
	
//	В какой зоне находится
	protected Zone zone = Zone.OutDownRight;	
	
//	Скорость
	protected double speed = 5;
		
	public Car() {}
		
	public Car(Side side, Direction dir, Cross cross)
	{
		this.side = side;
		this.cross = cross;
		this.dir = dir;
		
		// If dir matches none of these, the field default Trajectory.Forward stays.
		if (dir == Direction.BACK)
			traj = Trajectory.BackMiddle;
		if (dir == Direction.LEFT)
			traj = Trajectory.LeftMiddle;
		if (dir == Direction.FORWARD)
			traj = Trajectory.Forward;
		if (dir == Direction.RIGHT)
			traj = Trajectory.Right;
	}
	
	/**
	 * Вернуть направление движения машины относительно "локальной" системы
	 * координат, имеющей центр в центре перекрестка и направленной так, что
	 * ось X направлена по правой стороне дороги, а ось Y - вовнутрь перекрестка
	 * @return
	 */
	public Direction getDirection()
	{
		return dir;
	}
	
	/**
	 * Вернуть центральную точку машины
	 * @return
	 */
	public Point getCenterPoint()
	{
		return getLocalPosition().getCarCenter();
	}
	
	/**
	 * Вернуть позицию машины в локальной системе координат
	 */
	protected Position getLocalPosition()
	{
		// A finished car stays pinned to the last point of its trajectory.
		if (isFinished())
			return traj.getLastPosition();
		return traj.getPosition(distance);
	}
	
	/**
	 * Вернуть состояние указателей поворота для отображения.
	 * Передается число:
	 * 1 - не светится
	 * 2 - свет в левом указателе
	 * 3 - свет в правом указателе
	 * 4 - свет в обоих указателях
	 *  
	 * @return число от 1 до 4
	 */
	public int getIndicators()
	{
		// Code is 1 + (left ? 1 : 0) + (right ? 2 : 0): none gives 1, left 2, right 3, both 4.
		if(!bLeft && !bRight)
			return 1;
		
		if(bLeft && !bRight)
			return 2;
		
		if(!bLeft && bRight)
			return 3;
		
		return 4;
	}
		
	/**
	 * Выдать зону, в котрой находится машина, относительно глобальной системы
	 * координат
	 * @return
	 */
	public Zone getZone()
	{
		return side.untransposeZone(getLocalZone());
	}
		
	/**
	 * Напечатать лог
	 * @param s
	 */
	public void log(String s)
		{
		System.out.println("Машина " + side + ": " + s);
		}

	/**
	 * Включены ли левый и правый указатели поворота?
	 * @return
	 */
	public boolean blinkingLeft()
	{
		return bLeft;
	}
	
	public boolean blinkingRight()
	{
		return bRight;
	}
	
	/**
	 * Находится ли на перекрестке и машина в состоянии "крушение"
	 * @return
	 */
	public boolean isCrashed()
	{
		if (state == CarState.CRASHED)
			return true;
		return false;
	}
	
	/**
	 * Перевести машину в состояние "крушение"
	 *
	 */
	public void crash()
	{
		state = CarState.CRASHED;
		// Both indicators on, so a crashed car always reports 4 from getIndicators.
		bLeft = true;
		bRight = true;
		log("Разбилась");		
	}
		
	/**
	 * Вернуть позицию, центр машины, глабальную координату
	 * @return
	 */
	public Position getPosition()
	{
		return side.untransposePosition(getLocalPosition());
	}
	
	/**
	 * Находится ли на перекрестке и проехала ли она свой путь
	 * @return
	 */
	public boolean isFinished()
	{
		if (state == CarState.FINISHED)
			return true;
		else
			return false;
	}
		
	/**
	 * Начала ли она движение
	 * @return
	 */
	public boolean isMoving()
	{
		if (state == CarState.MOVING)
			return true;
		else
			return false;
	}
	
	/**
	 * Послать всем сообщение об уходе с данной зоны
	 *
	 */
	private void sendLeaveZoneMessage(Zone z)
	{
		cross.distributeLeaveZoneMessage(side, side.untransposeZone(z));
	}

	/**
	 * Вернуть сторону, с которой находится машина
	 * @return
	 */
	public Side getSide()
	{
		return side;
	}
	
	/**
	 * Сдвинуть машину
	 *
	 */
	public void move(int dt)
	{
		// Only MOVING cars advance. Waiting, crashed and finished cars ignore dt.
		if (isMoving())
		{		
			// With dt = 2 and speed 5 the car advances 10 units along the trajectory.
			distance += dt * speed;
			if (distance >= traj.getLen())
			{
				state = CarState.FINISHED;
				// Clamped to the trajectory length, so the zone below is computed from the end
				// point. The state is already FINISHED at that point.
				distance = traj.getLen();
			}
			
			Zone z = Zone.fromPosition(traj.getPosition(distance));
			// A leave message goes out only on a real zone change, and never when leaving
			// OutOfCross. It carries the old zone converted to global coordinates.
			if(z != zone && zone != Zone.OutOfCross)
			{
				Zone oldZone = zone;
				zone = z;
				sendLeaveZoneMessage(oldZone);
			}
			else
			{
				zone = z;
			}				
		}
	}
	
	/**
	 * Выдать зону, в котрой находится машина, относительно 
	 * локальной системы координат
	 * @return
	 */
	public Zone getLocalZone()
	{
		return zone;
	}
	
	/**
	 * Найти точку траектории, смещенную от текущей позиции
	 * @param s - дистанция в пикселях от текущей позиции
	 * @return - искомая точка
	 */
	public Point getFuturePosition(double s)
	{
		// Looks s units ahead of the current distance and returns the point in global coordinates.
		return side.untransposePoint(traj.getPosition(distance + s));
	}
	
	/**
	 * Получить расстояние до конца траектории
	 * @return
	 */
	public double getLeftDistance()
	{
		// Never negative: 0 once the car is at or past the end.
		return distance < traj.getLen() ? traj.getLen() - distance : 0.0;
	}
}
