/*
 * Computes a SHA-1 digest of a file for JavaScript as the React Native module "CHHashAPI". Each
 * call starts a new thread, so the hashing runs off the bridge thread and the callbacks are
 * invoked from that thread. The file is streamed through MessageDigest in fixed 100 KB blocks, so
 * memory use does not grow with file size. The lowercase hex digest goes to the success callback,
 * and the elapsed milliseconds are printed to stdout.
 */
package com.fenvedor.aenterprise2;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.annotation.Nonnull;

import org.bouncycastle.util.encoders.Hex;

public class CHHashAPI extends ReactContextBaseJavaModule {
  public CHHashAPI(@Nonnull ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Nonnull
  @Override
  public String getName() {
    return "CHHashAPI";
  }

  @ReactMethod
  public void sha1withFileUrl(String filePath,Callback success,Callback error){
    // A fresh thread per call; nothing is shared between concurrent calls.
    new Thread(){
        @Override
        public void run() {
          long start = System.currentTimeMillis();
          MessageDigest md = null;
          try {
            md = MessageDigest.getInstance("SHA1");
          } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            error.invoke("失败");
          }
          // 读取文件内容，读取方式可变
          FileInputStream fis = null;
          try {
            fis = new FileInputStream(new File(filePath));
          } catch (FileNotFoundException e) {
            e.printStackTrace();
            error.invoke("失败");
            return;
          }
          int size = 0;
          // The buffer is 102400 bytes; each pass hands only the first size bytes to the digest,
          // so a short final block is hashed correctly.
          byte[] buf  = new byte[1024 * 100];
          // 将文件分块读取，追加到摘要算法中
          while (true) {
            try {
              // read returns -1 at end of file; an IOException instead reports error, closes the
              // stream and ends the thread without calling success.
              if ((size = fis.read(buf)) == -1) {
                break;
              }
            } catch (IOException e) {
              e.printStackTrace();
              error.invoke("失败");
              try {
                fis.close();
              } catch (IOException e1) {
                e1.printStackTrace();
              }
              return;
            }
            md.update(buf, 0, size);
          }

          // 计算摘要值
          byte[] digest = md.digest();
          // byte[] 转 16进制字符串
          StringBuilder sb = new StringBuilder();
            // SHA-1 yields 20 bytes, which encode to 40 hex characters.
            sb.append(new String(Hex.encode(digest)));
          long end = System.currentTimeMillis();
        System.out.println((end - start) + "毫秒");
        System.out.println("计算结果:" + sb.toString());
          success.invoke(sb.toString());
          // 关闭流
          try {
            // The stream is closed only after the result has been reported.
            fis.close();
          } catch (IOException e) {
            e.printStackTrace();
            error.invoke("失败");
          }

        }
    }.start();


  }


}
