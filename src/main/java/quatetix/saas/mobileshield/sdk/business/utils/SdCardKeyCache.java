/*
 * Loads cached key values from serialized map files on external storage into a map supplied by the
 * caller. loadCachedKeys asks readCachedObject for two files. readCachedObject builds each path
 * from the storage root, fileDir, keyType and version, and deserializes the file through the
 * filtered stream from openKeyFile. A missing storage root, a missing file, or any read or class
 * error yields null, so the matching keys are simply not added.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Map;

public class SdCardKeyCache {
    /**
     * 密钥文件只含 HashMap 与 String，其他类不予反序列化
     */
    static ObjectInputStream openKeyFile(InputStream in) throws IOException {
        // resolveClass is called for every class descriptor in the stream before that class is
        // loaded. The InvalidClassException it throws is an IOException, which readCachedObject
        // catches and turns into a null result.
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!HashMap.class.getName().equals(name)
                        && !String.class.getName().equals(name)) {
                    throw new InvalidClassException(name, "Unexpected class in key cache");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Synchronized on the class, so concurrent loads read files one at a time. Example: storage
     * root /x, fileDir d, keyType T, version 2 and fileName PUBKEY give the path
     * /x/Android/d/T2/PUBKEY.Data.
     */
    private static synchronized Object readCachedObject(Context context, String fileDir, String fileName,
                                                        String keyType, int version) {
        Object result = null;
        String sdPath = BusinessLocalPublicUtils.getSDPath();
        if (sdPath == null)
            return null;
        String sdandroidPath = sdPath + File.separator
                + "Android";
        File file = null;
        String basePath = sdandroidPath + File.separator + fileDir
                + File.separator + keyType + version;
        file = new File(basePath + File.separator + fileName + ".Data");
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                ObjectInputStream ois = openKeyFile(fis);
                Object obj = ois.readObject();
                fis.close();
                ois.close();
                result = obj;
            } catch (IOException e) {
            } catch (ClassNotFoundException e) {
            } finally {
                try {
                    if (fis != null)
                        fis.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    public static void loadCachedKeys(Context context, String fileDir,
                                      String uuid, String keyType,
                                      int version,
                                      Map<String, String> keys) {
        HashMap<String, String> pubkey = (HashMap<String, String>) SdCardKeyCache
                .readCachedObject(context, fileDir, "PUBKEY",
                        keyType, version);
        // The value is stored under a name qualified by type and version, such as PUBKEYT2 for
        // keyType T and version 2; an absent or empty map adds nothing.
        if (pubkey != null && pubkey.size() > 0)
            keys.put("PUBKEY" + keyType + version,
                    pubkey.get("PUBKEY"));

        HashMap<String, String> random = (HashMap<String, String>) SdCardKeyCache
                .readCachedObject(context, fileDir,
                        "Denrandom", keyType, version);
        if (random != null && random.size() > 0) {
            keys.put("Denrandom" + keyType + version,
                    random.get("Denrandom"));
            // The value is also stored under the bare name, so when several key types are loaded
            // into the same map, the last one loaded wins for this entry.
            keys.put("Denrandom",
                    random.get("Denrandom"));
        }
    }
}
