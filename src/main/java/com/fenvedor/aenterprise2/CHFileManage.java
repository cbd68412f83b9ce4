/*
 * Exposes file helpers to JavaScript as the React Native module "CHFileManage": an SM3 digest of a
 * file's bytes, a content URI for a file path from a file provider, and filesystem paths for
 * content URIs looked up through FileUtils. The digest method first reads the whole file into
 * memory with getBytes and then hashes it in one update. A read failure comes back as a null
 * buffer, which is reported through the error callback.
 */
package com.fenvedor.aenterprise2;

import android.net.Uri;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.imagepicker.ImagePickerProvider;
import org.bouncycastle.crypto.digests.SM3Digest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.annotation.Nonnull;

import org.bouncycastle.util.encoders.Hex;

public class CHFileManage extends ReactContextBaseJavaModule {

  /**
   * Kept so the two path lookup methods can pass the application context to FileUtils.
   */
  private ReactApplicationContext reactContext;
    public CHFileManage(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;

    }

  @Nonnull
  @Override
  public String getName() {
    return "CHFileManage";
  }


  // 计算文件签名
  @ReactMethod
  public void homeDirectoryPathWithFileName(String fileUrl,String fileName,Callback success,Callback error) {
    // A null from getBytes means opening or reading the file failed; that case reports through
    // error and returns before any hashing.
    byte[] btes = getBytes(fileUrl);
    if (btes == null) {
      error.invoke("读取文件失败");
      return;
    }
    // SM3 produces a 256-bit digest, hence 32 bytes, which Hex.encode turns into 64 lowercase hex
    // characters; only the stdout copy is uppercased, the callback gets the lowercase form.
    byte[] result = new byte[32];
    SM3Digest sm3Digest = new SM3Digest();
    sm3Digest.update(btes, 0, btes.length);
    sm3Digest.doFinal(result, 0);
    String hexString = new String(Hex.encode(result));
    System.out.println(hexString.toUpperCase());
    success.invoke(hexString);
  }


  @ReactMethod
  public void getImageContentUri(String absPath,Callback success,Callback error){
    // Builds a content URI for absPath under the given provider authority, using the current
    // activity as the context.
    Uri uri = ImagePickerProvider.getUriForFile(
      getCurrentActivity(),
      "com.fenvedor.aenterprise2.fileProvider",
      new File(absPath));
    if (uri.toString().length() == 0) {
      error.invoke("没有找到文件");
    }
    success.invoke(uri.toString());
  }


  @ReactMethod
  public void getRealPathFromURI(String videoAssetPath,Callback success,Callback error){
    // Parses the string into a Uri and asks FileUtils for a filesystem path; a null result goes to
    // the error callback.
    Uri sourceUri = Uri.parse(videoAssetPath);
    String path = FileUtils.getFilePathByUri(reactContext, sourceUri);
    if (path != null) {
      success.invoke(path);
    }else{
      error.invoke("没有找到文件");
    };
  }

  @ReactMethod
  public void getVideoRealPathFromURI(String videoContentPath,Callback success,Callback error){
    Uri sourceUri = Uri.parse(videoContentPath);
    // Same flow as getRealPathFromURI, but through the video-specific FileUtils lookup.
    String path = FileUtils.getVideoFilePathByUri(reactContext, sourceUri);
    if (path != null) {
      success.invoke(path);
    }else{
      error.invoke("没有找到文件");
    };
  }

  //文件转成字节数组
  private byte[] getBytes(String filePath){
    // Reads the whole file in 1000-byte chunks into a growing in-memory buffer, so memory use
    // grows with file size; the result stays null when the file cannot be opened or a read throws,
    // since both exceptions are only printed.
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
