package cc.quanerex.cache.disklrucache;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

//缓存内容的读写: 对象用java序列化
public class StreamUtil {

    public static boolean writeToStream(OutputStream outputStream, Object object) {
        try (ObjectOutputStream out = new ObjectOutputStream(outputStream)) {
            out.writeObject(object);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static <D> D readStream(InputStream inputStream, Class<D> clazz) {
        try (ObjectInputStream in = new ObjectInputStream(inputStream)) {
            return clazz.cast(in.readObject());
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <D> List<D> readListStream(InputStream inputStream, Class<D> clazz) {
        ArrayList<D> list = readStream(inputStream, ArrayList.class);
        return list == null ? new ArrayList<D>() : list;
    }

    //下载url的内容写入流
    public static boolean writeUrlToStream(String url, OutputStream outputStream) {
        HttpURLConnection connection = null;
        try (OutputStream out = outputStream) {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            in.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
