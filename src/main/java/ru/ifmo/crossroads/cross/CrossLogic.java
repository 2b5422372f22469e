package ru.ifmo.crossroads.cross;

import ru.ifmo.crossroads.car.CarData;
import ru.ifmo.crossroads.car.CarInfo;

public interface CrossLogic {

	/**
	 * In Cross, only cars that exist, with no null entries.
	 */
	public abstract CarData[] getCars();

	/**
	 * Advances the model by one tick.
	 */
	public abstract void moveCars();

	/**
	 * Запускает игру
	 */
	public abstract void start();

	/**
	 * @return true если все машины остановились и не могут больше продолжить движение
	 */
	public abstract boolean isFinished();

	/**
	 * @return true если хотя бы одна машина двигается
	 */
	public abstract boolean isAlive();

	/**
	 * @return true если были столновения.
	 */
	public abstract boolean isCrashed();

	/**
     * Устанавливает конфигурацию перекрестка.
	 * @param carInfos - конфигурации машин.
	 */
	public abstract void init(CarInfo[] carInfos);

}
