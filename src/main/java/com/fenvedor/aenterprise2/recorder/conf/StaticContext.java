package com.fenvedor.aenterprise2.recorder.conf;

public class StaticContext {
    public static  final  String RECORD_FILE_KEY="RECORD_FILE";
}
