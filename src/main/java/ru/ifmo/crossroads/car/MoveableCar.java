/*
 * Car that can be advanced in time and reports progress.
 */
package ru.ifmo.crossroads.car;

public interface MoveableCar extends CarData
{
	public void move(int dt);
	
	public boolean isMoving();
	
	public boolean isFinished();
}
