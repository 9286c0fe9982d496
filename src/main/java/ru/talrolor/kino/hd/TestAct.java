/*
 * Loads one fixed embedded-player page, scrapes ten values from its script, posts them back as a
 * form to get a manifest, and finally fetches and logs the m3u8 it points to. The steps form a
 * chain of OkHttp callbacks: GetIt calls Parse, Parse calls PostIt, PostIt calls M3U8, M3U8 calls
 * FindIt, and FindIt calls Files. Each step is posted back to the UI thread. The scraped values
 * are kept in one list, by position, and PostIt reads them back. onCreate starts the chain once.
 */
package ru.talrolor.kino.hd;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ru.talrolor.kino.hd.Helpers.Arrays;

public class TestAct extends AppCompatActivity {

    private final OkHttpClient client = new OkHttpClient();

    /**
     * Scraped values by position: 0 video_token, 1 content_type, 2 mw_pid, 3 p_domain_id, 4
     * mw_key, 5 full POST URL, 6 async_method, 7 X-Format-Token, 8 CSRF token, 9 referer. The list
     * is never cleared, so a second run would append after these and PostIt would still read the
     * first ten.
     */
    ArrayList<String> array = new ArrayList<>();

    Arrays.Moonwalk.Mainfest mainfest;

    /**
     * End of the chain: the m3u8 text is only written to the log.
     */
    public void Files(String input) {

        Log.e("MOON", input);

    }

    /**
     * Sends a plain GET to the given URL and passes the body to Files on the UI thread. A
     * non-success status throws inside the callback, so Files is not called.
     */
    public void FindIt(String uri) {
        Request request = new Request.Builder()
                .url(uri)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ERROR", e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Files(response.body().string());
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }

    /**
     * The page is requested with browser-like Accept, language, Host and Referer headers, and its
     * body is handed to Parse on the UI thread.
     */
    public void GetIt() {

        Request request = new Request.Builder()
                .url("http://moonwalk.cc/video/0f38ed530458f4f6/iframe")
                .addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8")
                .addHeader("Accept-Language", "ru-RU,ru;q=0.8,en-US;q=0.6,en;q=0.4")
                .addHeader("Upgrade-Insecure-Requests", "1")
                .addHeader("Host", "moonwalk.cc")
                .addHeader("Referer", "http://moonwalk.cc/video/0f38ed530458f4f6/iframe")
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ERROR", e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Parse(response.body().string());
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });

    }

    /**
     * The POST answer is parsed by Gson as JSON, and the manifest_m3u8 URL inside it is fetched
     * next.
     */
    public void M3U8(String input) {
        Gson json = new Gson();

        mainfest = json.fromJson(input, Arrays.Moonwalk.Mainfest.class);

        FindIt(mainfest.mans.manifest_m3u8);
    }

    /**
     * Each value is found by a text marker, and the fixed substring count skips that marker, for
     * example 14 for "video_token: '". The value then runs up to the next quote or comma. When a
     * marker is absent, indexOf gives -1, substring throws, and the slot is filled with "".
     */
    public void Parse(String input) {
        // Each marker fills its own place in array, empty when the page lacks it: PostIt reads them by index.
        try {
            String video_token = input.substring(input.indexOf("video_token: '")).substring(14);
            video_token = video_token.substring(0, video_token.indexOf("'")).trim();
            array.add(video_token);
        } catch (Exception ex) {
            array.add("");
        }

        try {
            String content_type = input.substring(input.indexOf("content_type: '")).substring(15);
            content_type = content_type.substring(0, content_type.indexOf("'")).trim();
            array.add(content_type);
        } catch (Exception ex) {
            array.add("");
        }

        try {
            String mw_pid = input.substring(input.indexOf("mw_pid: ")).substring(8);
            mw_pid = mw_pid.substring(0, mw_pid.indexOf(",")).trim();
            array.add(mw_pid);
        } catch (Exception ex) {
            array.add("");
        }

        try {
            String p_domain_id = input.substring(input.indexOf("p_domain_id: ")).substring(13);
            p_domain_id = p_domain_id.substring(0, p_domain_id.indexOf(",")).trim();
            array.add(p_domain_id);
        } catch (Exception ex) {
            array.add("");
        }

        try {
            String mw_key = input.substring(input.indexOf("var mw_key = '")).substring(14);
            mw_key = mw_key.substring(0, mw_key.indexOf("'")).trim();
            array.add(mw_key);
        } catch (Exception ex) {
            array.add("");
        }

        try {
            String window_surl = input.substring(input.indexOf("var window_surl = '")).substring(19);
            window_surl = window_surl.substring(0, window_surl.indexOf("'")).trim();
            // The scraped path is made absolute so PostIt can use slot 5 directly as its URL.
            array.add("http://moonwalk.cc/" + window_surl);
        } catch (Exception ex) {
            array.add("");
        }

        try {
            String async_method = input.substring(input.indexOf("var async_method = '")).substring(20);
            async_method = async_method.substring(0, async_method.indexOf("'")).trim();
            array.add(async_method);
        } catch (Exception ex) {
            array.add("");
        }

        try {
            String format_token = input.substring(input.indexOf("X-Format-Token': '")).substring(18);
            format_token = format_token.substring(0, format_token.indexOf("'")).trim();
            array.add(format_token);
        } catch (Exception ex) {
            array.add("");
        }

        try {
            String csrf_token = input.substring(input.indexOf("csrf-token\" content=\"")).substring(21);
            csrf_token = csrf_token.substring(0, csrf_token.indexOf("\"")).trim();
            array.add(csrf_token);
        } catch (Exception ex) {
            array.add("");
        }

        try {
            String referer = input.substring(input.indexOf("referer: ")).substring(14);
            referer = referer.substring(0, referer.indexOf("',")).trim().substring(1).trim();
            array.add(referer);
        } catch (Exception ex) {
            array.add("");
        }

        // PostIt runs as soon as all ten slots are filled, still on the UI thread.
        PostIt();
    }

    public void PostIt() {

        Log.e("MOON", "BEGIN");

        // Form fields are taken from the scraped slots, plus two fixed values for ad_attr and
        // debug.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("video_token", array.get(0))
                .addFormDataPart("content_type", array.get(1))
                .addFormDataPart("mw_key", array.get(4))
                .addFormDataPart("mw_pid", array.get(2))
                .addFormDataPart("p_domain_id", array.get(3))
                .addFormDataPart("ad_attr", "0")
                .addFormDataPart("debug", "false")
                .addFormDataPart("async_method", array.get(6))
                .build();

        // Slot 5 is the target URL, and slots 8, 7 and 9 become the CSRF, format-token and Referer
        // headers. The .post(body) call comes after .method(...), so it replaces the empty body
        // and the multipart form is what gets sent.
        Request request = new Request.Builder()
                .url(array.get(5))

                .addHeader("Accept", "*/*")
                .addHeader("Accept-Language", "ru-RU,ru;q=0.8,en-US;q=0.6,en;q=0.4")
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .addHeader("Origin", "http://moonwalk.cc")
                .addHeader("X-CSRF-Token", array.get(8))
                .addHeader("X-Format-Token", array.get(7))
                .addHeader("Upgrade-Insecure-Requests", "1")
                .addHeader("Host", "moonwalk.cc")
                .addHeader("Referer", array.get(9))
                .method("POST", RequestBody.create(null, new byte[0]))

                .post(body)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ERROR", e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            M3U8(response.body().string());
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The whole chain starts once, when the screen is created.
        GetIt();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

    }
}
