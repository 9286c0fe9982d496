/*
 * Posts a comment to the site page whose address arrives as the "u" extra. onCreate takes the post
 * id from that address and calls GetSESSISON, which loads the page, keeps the PHPSESSID from its
 * headers, and then calls Get to load a captcha image under that session. on_comment_write sends
 * the text and the typed code through Write. WriteParse then matches the reply against known
 * phrases to show a message, allow a retry, or close with RESULT_OK. All requests share one
 * OkHttpClient; their callbacks run off the UI thread and post view work back with runOnUiThread.
 */
package ru.talrolor.kino.hd.Views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fedorvlasov.lazylist.MemoryCache;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ru.talrolor.kino.hd.Helpers.AnyHelper;
import ru.talrolor.kino.hd.Helpers.Auth;
import ru.talrolor.kino.hd.Helpers.Domen;
import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.R;

public class WriteComment extends AppCompatActivity {
    /**
     * Address of the page being commented on, set in onCreate. It is the target of GetSESSISON and
     * the Referer of every request. Because it is static, a newer instance overwrites it.
     */
    private static String URI;
    /**
     * Post id derived from URI in onCreate and sent as the "post_id" form field.
     */
    private static String PID;
    /**
     * Session id taken from the page's response headers. Get and Write both put it in their Cookie
     * header, so the captcha image and the post belong to the same session.
     */
    private String PHPSESSID;
    /**
     * Time in milliseconds used as the captcha request's query value, so each image request has a
     * new address.
     */
    private long rndval;
    private OkHttpClient client = new OkHttpClient();

