/*
 * Computes an SM3 digest of a file for JavaScript as the React Native module "CHSM3API", on a new
 * thread per call. getBytes reads the whole file into memory, and the bytes are hashed in a single
 * update into a 32-byte result. The result goes to the success callback as 64 lowercase hex
 * characters, while an empty path or an unreadable file goes to the error callback instead.
 */
package com.fenvedor.aenterprise2;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import org.bouncycastle.crypto.digests.SM3Digest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.annotation.Nonnull;

import org.bouncycastle.util.encoders.Hex;

public class CHSM3API extends ReactContextBaseJavaModule {
  public CHSM3API(@Nonnull ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Nonnull
  @Override
  public String getName() {
    return "CHSM3API";
  }

  @ReactMethod
  public void sm3signWithFileUrl(String imagePath,Callback success,Callback error) {
    new Thread(){
        @Override
        public void run() {
          // An empty path reports error before any file access.
          if (imagePath.length() == 0) {
            error.invoke("路径为空");
            return;
          }
          byte[] btes = getBytes(imagePath);
          if (btes == null) {
            error.invoke("读取文件失败");
            return;
          }
          // SM3 output is 256 bits; only the stdout copy is uppercased, and the callback gets
          // lowercase hex.
          byte[] result = new byte[32];
          SM3Digest sm3Digest = new SM3Digest();
          sm3Digest.update(btes, 0, btes.length);
          sm3Digest.doFinal(result, 0);
          String hexString = new String(Hex.encode(result));
          System.out.println(hexString.toUpperCase());
          success.invoke(hexString);
        }
    }.start();

  }
  //文件转成字节数组
  private byte[] getBytes(String filePath){
    // Reads the file in 1000-byte chunks into a growing buffer, so memory use scales with file
    // size; it returns null when opening or reading throws, since both exceptions are only
    // printed.
    byte[] buffer = null;
    File file = new File(filePath);
    try (FileInputStream fis = new FileInputStream(file)) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
      byte[] b = new byte[1000];
      int n;
      while ((n = fis.read(b)) != -1)
        {
        bos.write(b, 0, n);
        }
      bos.close();
      buffer = bos.toByteArray();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return buffer;
  }
}
