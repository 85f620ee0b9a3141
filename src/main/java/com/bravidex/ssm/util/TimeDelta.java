package com.bravidex.ssm.util;

/***************************************************************************************************
 * @ Class name : TimeDelta
 * @ Description: Measures the seconds elapsed since the last reset.
 **************************************************************************************************/
public class TimeDelta {
    private long mlLastTime;

    public TimeDelta() {
        reset();
    }

    public void reset() {
        mlLastTime = System.currentTimeMillis();
    }

    /**
     * Elapsed wall-clock time in seconds since the last reset. For example, 1500 ms gives 1.5.
     */
    public float getTimeDelta() {
        return (System.currentTimeMillis() - mlLastTime) * 0.001f;
    }
}
