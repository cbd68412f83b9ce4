package com.fenvedor.aenterprise2.recorder.utils;

import java.util.Date;

public class TimeFormatUtil {
    public static String getCurrentTimestamp(){

        Date date = new Date();
        long time = date.getTime();
        return String.valueOf(time);

    }
}
