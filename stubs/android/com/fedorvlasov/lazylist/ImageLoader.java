// Stand-in for LazyList's ImageLoader (com.fedorvlasov.lazylist, never published): loads an image on a
// background thread through MemoryCache's memory and file cache and sets it on the ImageView.
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    private final Context context;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        Bitmap cached = MemoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setTag(url);
        executor.submit(new Runnable() {
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) return;
                MemoryCache.put(url, bitmap);
                handler.post(new Runnable() {
                    public void run() {
                        if (url.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private Bitmap load(String url) {
        File file = new File(MemoryCache.folder(context), String.valueOf(url.hashCode()));
        try {
            if (!file.exists()) {
                InputStream in = new URL(url).openStream();
                FileOutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                out.close();
                in.close();
            }
            return BitmapFactory.decodeFile(file.getPath());
        } catch (Exception e) {
            file.delete();
            return null;
        }
    }
}
