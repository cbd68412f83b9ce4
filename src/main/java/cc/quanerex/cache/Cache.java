package cc.quanerex.cache;

import android.content.Context;

import cc.quanerex.cache.model.ObjectLoader;

import java.util.List;

//磁盘缓存: Cache.with(context).saveCache(key, 可序列化对象) / getCacheList(key, 类)
public class Cache {

    private static final String OBJECT_PATH = "object";

    private final Context context;

    private Cache(Context context) {
        this.context = context;
    }

    public static Cache with(Context context) {
        return new Cache(context);
    }

    public boolean saveCache(String key, Object object) {
        ObjectLoader<Object> loader = new ObjectLoader<>(OBJECT_PATH, context);
        boolean saved = loader.saveCache(key, object);
        loader.clear();
        return saved;
    }

    public <T> List<T> getCacheList(String key, Class<T> clazz) {
        ObjectLoader<Object> loader = new ObjectLoader<>(OBJECT_PATH, context);
        List<T> list = loader.getCacheList(key, clazz);
        loader.clear();
        return list;
    }
}
