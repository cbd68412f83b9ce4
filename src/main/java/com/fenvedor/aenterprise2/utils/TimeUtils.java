package com.fenvedor.aenterprise2.utils;

public class TimeUtils {
    public static long getTimeStamp(){
        return    System.currentTimeMillis();
    }
}
