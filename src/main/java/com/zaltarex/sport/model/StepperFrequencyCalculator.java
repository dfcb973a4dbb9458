/*
 * Estimates a rate from samples of a running value and its timestamp, and maps that rate to a
 * speed. addData stores each sample and marks it as the newest. getFrequency divides the change in
 * value by the change in time between the oldest kept sample and the newest one, and drops one old
 * sample per call once the queue holds size samples.
 */
package com.zaltarex.sport.model;

import java.util.ArrayDeque;
import java.util.Queue;

public class StepperFrequencyCalculator {
	private Queue<Data> queue = null;
	private Data current;
	private int size = 60;
	
	public StepperFrequencyCalculator (int size) {
		this.size = size;
		queue = new ArrayDeque<Data>();
	}
	
	public void addData(float value, float timestamp){
		Data data = new Data(value, timestamp);
		this.current = data;
		queue.add(data);
	}
	
	public float getFrequency(float defaultValue){

			// With 10 samples or fewer, the defaultValue passed in is returned unchanged. Between
			// 11 and size minus 1 samples, the oldest sample is read but kept, e.g. oldest (100,
			// 0) and newest (130, 30) give 1.0.
			if(queue.size() > 10 && queue.size() < size){
				Data data = queue.peek();
				float dv = current.value - data.value;
				float dt = current.timestamp - data.timestamp;
				if(dv != 0 && dt != 0){
					defaultValue = (dv / dt);
				}else{
					defaultValue = 0;
				}
	
			}else if(queue.size() >= size){
			
				// poll removes the oldest sample, so the window slides forward by one sample on
				// each call made while the queue is full.
				Data data = queue.poll();
				float dv = current.value - data.value;
				float dt = current.timestamp - data.timestamp;
				if(dv != 0 && dt != 0){
					defaultValue = (dv / dt);
				}else{
					defaultValue = 0;
				}
			}
		
		
		return defaultValue;
	}
	
	
	
	
	public float getSpeed(float freq, float defaultSpeed){
		float speed = 0;
			// Piecewise linear mapping: a rate of 30 gives 150, 80 gives 450, and 150 gives 750.
			if(freq < 60){//0-60 , 0-300
				speed = freq/60f * 300f;
				
			}else if(freq >= 60 && freq < 100){// 60-100, 300--600
				speed = (freq - 60) / 40f * 300f + 300f;
				
			}else{//100-..., 600--..
				speed = (freq - 100) / 100f * 300f + 600f ;
				
			}
		
		return speed;
	}
	
	
	private class Data{
		public Data(float value, float timestamp){
			this.value = value;
			this.timestamp = timestamp;
		}
		float value;
		float timestamp;
	}
}
