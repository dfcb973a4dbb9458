/*
 * Maps bike, treadmill and heart-rate readings onto one 0 to 900 scale made of three 300-wide
 * bands. Within each band the value rises linearly between two thresholds, and the top band is
 * capped.
 */
package com.zaltarex.sport.model;

import com.zaltarex.connect.auconnect.device.Bike;

public class SpeedCalculator {

	/**
	 * 内部计算的速度是以秒钟脉冲数换算的，
	 * 需要根据 阻力 和 脉冲数 得到速度百分比，然后再根据百分比转化速度
	 */
	public float getBikeSpeed(double speed, double pressure) {
		// The result is capped at twice the upper threshold, so 0.372 gives 600 + 0.186 / 0.186 *
		// 300 = 900. A frequency of 0.142 gives 300 + 0.044 / 0.088 * 300 = 450.
		double frequency = Bike.getSecondsCalorie(speed, pressure);
		
		// 各档位转速范围
		double mFrequencyL = 0.098f;
		double mFrequencyH = 0.186f;
		
		float mPercent = 0;
		
		if (frequency < mFrequencyL) { // 第一档位区间，(0 ~ 300)
			mPercent = (float) (frequency / mFrequencyL * 300);
		} else if (frequency >= mFrequencyL && frequency < mFrequencyH) { // 第二档位区间 (300 ~ 600)
			mPercent = (float) (300 + (frequency - mFrequencyL)
					/ (mFrequencyH - mFrequencyL) * 300);
		} else { // 第3档位区间 (600 ~ 900)
			if (frequency > mFrequencyH * 2) { // 超过最大转速，按最大转速计算
				frequency = mFrequencyH * 2;
			}
			mPercent = (float) (600 + (frequency - mFrequencyH)
					/ mFrequencyH * 300);
		}
		return mPercent;
	}
	
	/**
	 * A speed of 9 gives 300 + 3 / 6 * 300 = 450; any speed of 24 or more gives 900.
	 */
	public float getTreadmillSpeed(float speed){
		float mSpeed = speed;
		
		float mSpeedL = 6;
		float mSpeedH = 12f;
		
	    float mPercent = 0;
	    
	    if (mSpeed < mSpeedL) { // 第一档位区间，(0 ~ 300)
	      mPercent = mSpeed / mSpeedL * 300;
	    } else if (mSpeed >= mSpeedL && mSpeed < mSpeedH) { // 第二档位区间 (300 ~ 600)
	      mPercent = 300 + (mSpeed - mSpeedL) / (mSpeedH - mSpeedL) * 300;
	    } else { // 第3档位区间 (600 ~ 900)
	      if (mSpeed > 24) {
	    	// 超过最大范围，按最大值计算
	        mSpeed = 24 ;
	      }
	      mPercent = 600 + (mSpeed - mSpeedH) / mSpeedH * 300;
	    }
	    
	    return mPercent;
	}
	
	/**
	 * Exactly 133 falls in band 1 and gives 300, and 152 gives 300 + 19 / 38 * 300 = 450. Anything
	 * above 342 is capped, giving 900.
	 */
	public float getHeartRateSpeed(float value) {

		float mRate = value;
		
		float mHRLow = 133f;
		float mHRHigh = 171f;
		
		float peace = 0;

		if (mRate <= mHRLow) { // 第1档
			peace = mRate / mHRLow * 300;
		} else if (mRate > mHRLow && mRate < mHRHigh) { // 第2档
			peace = 300 + (mRate - mHRLow) / (mHRHigh - mHRLow) * 300;
		} else { // 第3档
			if (mRate > mHRHigh * 2) {
				mRate = mHRHigh * 2;
			}
			peace = 600 + (mRate - mHRHigh) / mHRHigh * 300;
		}
		return peace;
	}	
	
}
