package com.fenvedor.aenterprise2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;

import com.imagepicker.ImagePickerProvider;

import java.io.File;
import java.util.List;

public class Utils {

  // 获取视频缩略图，宽高都大于0时按指定尺寸裁剪
  public static Bitmap getVideoThumbnail(String videoPath, int kind, int width, int height) {
    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
    if (width > 0 && height > 0) {
      bitmap = ThumbnailUtils
          .extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
    return bitmap;
  }

  /* 将List用逗号拼接成String */
  public static String arraytostring(List list) {

    if (list.size() == 0) {
      return "";
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < list.size(); i++) {
      sb.append(list.get(i).toString().trim() + ",");
    }
    return sb.substring(0, sb.length() - 1);
  }

  //proofFiles目录下以设备标识和时间命名的文件
  public static File proofFile(Context context, long time, String suffix) {
    File dir = new File(Environment.getExternalStorageDirectory(), "proofFiles");
    dir.mkdirs();
    return new File(dir, SystemUtils.getUDID(context) + time + suffix);
  }

  public static Uri getImageContentUri(Context context, String filePath) {
    return ImagePickerProvider.getUriForFile(context,
        "com.fenvedor.aenterprise2.fileProvider",
        new File(filePath));
  }
}