    /**
     * Handles the reply text of Write. The captcha is reloaded first for every outcome, so a retry
     * shows a fresh code. Phrases are checked in order and the first match wins. A wrong-code or
     * too-short message keeps the screen open for another try. A new comment's marker div means
     * success and returns RESULT_OK. "Hacking attempt!" or any other reply closes the screen.
     */
    private void WriteParse(String result){
        Get();
        if(result.contains("Введен неверный код безопасности")){
            Toast.makeText(WriteComment.this, R.string.err_captcha, Toast.LENGTH_SHORT).show();
        }else if(result.contains("Hacking attempt!")){
            Toast.makeText(WriteComment.this, R.string.err_while_sending_comment, Toast.LENGTH_SHORT).show();
            super.onBackPressed();
        }else if(result.contains("<div id='comment-id-")){
            Toast.makeText(WriteComment.this, R.string.comment_success, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK, new Intent());
            finish();
        }else if(result.contains("Текст вашего комментария слишком короткий и по мнению администрации сайта не несет полезной информации.")){
            Toast.makeText(WriteComment.this, R.string.short_text_for_comment, Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(WriteComment.this, R.string.unknown_response, Toast.LENGTH_SHORT).show();
            super.onBackPressed();
        }
    }

    /**
     * Loads a captcha image for the current session into the comment_captcha view. A network
     * failure or non-success status closes the screen with an access-denied toast; exceptions
     * while decoding the image are only logged.
     */
    public void Get() {
        rndval = System.currentTimeMillis();
        Request request = new Request.Builder()
                .url(Domen.GET(this) + "/engine/modules/antibot/antibot.php?rndval=" + rndval)
                .addHeader("Cookie", "PHPSESSID=" + PHPSESSID)
                .addHeader("Host", "kinokong.cc")
                .addHeader("User-Agent", AnyHelper.RNDUserAgent(WriteComment.this))
                .addHeader("Accept", "*/*")
                .addHeader("Accept-Language", "en-US,en;q=0.5")
                .addHeader("Referer", URI)
                .build();

        WriteComment.this.client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                WriteComment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("errrrrrr", e.getMessage());
                        Toast.makeText(WriteComment.this, R.string.access_denied, Toast.LENGTH_SHORT).show();
                        WriteComment.super.onBackPressed();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                if (response.isSuccessful()) {
                    WriteComment.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The body stream is read here, on the UI thread, inside the
                                // posted runnable.
                                final Bitmap bm = BitmapFactory.decodeStream(response.body().byteStream());
                                ImageView image = (ImageView) findViewById(R.id.comment_captcha);
                                image.setImageBitmap(bm);
                            } catch (Exception ex) {
                                Log.e("ex", ex.getMessage() + "/");
                            }
                        }
                    });
                } else {
                    WriteComment.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WriteComment.this, R.string.access_denied, Toast.LENGTH_SHORT).show();
                            WriteComment.super.onBackPressed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads the page at URI only for its headers, extracts PHPSESSID and then chains into Get, so
     * the captcha appears only after this request succeeds. Failure or a non-success status closes
     * the screen.
     */
    public void GetSESSISON() {
        MemoryCache.checkCache(WriteComment.this);
        Request request = new Request.Builder()
                .url(URI)
                .addHeader("Host", "kinokong.cc")
                .addHeader("Upgrage-Insecure-Requests", "1")
                .addHeader("User-Agent","Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:53.0) Gecko/20100101 Firefox/53.0")
                .addHeader("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                .addHeader("Accept-Language","en-US,en;q=0.5")
                .addHeader("Referer", URI)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                WriteComment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WriteComment.this, R.string.access_denied, Toast.LENGTH_SHORT).show();
                        WriteComment.super.onBackPressed();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // Only the headers are read, so the body is closed at once.
                response.close();
                if (response.isSuccessful()) {

                    WriteComment.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // take the session id out of the Set-Cookie header
                                String cookie = response.headers().toString();
                                // Example: the header line "Set-Cookie: PHPSESSID=abc123; path=/"
                                // gives "abc123". The offset of 10 skips "PHPSESSID=", and the cut
                                // stops at the next semicolon. Any exception here is only logged,
                                // and no captcha is then requested.
                                cookie = cookie.substring(cookie.indexOf("PHPSESSID=") + 10);
                                cookie = cookie.substring(0, cookie.indexOf(";"));
                                PHPSESSID = cookie;
                                Get();
                            } catch (Exception ex) {
                                Log.e("ex", ex.getMessage() + "/");
                            }
                        }
                    });
                } else {
                    WriteComment.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WriteComment.this, R.string.access_denied, Toast.LENGTH_SHORT).show();
                            WriteComment.super.onBackPressed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the comment and the typed captcha code as a form POST, with the account's stored user
     * id and password and the session id as cookies. A progress dialog shows until a reply or
     * failure arrives. A successful HTTP reply goes to WriteParse; anything else shows an error
     * and closes the screen.
     */
    public void Write(String text,String code){
        final MaterialDialog sendingDialog = new MaterialDialog.Builder(this)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .content(R.string.r_reg_dialog)
                .build();
        RequestBody formBody = new FormBody.Builder()
                .add("post_id",PID)
                .add("comments",text)
                .add("name", Settings.Account.GetName(this))
                .add("mail", "")
                .add("editor_mode", "")
                .add("skin", "smartphone")
                .add("sec_code", code)
                .add("question_answer", "")
                .add("recaptcha_response_field","")
                .add("recaptcha_challenge_field", "")
                .add("allow_subscribe", "0")
                .build();
        sendingDialog.show();
        // The later post call replaces the empty body given to method, so the request carries the
        // form fields.
        Request request = new Request.Builder()
                .url(Domen.GET(this) + "/engine/ajax/addcomments.php")
                .addHeader("Cookie",
                        "dle_user_id=" + Auth.UserID(this) + "; dle_password=" + Auth.UserPASS(this) + "; PHPSESSID=" + PHPSESSID)
                .addHeader("X-Compress", "null")
                .addHeader("Origin", Domen.GET(this))
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .addHeader("Host", "kinokong.cc")
                .addHeader("Connection", "keep-alive")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("User-Agent", AnyHelper.RNDUserAgent(this))
                .addHeader("Accept", "*/*")
                .addHeader("Accept-Language", "ru-RU,ru;q=0.8,en-US;q=0.6,en;q=0.4")
                .addHeader("Referer", URI)
                .method("POST", RequestBody.create(null, new byte[]{}))
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                WriteComment.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WriteComment.this, R.string.err_while_sending_comment, Toast.LENGTH_SHORT).show();
                        WriteComment.super.onBackPressed();
                        sendingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                sendingDialog.dismiss();
                if (response.isSuccessful()) {
                    WriteComment.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The body string is read on the UI thread; a failure while
                                // reading or parsing is only logged, and the dialog is already
                                // gone.
                                WriteParse(response.body().string());
                            } catch (Exception ex) {
                                Log.e("ex", ex.getMessage() + "/");
                            }
                        }
                    });
                } else {
                    WriteComment.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WriteComment.this, R.string.err_while_sending_comment, Toast.LENGTH_SHORT).show();
                            WriteComment.super.onBackPressed();
                        }
                    });
                }
            }
        });
    }

    /**
     * run activity
     * @param savedInstanceState this
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Settings.Theme.GetTheme(this).contains("White")) {
            setTheme(R.style.AppTheme);
        } else if (Settings.Theme.GetTheme(this).contains("Dark")) {
            setTheme(R.style.AppDarkTheme_actionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_comment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.write_comments));
        URI = getIntent().getExtras().getString("u");
        // post id is the number before the first "-" in the page path
        PID = URI.substring(9);
        PID = PID.substring(PID.indexOf("/") + 1);
        PID = PID.substring(0, PID.indexOf("-")).trim();
        // The session must exist before the captcha, so only GetSESSISON is started here; it calls
        // Get itself.
        GetSESSISON();
    }

    public void on_captcha_click(View view){
        // Tapping the image reloads the captcha under the same session.
        Get();
    }

    public void on_comment_write(View view){
        String text = ((EditText) findViewById(R.id.comment_text)).getText().toString();
        String code = ((EditText) findViewById(R.id.comment_sec_code)).getText().toString();
        // The single & evaluates both checks. The form is refused only when the text is shorter
        // than 5 characters and the code is shorter than 4 at the same time. For example, a
        // 2-character text with a 4-character code is still sent.
        if(text.length() < 5 & code.length() < 4){
            Toast.makeText(this, R.string.filelds_empty, Toast.LENGTH_SHORT).show();
        }else{
            Write(text, code);
        }
    }
}
