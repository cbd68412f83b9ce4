package com.fenvedor.aenterprise2.bean;

import java.io.Serializable;

//录屏时的截图信息
public class RecordImageInfo implements Serializable {
    public String filePath;
    public String fileUri;
    public String timestamp;
}
