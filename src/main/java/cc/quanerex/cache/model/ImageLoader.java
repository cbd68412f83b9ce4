/*
 * Stores downloaded bitmaps in the inherited DiskLruCache and reads them back. saveImage starts a
 * SaveImageTask, which writes the bytes fetched for a URL into entry index 0 under getKey(url) on
 * a background thread. getImage decodes that same index from a snapshot. Started tasks are tracked
 * in taskCollection so that clear can cancel them, and each finished task removes itself.
 */
package cc.quanerex.cache.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.jakewharton.disklrucache.DiskLruCache;
import cc.quanerex.cache.disklrucache.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ImageLoader<D> extends BaseLoader<Bitmap> {

    /**
     * Holds tasks that were started but have not finished. saveImage adds to it, onPostExecute
     * removes from it, and clear empties it.
     */
    private Set<SaveImageTask> taskCollection;

    public ImageLoader(String imageName,Context context) {
        super(imageName,context);
        if (taskCollection == null) {
            taskCollection = new HashSet<SaveImageTask>();
        }
    }

    /**
     * 缓存图片到磁盘中
     *
     * @param url
     */
    @Override
    public void saveImage(String url) {
        try {
            SaveImageTask task = new SaveImageTask();
            taskCollection.add(task);
            // Returns at once, and the download and disk write happen later on a background
            // thread, so a getImage call made right after may still miss.
            task.execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本地的图片
     *
     * @param url
     * @return
     */
    @Override
    public Bitmap getImage(String url) {
        try {
            DiskLruCache.Snapshot snapshot = mDiskLruCache.get(getKey(url));
            if (snapshot != null) {
                InputStream inputStream = snapshot.getInputStream(0);
                // decodeStream yields null when the stored bytes are not a decodable image, so
                // callers get null both for a cache miss and for bad data.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                snapshot.close();
                return bitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void clear() {
        super.clear();
        if (taskCollection != null) {
            Iterator<SaveImageTask> iterator = taskCollection.iterator();
            while (iterator.hasNext()) {
                SaveImageTask next = iterator.next();
                // cancel(false) does not interrupt a task that is already writing, and a cancelled
                // task skips onPostExecute, so the set is emptied here instead of waiting for
                // tasks to remove themselves.
                next.cancel(false);
            }
            taskCollection.clear();
        }
    }

    class SaveImageTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result = false;
            String url = params[0];
            // If the cache is absent or already closed, the task does nothing and reports false.
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                try {
                    DiskLruCache.Editor editor = mDiskLruCache.edit(getKey(url));
                    // Only a complete download is committed; abort discards the partial entry so
                    // that a later getImage does not read truncated bytes.
                    if (StreamUtil.writeUrlToStream(url, editor.newOutputStream(0))) {
                        editor.commit();
                    } else {
                        editor.abort();
                    }
                    mDiskLruCache.flush();
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            taskCollection.remove(this);
        }
    }
}
