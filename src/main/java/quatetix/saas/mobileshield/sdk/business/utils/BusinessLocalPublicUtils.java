/*
 * Provides static helpers for an SDK: hex, Base64 and little-endian int conversion, PKCS#1 type 1
 * block padding, hashing and reading entries of the app's own package archive, and storage of a
 * device identifier and key material on external storage. Most storage goes through one serialized
 * map per shield_flag, kept as sdkgenerate.Data under
 * <sd>/Android/<package>/Data/Data/<shield_flag>. The save methods for the identifier, keys and
 * YMDATA each build a small map, and serializeDataAndroid11 merges it into the stored one. The
 * read methods look in that map first. When the requested key is missing, they fall back to
 * per-item files under <sd>/Android/Data/Data/<package> and copy what they find into the map. The
 * file-access methods are synchronized on the class, so the read-merge-write in
 * serializeDataAndroid11 does not interleave with other synchronized calls.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import lib.crypto.cipher.text.TextCipher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;

public class BusinessLocalPublicUtils {

    /**
     * Key prefixes for the stored map. The savers append the key type and bit size, so an SM2 256
     * public key is stored under "PUBKEYSM2256". The per-item files hold maps keyed by the bare
     * prefix, and these names also serve as folder and file names in that layout.
     */
    static final String SIGN_CERT_INFO = "SignCert";
    static final String PUBKEY_INFO = "PUBKEY";
    static final String DENRAN_INFO = "Denrandom";
    /**
     * Map key under which the device identifier sits, in the same sdkgenerate.Data map as the
     * keys.
     */
    static final String ANDROID_ID = "ANDROIDID";
    /**
     * Used by readYMDATA as the per-item file name <shield_flag>/<type>256/YMDATA.Data.
     */
    public static final String YMDATA = "YMDATA";



    /**
     * Byte2Hex
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or zero-length input gives null, not "". Each byte becomes two lowercase hex
        // digits, so {0x0A, (byte)0xFF} gives "0aff".
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns a negative byte such as -1 into 255, so toHexString never sees a
            // negative value.
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Values below 16 get a leading zero to keep exactly two characters per byte.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 16进制转成 字节数组
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || "".equals(hexString)) {
            return null;
        }
        // Upper-casing lets lowercase digits match the uppercase lookup in charToByte. The length
        // is halved with integer division, so a trailing odd character is not read: "0aff" gives
        // {0x0A, (byte)0xFF}.
        hexString = hexString.toUpperCase(Locale.ROOT);
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The first character of each pair is the high nibble, shifted left by 4, and the
            // second is ORed in as the low nibble.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Char2Byte
     */
    private static byte charToByte(char c) {
        // For an uppercase hex digit, the index in the lookup string equals its value 0..15.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * encode base64
     *
     * @return String
     */
    public static String base64encode(byte[] data) {
        // NO_WRAP keeps the whole encoding on one line, with no line breaks inserted.
        String encodeData = Base64.encodeToString(data, Base64.NO_WRAP);
        return encodeData;
    }

    /**
     * decode base64
     *
     * @return byte[]
     */
    public static byte[] base64decode(String base64String) {
        try {
            // Base64.decode reports malformed input with an exception; the catch turns that, or
            // any other exception, into null.
            byte[] decodeData = Base64.decode(base64String, Base64.NO_WRAP);
            return decodeData;
        } catch (Exception e) {
            return null;
        }
    }

    static String encrypt(String needEncryptData, String key) {
        // A new cipher is configured for each call with the given key. decrypt sets the same two
        // options, so the two methods are configured alike.
        TextCipher e = new TextCipher();
        e.setSecretKey(key);
        e.setHexEncoding(false);
        String encryptDataStr = e.encryptText(needEncryptData);
        return encryptDataStr;
    }

    static String decrypt(String decryptData, String key) {
        TextCipher e = new TextCipher();
        e.setSecretKey(key);
        e.setHexEncoding(false);
        String originalStr = e.decryptText(decryptData);
        return originalStr;
    }

    static boolean arrayIsEmptyOrNull(byte[] para) {

        // Null and zero length both count as empty; parameterIsEmptyOrNull applies the same rule
        // to strings.
        if (para == null || para.length == 0)
            return true;
        else
            return false;
    }

    static boolean parameterIsEmptyOrNull(String para) {
        if (para == null || para.isEmpty())
            return true;
        else
            return false;
    }

    public static int byteToInt(byte[] bytes) {
        // Reads bytes[0..3] as little-endian: {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513. Each
        // shifted byte is masked, so the sign extension of a negative byte does not spill into
        // other bits. At least four bytes are required, and any extra bytes are ignored.
        int addr = bytes[0] & 0xff;
        addr |= (((int) bytes[1] << 8) & 0xff00);
        addr |= (((int) bytes[2] << 16) & 0xff0000);
        addr |= (((int) bytes[3] << 24) & 0xff000000);
        return addr;
    }

    public static byte[] intToBytes(int n) {
        // Inverse of byteToInt, least significant byte first: 513 becomes {1, 2, 0, 0}. A negative
        // n keeps its two's-complement bytes.
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;
    }

    static byte[] hashFile(Context ctx, String filename) throws IOException {
        byte[] rc = null;
        // Opens the app's own installed package archive as a zip and hashes the named entry with
        // SHA-512, giving a 64-byte digest. A missing entry, a directory entry or any hashing
        // failure gives null. The finally block closes the zip even on the early return, and a
        // failure to open the archive propagates as IOException.
        ZipFile zf = new ZipFile(ctx.getPackageCodePath());
        try {
            ZipEntry ze = zf.getEntry(filename);
            if (ze == null || ze.isDirectory()) {
                return rc;
            }
            InputStream in = zf.getInputStream(ze);
            try {
                rc = getHash(in, "SHA-512");
            } catch (Exception ex) {
                rc = null;
            }
        } finally {
            zf.close();
        }
        return rc;
    }

    static String readFile(Context ctx, String filename) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Reads a text entry from the app's own package archive with the platform default charset
        // and joins its lines with the terminators removed. It returns "" when the entry is
        // missing or a directory, or when its size is not positive; getSize reports -1 when the
        // size is unknown.
        ZipFile zf = new ZipFile(ctx.getPackageCodePath());
        try {
            ZipEntry ze = zf.getEntry(filename);
            if (ze == null || ze.isDirectory()) {
                return "";
            }
            if (ze.getSize() > 0) {
                BufferedReader br = new BufferedReader(new InputStreamReader(zf.getInputStream(ze)));
                String line;
                // 也可以是`InputStream`的`read(char[] buf)`方法。
                while (null != (line = br.readLine())) {
                    sb.append(line);
                }
                // Closing the reader closes the entry stream; the zip itself is closed in the
                // finally block.
                br.close();
            }
        } finally {
            zf.close();
        }
        return sb.toString();
    }

    private static byte[] getHash(InputStream in, String algo) throws IOException, NoSuchAlgorithmException {
        // Feeds the stream to the digest in 1 KB chunks until read returns -1 at end of stream.
        // The stream is closed here, so callers cannot reuse it.
        byte[] buf = new byte[1024];
        MessageDigest hash = MessageDigest.getInstance(algo);
        int rc;
        while ((rc = in.read(buf)) > 0) {
            hash.update(buf, 0, rc);
        }
        in.close();
        return hash.digest();
    }

    public static int byteArrayToInt_LE(byte[] bArr) {
        // Same byte order as byteToInt, done with ByteBuffer. It reads the first four bytes, and
        // an array shorter than four bytes throws BufferUnderflowException.
        return ByteBuffer.wrap(bArr).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    public static byte[] intTo4Byte_LE(int n) {
        // Produces the same four bytes as intToBytes.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(n);
        return buffer.array();
    }

    /**
     * pkcs15填充 签名
     */
    static byte[] pkcs1Padding1(byte[] encryptedValue, int modelSize) {
        // Builds a PKCS#1 v1.5 block type 1: 0x00 0x01, 0xFF filler, a 0x00 separator, then the
        // payload right-aligned. The block length is modelSize bits rounded up to whole bytes. For
        // modelSize 1024 and a 20-byte payload, the 128-byte block has FF at indexes 2..106, 00 at
        // 107 and the payload at 108..127. The payload may be at most the block length minus 3
        // bytes.
        byte[] plainData = new byte[(modelSize + 7) / 8];
        plainData[0] = (byte) 0x00;
        plainData[1] = (byte) 0x01;
        for (int i = 2; i < plainData.length - encryptedValue.length - 1; i++) {
            plainData[i] = (byte) 0xff;
        }

        plainData[plainData.length - encryptedValue.length - 1] = (byte) 0;
        System.arraycopy(encryptedValue, 0, plainData, plainData.length - encryptedValue.length, encryptedValue.length);
        return plainData;
    }

    /**
     * 去除pkcs1 填充
     */
    static byte[] unPKCS1Padding1(byte[] plain) {
        byte[] encryptedData;
        int i;
        // A block that does not start with 0x00 0x01 gives null.
        if (!(plain[1] == 1 && plain[0] == 0)) {
            return null;
        }
        // 0xFF is -1 as a signed Java byte. The empty loop leaves i at the first non-FF byte,
        // which must be the 0x00 separator.
        for (i = 2; plain[i] == -1; i++) {
        }
        if (plain[i] != 0) {
            return null;
        }

        // Everything after the separator is returned. For the 128-byte example above, i is 107 and
        // the result has 128 - 107 - 1 = 20 bytes.
        encryptedData = new byte[(plain.length - i - 1)];
        System.arraycopy(plain, i + 1, encryptedData, 0, encryptedData.length);

        return encryptedData;
    }


    /**
     * 取本地保存的唯一ID，无则读取系统 ANDROID_ID 并保存
     */
    public static String getId(Context ctx, String shield_flag) {

        // A null context gives "" rather than an identifier.
        if (ctx == null) {
            return "";
        }
        String did = "";

        boolean tag = false;
        try {
            // The optional boolean resource did_with_name decides whether the package name is
            // appended. If the lookup throws, for example because the resource is absent, tag
            // stays false.
            tag = ctx.getResources().getBoolean(R.bool.did_with_name);
        } catch (Exception e) {
        }

        // A stored identifier is preferred. Only when none is stored is the system ANDROID_ID read
        // and saved, so later calls reuse the stored value.
        did = readANDROIDID(ctx, shield_flag);
        if (did == null || did.isEmpty()) {
            did = getId(ctx);
            // 保存自定义唯一ID
            saveANDROIDID(ctx, shield_flag, did);
        }


        if (tag) {
            // The suffix applies only to the returned value; the identifier saved above is the raw
            // one.
            return did + ctx.getPackageName();
        }

        return did;
    }

    /**
     * 获取安卓系统 ANDROID_ID
     */
    private static String getId(Context ctx) {

        // Reads the system setting directly, without consulting or updating the stored copy.
        String did = Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        return did;
    }

    /**
     * 获取sdk集合
     */
    public static Map<Object, Object> getKeys(Context ctx, String shield_flag) {
        // Returns the entire stored map for this shield_flag, with every saved key, identifier and
        // YMDATA entry. It returns null when the file is absent or unreadable.
        Object app_object = readSerializeDataAndroid11(ctx, shield_flag);
        if (app_object != null) {
            Map data = (Map) app_object;
            return data;
        }
        return null;
    }

    /**
     * 判断密钥文件是否存在
     */
    static boolean localKeyExist(Context ctx, String shield_flag, String type, int bit) {

        // Without mounted external storage, no key counts as present.
        String secStorageDirectory = getSDPath();
        if (secStorageDirectory == null) {
            return false;
        }

        String appPath =  getPackageName(ctx);
        String data_path = secStorageDirectory + File.separator + "Android" + File.separator
                + appPath + File.separator + "Data" + File.separator + "Data";
        String folder = data_path + File.separator + shield_flag + File.separator;

        //拼接加密器目录 (旧格式: Android/Data/Data/包名/用户/类型位数/)
        String oldFolder = secStorageDirectory + File.separator + "Android" + File.separator + "Data" + File.separator + "Data"
                + File.separator + appPath + File.separator + shield_flag + File.separator + type + bit;
        // In the per-item layout, both Denrandom.Data and PUBKEY.Data must exist in
        // <sd>/Android/Data/Data/<package>/<shield_flag>/<type><bit>.
        File userFile = new File(oldFolder + File.separator + DENRAN_INFO + ".Data");
        File signCertFile = new File(oldFolder + File.separator + PUBKEY_INFO + ".Data");


        //Android 11 修改为sdkgenerate.Data
        File sdkgeneratefile = new File(folder + File.separator + "sdkgenerate.Data");

        //Denrandom 与 PUBKEY 都存在返回true
        if ((userFile.exists() && signCertFile.exists())) {
            return true;
        }
        // This check looks only for sdkgenerate.Data, so any saved entry for this shield_flag
        // makes the result true, whatever its type and bit.
        if (sdkgeneratefile.exists()) {
            return true;
        }

        return false;
    }


    /**
     * 保存本地唯一ID
     */
    static boolean saveANDROIDID(Context ctx, String shield_flag, String ANDROIDID) {
        // Merges a single entry into the stored map and leaves the other entries intact. It
        // returns false when storage is unavailable or the write fails.
        Map<String, String> map = new HashMap<>();
        map.put(ANDROID_ID, ANDROIDID);
        return serializeDataAndroid11(ctx, shield_flag, map);
    }

    /**
     * 替换公钥
     */
    static boolean savePubKey(Context ctx, String shield_flag, String key, String type, int bit) {
        Map<String, String> map = new HashMap<>();
        // The key combines prefix, type and size, e.g. "PUBKEY" + "RSA" + 2048 = "PUBKEYRSA2048".
        // Keys for different types and sizes therefore coexist, and a later save for the same type
        // and size replaces the earlier value.
        map.put(PUBKEY_INFO + type + bit, key);
        return serializeDataAndroid11(ctx, shield_flag, map);
    }

    /**
     * 替换合法证书
     */
    static boolean saveSignCert(Context ctx, String shield_flag, String key, String type, int bit) {
        Map<String, String> map = new HashMap<>();
        // Same single-entry merge as savePubKey, under a key such as "SignCertSM2256".
        map.put(SIGN_CERT_INFO + type + bit, key);
        return serializeDataAndroid11(ctx, shield_flag, map);
    }

    static boolean saveDenRandom(Context ctx, String shield_flag, String key, String type, int bit) {
        Map<String, String> map = new HashMap<>();
        // Same single-entry merge, under a key such as "DenrandomRSA1024".
        map.put(DENRAN_INFO + type + bit, key);
        return serializeDataAndroid11(ctx, shield_flag, map);
    }


    static HashMap<String, String> readPubKey(Context ctx, String shield_flag, String type, int bit) {
        // The requested value is found under tag + type + bit, e.g. "PUBKEYSM2256"; see
        // getStringStringHashMap for the possible result shapes.
        return getStringStringHashMap(ctx, PUBKEY_INFO, shield_flag, type, bit);
    }

    static HashMap<String, String> readSignCert(Context ctx, String shield_flag, String type, int bit) {
        return getStringStringHashMap(ctx, SIGN_CERT_INFO, shield_flag, type, bit);
    }

    static HashMap<String, String> readDenRandom(Context ctx, String shield_flag, String type, int bit) {
        return getStringStringHashMap(ctx, DENRAN_INFO, shield_flag, type, bit);
    }

    /**
     * 读取本地唯一ID
     */
    static String readANDROIDID(Context ctx, String shield_flag) {
        // Returns null when no map is stored. The cast expects the stored object to be a HashMap
        // of strings.
        Object data = readSerializeDataAndroid11(ctx, shield_flag);
        if (data != null) {
            Map<String, String> map = (HashMap<String, String>) data;
            return map.get(ANDROID_ID);
        }
        return null;
    }

    /**
     * APP包名
     */
    public static String getPackageName(Context ctx) {
        // Falls back to "NoPackageName" for a null context or when PackageManager cannot find the
        // package, so path building never receives null.
        if (ctx == null || ctx.getPackageName() == null) {
            return "NoPackageName";
        }
        PackageInfo info = null;
        try {
            info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ex) {
        }

        String packageFileName = "NoPackageName";
        if (info != null) {
            packageFileName = info.packageName;
        }

        return packageFileName;
    }

    /**
     * SD根目录
     */
    public static String getSDPath() {
        File sdDir = null;
        // Returns null when external storage is not mounted; callers then return null or false.
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());// 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
        }
        if (sdDir != null) {
            return sdDir.getAbsolutePath();
        }

        return null;
    }

    /**
     * 列出数据目录下的全部用户目录名
     */
    public static List<String> getUserList(Context ctx) {
        // Each subdirectory of <sd>/Android/<package>/Data/Data is a shield_flag folder created by
        // serializeDataAndroid11, so the names list the shield_flags that have saved data. It
        // returns null when storage is unmounted or the folder is missing or unreadable, since
        // listFiles then returns null. Plain files are skipped.
        String secStorageDirectory = getSDPath();
        if (secStorageDirectory == null) {
            return null;
        }
        List<String> users = new ArrayList<>();
        String data_path = secStorageDirectory + File.separator + "Android" + File.separator
                + getPackageName(ctx) + File.separator + "Data" + File.separator + "Data";
        File dataFolder = new File(data_path);
        if (dataFolder.listFiles() == null) {
            return null;
        }
        for (File child : dataFolder.listFiles()) {
            if (child.isDirectory()) {
                users.add(child.getName());
            }
        }
        return users;
    }

    public static void saveFileStream(byte[] data, String path) throws Exception {
        // Replaces the file's whole content. The parent directory must already exist, because
        // createNewFile throws IOException otherwise.
        File file = new File(path);
        if (!file.exists() && !file.createNewFile()) {
            throw new Exception("create file failed");
        }
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(data);
        fos.close();
    }

    /**
     * 读取对象,反序列化  此方法为旧的 android 10
     *
     * @param context 上下文对象
     */
    private synchronized static Object readSerializeData(Context context, String sharedFile,
                                                         String shield_flag, String type, int bit) {
        // Per-item layout:
        // <sd>/Android/Data/Data/<package>/<sharedFile>/<type><bit>/<shield_flag>.Data, one
        // serialized object per file. Returns null when storage is unmounted, the file is missing
        // or reading fails.
        String secStorageDirectory = getSDPath();
        if (secStorageDirectory == null) {
            return null;
        }
        String appPath = getPackageName(context);
        //拿到跟目录
        String data_path = secStorageDirectory + File.separator + "Android" + File.separator + "Data" + File.separator + "Data" + File.separator + appPath;
        //拼接加密器目录
        String folder = data_path + File.separator + sharedFile + File.separator + type + bit;
        File file = new File(folder + File.separator + shield_flag + ".Data");
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object object = null;
        if (file.exists()) {
            try {
                //获取对象输入流
                fis = new FileInputStream(file);
                // SdCardKeyCache.openKeyFile turns the raw file stream into the object stream that
                // is read next.
                ois = SdCardKeyCache.openKeyFile(fis);
                //读取文件
                object = ois.readObject();
                fis.close();
                ois.close();
            } catch (IOException | ClassNotFoundException e) {
                // On a read failure, the file stream is closed before null is returned.
                closeKeyFile(fis);
                return null;
            }
        }
        return object;
    }

    private static void closeKeyFile(FileInputStream fis) {
        // Close errors are ignored because every caller is already returning null.
        try {
            if (fis != null)
                fis.close();
        } catch (IOException e) {
        }
    }

    /**
     * read android 11 serialize data
     * 读取对象,反序列化
     *
     * @param context 上下文对象
     */
    private synchronized static Object readSerializeDataAndroid11(Context context, String sharedFile) {
        // Single-map layout: one sdkgenerate.Data per shield_flag, passed as sharedFile, under
        // <sd>/Android/<package>/Data/Data. Unlike readSerializeData, there is no type and bit
        // subfolder; all entries share one map.
        String secStorageDirectory = getSDPath();
        if (secStorageDirectory == null) {
            return null;
        }
        String appPath = getPackageName(context);
        //拿到跟目录
        String data_path = secStorageDirectory + File.separator +
                "Android" + File.separator + appPath +
                File.separator + "Data" + File.separator + "Data";
        //拼接加密器目录
        String folder = data_path + File.separator + sharedFile;

        File file = new File(folder + File.separator + "sdkgenerate.Data");
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object object = null;
        if (file.exists()) {
            try {
                //获取对象输入流
                fis = new FileInputStream(file);
                ois = SdCardKeyCache.openKeyFile(fis);
                //读取文件
                object = ois.readObject();
                fis.close();
                ois.close();
            } catch (IOException | ClassNotFoundException e) {
                closeKeyFile(fis);
                return null;
            }
        }
        return object;
    }

    private synchronized static boolean serializeData(Context context, String sharedFile, Object object, String shield_flag, String type, int bit) {

        // Writes the object as the whole content of
        // <sd>/Android/<package>/Data/Data/<sharedFile>/<type><bit>/<shield_flag>.Data, creating
        // folders as needed, with no merging of earlier content. Any folder creation, file
        // creation or write failure gives false.
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        String secStorageDirectory = getSDPath();
        if (secStorageDirectory == null) {
            return false;
        }
        String appPath = getPackageName(context);
        //拿到跟目录
        String data_path = secStorageDirectory + File.separator +
                "Android" + File.separator + appPath +
                File.separator + "Data" + File.separator + "Data";

        //拼接加密器目录
        String folder = data_path + File.separator + sharedFile + File.separator + type + bit;
        //创建目录
        File curFolder = new File(folder);
        if (!curFolder.exists()) {
            if (!curFolder.mkdirs()) {
                return false;
            }
        }

        File file = new File(folder + File.separator + shield_flag + ".Data");
        try {
            if (!file.exists()) {
                boolean created;
                try {
                    created = file.createNewFile();
                } catch (Exception e) {
                    return false;
                }
                if (!created) {
                    return false;
                }
            }
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            //将对象写入目标文件
            oos.writeObject(object);
            oos.flush();
        } catch (IOException e) {
            return false;
        } finally {
            // The two streams are closed in separate try blocks, so a failure closing one does not
            // skip the other.
            try {
                if (oos != null)
                    oos.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }
        }
        return true;
    }

    /**
     * android 11 serialize data
     */
    public synchronized static boolean serializeDataAndroid11(Context context, String sharedFile, Object object) {

        // Unmounted storage, or a folder or file that cannot be created, gives false before
        // anything is written.
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        String secStorageDirectory = getSDPath();
        if (secStorageDirectory == null) {
            return false;
        }
        String appPath = getPackageName(context);
        //拿到跟目录
        String data_path = secStorageDirectory + File.separator +
                "Android" + File.separator + appPath +
                File.separator + "Data" + File.separator + "Data";

        //拼接加密器目录
        String folder = data_path + File.separator + sharedFile;
        //创建目录
        File curFolder = new File(folder);
        if (!curFolder.exists()) {
            if (!curFolder.mkdirs()) {
                return false;
            }
        }

        File file = new File(folder + File.separator + "sdkgenerate.Data");
        try {
            if (!file.exists()) {
                boolean created;
                try {
                    created = file.createNewFile();
                } catch (Exception e) {
                    return false;
                }
                if (!created) {
                    return false;
                }
            }

            // Reading inside this synchronized method works because static synchronized locks on
            // the class are reentrant. Earlier entries are kept and new ones win on equal keys:
            // stored {ANDROIDID=a} plus new {ANDROIDID=b, PUBKEYSM2256=k} writes {ANDROIDID=b,
            // PUBKEYSM2256=k}. When the read gives null, only the new entries are written.
            Map<String, Object> oribin = (Map<String, Object>) readSerializeDataAndroid11(context, sharedFile);
            Map<String, Object> binwillwrite = new HashMap<>();
            if (oribin != null) {
                binwillwrite.putAll(oribin);
            }
            // The object must be a Map; any other type throws ClassCastException, which the
            // IOException catch does not handle.
            binwillwrite.putAll((Map<String, Object>) object);

            // Opening the stream truncates the file, so the merged map replaces the previous
            // content in full.
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            //将对象写入目标文件
            oos.writeObject(binwillwrite);
            oos.flush();
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (oos != null)
                    oos.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }
        }
        return true;
    }

    public static boolean saveYMDATA(Context context, String shield_flag, String ymdata, String type) {
        Map<String, String> map = new HashMap<>();
        // The key is shield_flag + type, e.g. "F1" + "T" = "F1T", in the same map as the keys and
        // the identifier.
        map.put(shield_flag + type, ymdata);
        return serializeDataAndroid11(context, shield_flag, map);
    }

    public static HashMap<String, String> readYMDATA(Context context, String shield_flag, String type) {

        HashMap result = null;
        Object object = readSerializeDataAndroid11(context, shield_flag);
        // If the stored map already has the shield_flag + type key, the whole map is returned, not
        // only that entry.
        if (object != null) {
            HashMap hashMap = (HashMap) object;
            if (hashMap != null && hashMap.size() > 0) {
                if (hashMap.containsKey(shield_flag + type)) {
                    return hashMap;
                }
            }
        }
        // Otherwise the per-item file <shield_flag>/<type>256/YMDATA.Data is read. Its map is
        // merged into sdkgenerate.Data with its own keys and returned; null if that file is absent
        // or unreadable.
        Object data = readSerializeData(context, shield_flag, YMDATA, type, 256);
        if (data != null) {
            result = (HashMap<String, String>) data;
            if (result != null && result.size() > 0) {
                //保存Android 11 数据
                serializeDataAndroid11(context, shield_flag, result);
            }
        }
        return result;
    }

    /**
     * save Android 10 零散数据到 Android 11
     */
    public static boolean saveAndroid10toAndroid11(Context context, String shield_flag) {
        Map<String, String> map = new HashMap<>();

        // getId also saves the identifier when none is stored yet.
        map.put(ANDROID_ID, getId(context, shield_flag));

        // Copies the public key and Denrandom value for SM2 256, RSA 1024 and RSA 2048 from the
        // per-item files; signing certificates are not included.
        getMap(context, shield_flag, "SM2", 256, map);
        getMap(context, shield_flag, "RSA", 1024, map);
        getMap(context, shield_flag, "RSA", 2048, map);

        // The write result is ignored, so the method returns true even when nothing was saved.
        serializeDataAndroid11(context, shield_flag, map);
        return true;
    }

    /**
     * 移动SDK密钥 到 android 11
     */
    public static Map<String, String> moveKeyAndroid10toAndroid11(Context context, String shield_flag, String type) {
        HashMap<String, String> map = new HashMap<>();

        // Fills a fresh map through three loadCachedKeys calls, one per type and size pair. The
        // map is returned without being saved here.
        SdCardKeyCache.loadCachedKeys(context, shield_flag, type, "SM2", 256, map);
        SdCardKeyCache.loadCachedKeys(context, shield_flag, type, "RSA", 1024, map);
        SdCardKeyCache.loadCachedKeys(context, shield_flag, type, "RSA", 2048, map);

        return map;
    }

    private static void getMap(Context context, String shield_flag, String type, int bit, Map<String, String> map) {
        // The per-item maps are keyed by the bare prefix, so each value is re-keyed with type and
        // size; the PUBKEY entry from the RSA 1024 file becomes "PUBKEYRSA1024". Missing or empty
        // files add nothing.
        HashMap o_pub = (HashMap) readSerializeData(context, shield_flag, PUBKEY_INFO, type, bit);
        if (o_pub != null && o_pub.size() > 0) {
            ((Map) map).put(PUBKEY_INFO + type + bit, o_pub.get(PUBKEY_INFO));
        }
        HashMap o_den = (HashMap) readSerializeData(context, shield_flag, DENRAN_INFO, type, bit);
        if (o_den != null && o_den.size() > 0) {
            ((Map) map).put(DENRAN_INFO + type + bit, o_den.get(DENRAN_INFO));
        }
    }

    public static String getLocalMsString(Context ctx, String shield_flag, String shieldtag) {
        // Null context, or a null or empty flag or tag, gives null.
        if (ctx == null || shieldtag == null || "".equals(shieldtag) || shield_flag == null || "".equals(shield_flag)) {
            return null;
        }
        //存放本地唯一ID
        String ANDROIDID = readANDROIDID(ctx, shield_flag);
        if (ANDROIDID == null || ANDROIDID.isEmpty()) {
            //重新取根唯一标志
            ANDROIDID = getId(ctx);
            //保存自定义唯一ID
            saveANDROIDID(ctx, shield_flag, ANDROIDID);
        }
        String ms = null;
        try {
            String idms = ANDROIDID;
            BusinessModelSM2impl sm2 = new BusinessModelSM2impl(ctx, "", "");
            // Hashes the identifier's bytes (platform default charset) with the SM3 call,
            // upper-cases the hex and appends its last ten digits: tag "01" gives "MS01" followed
            // by ten hex digits. Any exception, including a null identifier or digest, makes the
            // method return null.
            byte[] bytes = sm2.SM3Data(idms.getBytes());

            String created = BusinessLocalPublicUtils.bytesToHexString(bytes).toUpperCase();
            ms = "MS" + shieldtag + created.substring(created.length() - 10, created.length());
        } catch (Exception exception) {
            return null;
        }
        return ms;
    }

    /**
     * 通过共享区别，获取三种文件
     */
    private static HashMap<String, String> getStringStringHashMap(Context ctx, String tag, String shield_flag, String type, int bit) {
        // result keeps its shape only when the per-item fallback finds nothing.
        Map<String, String> map = new HashMap<>();
        HashMap<String, String> result = new HashMap<>();
        Object data = readSerializeDataAndroid11(ctx, shield_flag);

        if (data != null) {
            //先判断 新的数据 是否存在Android 11
            HashMap m = (HashMap) data;
            // When the stored map already holds tag + type + bit, the whole map is returned, and
            // callers look up that key in it.
            if (m != null && m.size() > 0 && m.containsKey(tag + type + bit)) {
                return m;
            }
        }
        // Otherwise <tag>/<type><bit>/<shield_flag>.Data is read, and its value under the bare tag
        // is returned in a one-entry map keyed tag + type + bit.
        result = (HashMap<String, String>) readSerializeData(ctx, shield_flag, tag, type, bit);
        if (result != null && result.size() > 0) {
            //保存Android 11 数据
            map.put(tag + type + bit, result.get(tag));
            // This fallback migrates the identifier and all SM2 and RSA public keys and Denrandom
            // values into sdkgenerate.Data, not just the requested item.
            saveAndroid10toAndroid11(ctx,shield_flag);

            return (HashMap<String, String>) map;
        }
        // Reached with null when no per-item file was read, or with its empty map.
        return result;
    }

    /**
     * Counter shared by every call in the process. It is not saved, so it starts again at 0 when
     * the class is loaded.
     */
    public static int serialSequence = 0;

    /**
     * client+product+time+sequence(4 digits)
     */
    public static String generateSerialNumber(String client, String product) {
        // The sequence runs 1, 2, … 9999, then 0, then 1 again. With four-digit padding, the first
        // call with client "C" and product "P" gives "C_P_<millis>_0001".
        if (serialSequence == 9999) {
            serialSequence = 0;
        } else {
            serialSequence += 1;
        }
        String tempSer = "" + serialSequence;
        tempSer = codeAddOne(tempSer, 4);
        String serial = client + "_" + product + "_" + System.currentTimeMillis() + "_" + tempSer;
        return serial;
    }

    /**
     * Pad with leading "0" up to length
     */
    public static String codeAddOne(String codetext, int length) {
        // Strings already at or beyond the length are returned unchanged: ("7", 4) gives "0007",
        // and ("12345", 4) gives "12345".
        String toAdd = "0";
        while (codetext.length() < length) {
            codetext = toAdd + codetext;
        }
        return codetext;
    }

    /**
     * 获取系统品牌 SDK
     */
    public static String getBrandSysSdkVersion() {
        // Joins device model and OS release with an underscore; a result longer than 255
        // characters is cut to its first 254.
        String str = Build.MODEL + "_" + Build.VERSION.RELEASE;
        if (str.length() > 255) {
            return str.substring(0, 254);
        }
        return str;
    }
}
