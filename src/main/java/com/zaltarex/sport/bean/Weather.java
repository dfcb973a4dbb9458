/*
 * Plain holder for a weather summary with integer temperature bounds and a pollution text.
 */
package com.zaltarex.sport.bean;

public class Weather {

	public String weather;
	public int maxTemperature;
	public int minTemperature;
	public String pollution;
}
