/*
 * Persists serialisable objects and lists in the inherited DiskLruCache, one value per key at
 * entry index 0. saveCache writes through StreamUtil and then commits or aborts. getObjCache and
 * getCacheList read the same entry back, as a single object or as a list of the given class.
 */
package cc.quanerex.cache.model;

import android.content.Context;

import com.jakewharton.disklrucache.DiskLruCache;
import cc.quanerex.cache.disklrucache.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ObjectLoader<D> extends BaseLoader<Object> {

    public ObjectLoader(String objectName,Context context) {
        super(objectName,context);
    }

    /**
     * 储存任何可序列化的对象
     * List,Map,和普通对象
     *
     * @param objectName
     * @param object
     */
    @Override
    public boolean saveCache(String objectName, Object object) {
        try {
            // DiskLruCache.edit returns null while another edit of the same key is open, and the
            // resulting exception is caught below and reported as false.
            DiskLruCache.Editor editor = mDiskLruCache.edit(getKey(objectName));
            boolean saved = StreamUtil.writeToStream(editor.newOutputStream(0), object);
            if (saved) {
                editor.commit();
            } else {
                editor.abort();
            }
            mDiskLruCache.flush();
            // The result shows only whether serialisation succeeded, because the flush has already
            // run by this point.
            return saved;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取可序列化的对象
     *
     * @param objectName
     * @param clazz      对象的字节码
     * @param <D>
     * @return D
     */
    @Override
    public <D> D getObjCache(String objectName, Class<D> clazz) {
        // This D is the method's own type parameter, independent of the class's D. A miss or an
        // IOException yields null.
        try {
            DiskLruCache.Snapshot snapshot = mDiskLruCache.get(getKey(objectName));
            if (snapshot != null) {
                InputStream inputStream = snapshot.getInputStream(0);
                return StreamUtil.readStream(inputStream, clazz);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取可序列化的列表对象
     *
     * @param objectName
     * @param clazz      列表对象的字节码
     * @param <D>
     * @return List<D>
     */
    @Override
    public <D> List<D> getCacheList(String objectName, Class<D> clazz) {
        try {
            DiskLruCache.Snapshot snapshot = mDiskLruCache.get(getKey(objectName));
            if (snapshot != null) {
                InputStream inputStream = snapshot.getInputStream(0);
                return StreamUtil.readListStream(inputStream, clazz);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Unlike getObjCache, a miss here returns an empty list, so callers can iterate without a
        // null check.
        return new ArrayList<>();
    }
}
