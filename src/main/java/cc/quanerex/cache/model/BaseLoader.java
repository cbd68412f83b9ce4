package cc.quanerex.cache.model;

import android.content.Context;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

//缓存目录(应用缓存目录下的path)上的DiskLruCache,子类按各自的类型存取
public abstract class BaseLoader<T> {

    private static final long MAX_SIZE = 20 * 1024 * 1024;

    protected DiskLruCache mDiskLruCache;

    public BaseLoader(String path, Context context) {
        try {
            mDiskLruCache = DiskLruCache.open(new File(context.getCacheDir(), path), 1, 1, MAX_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //DiskLruCache的key只能由[a-z0-9_-]组成,取md5
    protected String getKey(String key) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(key.getBytes())).toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean saveCache(String key, T value) {
        return false;
    }

    public void saveImage(String url) {
    }

    public T getImage(String key) {
        return null;
    }

    public <D> D getObjCache(String key, Class<D> clazz) {
        return null;
    }

    public <D> List<D> getCacheList(String key, Class<D> clazz) {
        return new ArrayList<>();
    }

    //关闭缓存
    public void clear() {
        try {
            mDiskLruCache.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
