/*
 * Drives a sign-up screen that registers an account on a remote site by replaying the site's own
 * form requests through one shared OkHttp client. On start it loads the registration page to read
 * a PHPSESSID cookie, posts the rules-accept form under that session, then shows the antibot image
 * the user must copy. Pressing Enter or the menu action checks the login length, asks the server
 * whether the name is free, validates password, email and code, and posts the registration form. A
 * success reply stores the account details from the returned cookies and restarts the app. Every
 * network callback hops back to the UI thread before touching views or dialogs.
 */
package ru.talrolor.kino.hd.Views;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fedorvlasov.lazylist.MemoryCache;

import java.io.IOException;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import ru.talrolor.kino.hd.Helpers.Domen;
import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.R;

public class Registration extends AppCompatActivity {

    /**
     * One client serves every request here; each call is enqueued, so responses arrive on OkHttp
     * worker threads.
     */
    private OkHttpClient client = new OkHttpClient();
    /**
     * Session id cut from the first page's headers in GetSESSISON; every later request sends it
     * back as a Cookie header so the server sees one continuous session. It stays null until that
     * first reply is parsed.
     */
    private String PHPSESSID;
    /**
     * Shared loading dialog, built in onCreate and shown while the session or antibot image is
     * loading; Get dismisses it once the image is set.
     */
    MaterialDialog dialog;
    /**
     * Root layout used as the anchor for every Snackbar message.
     */
    RelativeLayout main;

    /**
     * Handles the reply from CheckLogin. Only when the green availability text is present are the
     * other fields read and validated; any validation failure shows a Snackbar and calls Get, so a
     * new antibot image replaces the old one before the next try.
     */
    private void Parse(String body) {
        Log.e("body", body);
        if (body.contains("<font color=\"green\">Вы можете использовать данное имя для регистрации</font>")) {

            EditText reg_login_form = (EditText) findViewById(R.id.r_login_form);
            EditText reg_pass_form = (EditText) findViewById(R.id.r_password_form);
            EditText reg_email_form = (EditText) findViewById(R.id.r_email_form);
            EditText reg_code_form = (EditText) findViewById(R.id.r_code_form);


            String login = reg_login_form.getText().toString();
            String pass = reg_pass_form.getText().toString();
            String email = reg_email_form.getText().toString();
            String code = reg_code_form.getText().toString();
            // Kept for RegParse, which saves the name and shows both values once the server
            // confirms the account.
            this.NAME = login;
            this.PASS = pass;
            // Checks run in a fixed order: password of at least 6 characters, then email format,
            // then a code of at least 3 characters. Only the first failing check is reported, and
            // Registration is called only when all three pass.
            if (pass.length() < 6) {
                Snackbar.make(main, R.string.r_pass_error_1, Snackbar.LENGTH_LONG).show();
                Get();
            } else if (CheckEmail(email)) {

                if (code.length() < 3) {
                    Snackbar.make(main, R.string.r_code_error_1, Snackbar.LENGTH_LONG).show();
                    Get();
                } else {
                    Registration(login, pass, email, code);
                }
            } else {
                Snackbar.make(main, R.string.m_email_error_1, Snackbar.LENGTH_LONG).show();
                Get();
            }

        } else {
            // The red replies are matched as whole strings, not with contains, so a reply with
            // extra text around them maps to flag -1 and leaves the screen unchanged.
            int flag;
            try {
                switch (body) {
                    case "<font color=\"red\">Данное имя уже зарегистрировано</font>":
                        flag = 0;
                        break;
                    case "<font color=\"red\"><li>Вы используете недопустимое имя!</li></font>":
                        flag = 1;
                        break;
                    default:
                        flag = -1;
                }
                switch (flag) {
                    case 0:
                        Snackbar.make(main, getString(R.string.r_login_error_3), Snackbar.LENGTH_LONG).show();
                        Get();
                        break;
                    case 1:
                        Snackbar.make(main, getString(R.string.r_login_error_2), Snackbar.LENGTH_LONG).show();
                        Get();
                        break;

                }
            } catch (Exception ex) {
                // An exception while mapping or showing the message is reported with the
                // invalid-name text and also reloads the image.
                Snackbar.make(main, getString(R.string.r_login_error_2), Snackbar.LENGTH_LONG).show();
                Get();
            }
        }
    }

    public boolean CheckEmail(String mail) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$");

        return pattern.matcher(mail).matches();
    }

    /**
     * Posts only the login to the registration ajax endpoint and passes the HTML fragment it
     * returns to Parse. It sends no session cookie, and a network failure or non-2xx status closes
     * the screen.
     */
    public void CheckLogin(String login) {
        RequestBody formBody = new FormBody.Builder()
                .add("name", login)
                .build();

        Request request = null;
        // The empty POST body given to method() is replaced by the later post(formBody), so the
        // request carries the name form.
        request = new Request.Builder()
                .url(Domen.GET(this) + "/engine/ajax/registration.php")
                .addHeader("Host", "kinokong.cc")
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .addHeader("User-Agent", "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:53.0) Gecko/20100101 Firefox/53.0")
                .addHeader("Accept", "*/*")
                .addHeader("Accept-Language", "en-US,en;q=0.5")
                .addHeader("Referer", "http://kinokong.cc/index.php?do=register")
                .method("POST", RequestBody.create(null, new byte[0]))
                .post(formBody)
                .build();


        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Toasts and the back action touch the UI, so they are posted to the main thread
                // from this worker-thread callback.
                Registration.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Registration.this, R.string.error_on_loading_page, Toast.LENGTH_SHORT).show();
                        // Calls the base back handling directly rather than the overridden
                        // onBackPressed below, which closes the activity.
                        Registration.super.onBackPressed();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    Registration.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Reading the body happens inside the UI runnable, so the response
                                // stays open until Parse receives the text.
                                Parse(response.body().string());
                            } catch (Exception ex) {
                                Log.e("ex", ex.getMessage() + "/");
                            }
                        }

                    });
                } else {
                    Registration.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Registration.this, R.string.error_on_loading_page, Toast.LENGTH_SHORT).show();
                            Registration.super.onBackPressed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Set to the current time on each Get call and sent as the rndval query value, so every image
     * request has a distinct URL.
     */
    private long rndval;

    /**
     * Loads the antibot image for the current session and shows it in the antibot view. It is
     * called after the session is ready and after every rejected attempt. It shows the loading
     * dialog first, and only a successful decode or a failure path dismisses it.
     */
    public void Get() {
        dialog.show();
        rndval = System.currentTimeMillis();
        Request request = null;
        request = new Request.Builder()
                .url(Domen.GET(this) + "/engine/modules/antibot/antibot.php?rndval=" + rndval)
                .addHeader("Cookie", "PHPSESSID=" + PHPSESSID)
                .addHeader("Host", "kinokong.cc")
                .addHeader("User-Agent", "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:53.0) Gecko/20100101 Firefox/53.0")
                .addHeader("Accept", "*/*")
                .addHeader("Accept-Language", "en-US,en;q=0.5")
                .addHeader("Referer", "http://kinokong.cc/index.php?do=register")
                .build();


        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException ioe) {
                Registration.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("errrrrrr", ioe.getMessage());
                        Toast.makeText(Registration.this, R.string.error_on_loading_page, Toast.LENGTH_LONG).show();
                        Registration.super.onBackPressed();
                        dialog.dismiss();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    Registration.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The bytes are decoded directly from the response stream into a
                                // Bitmap; if decoding throws, the exception is only logged and the
                                // loading dialog stays on screen.
                                Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                                ImageView img = (ImageView) findViewById(R.id.antibot);
                                img.setImageBitmap(bitmap);
                                dialog.dismiss();
                            } catch (Exception ex) {
                                Log.e("ex", ex.getMessage() + "/");
                            }
                        }

                    });
                } else {
                    Registration.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A non-2xx status is treated like a network failure: message, close
                            // the screen, drop the dialog.
                            Toast.makeText(Registration.this, R.string.error_on_loading_page, Toast.LENGTH_LONG).show();
                            Registration.super.onBackPressed();
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Second step of start-up: posts the rules-accept form with the saved PHPSESSID, which moves
     * the session on to the registration step. Its reply body is ignored, and success leads
     * straight to Get to load the first antibot image.
     */
    public void GetSESS() {
        RequestBody formBody = new FormBody.Builder()
                .add("dle_rules_accept", "yes")
                .add("do", "register")
                .build();

        Request request = null;
        request = new Request.Builder()
                .url(Domen.GET(this) + "/index.php?do=register")
                .addHeader("Host", "kinokong.cc")
                .addHeader("Cookie", "PHPSESSID=" + PHPSESSID)
                .addHeader("Upgrage-Insecure-Requests", "1")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("User-Agent", "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:53.0) Gecko/20100101 Firefox/53.0")
                .addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                .addHeader("Accept-Language", "en-US,en;q=0.5")
                .addHeader("Referer", "http://kinokong.cc/index.php?do=register")
                .method("POST", RequestBody.create(null, new byte[0]))
                .post(formBody)
                .build();


        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Registration.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Registration.this, R.string.error_on_loading_page, Toast.LENGTH_LONG).show();
                        Registration.super.onBackPressed();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is not read, so it is closed at once.
                response.close();
                // Only the status is used; on a 2xx reply the first antibot image is requested.
                if (response.isSuccessful()) {
                    Registration.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Get();
                            } catch (Exception ex) {
                                Log.e("ex", ex.getMessage() + "/");
                            }
                        }
                    });
                } else {
                    Registration.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Registration.this, R.string.error_on_loading_page, Toast.LENGTH_LONG).show();
                            Registration.super.onBackPressed();
                        }
                    });
                }
            }
        });
    }

    /**
     * First step of start-up, called from onCreate when no account is stored. It performs a plain
     * GET of the registration page without a cookie, cuts the PHPSESSID value out of the reply
     * headers, and chains to GetSESS. The loading dialog shown here stays up until Get dismisses
     * it.
     */
    public void GetSESSISON() {
        dialog.show();
        Request request = null;
        request = new Request.Builder()
                .url(Domen.GET(this) + "/index.php?do=register")
                .addHeader("Host", "kinokong.cc")
                .addHeader("Upgrage-Insecure-Requests", "1")
                .addHeader("User-Agent", "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:53.0) Gecko/20100101 Firefox/53.0")
                .addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                .addHeader("Accept-Language", "en-US,en;q=0.5")
                .addHeader("Referer", "http://kinokong.cc/index.php?do=register")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Registration.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Registration.this, R.string.error_on_loading_page, Toast.LENGTH_LONG).show();
                        Registration.super.onBackPressed();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only the headers are read, so the body is closed at once.
                response.close();
                if (response.isSuccessful()) {
                    Registration.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String cookie = response.headers().toString();
                                // The offset 10 is the length of "PHPSESSID=". For a header line
                                // "Set-Cookie: PHPSESSID=abc123; path=/", the value starts right
                                // after the equals sign and ends before the first ';', giving
                                // "abc123".
                                int sess_start = cookie.indexOf("PHPSESSID=") + 10;
                                String get_sess = cookie.substring(sess_start);
                                int sess_end = get_sess.indexOf(";");
                                PHPSESSID = get_sess.substring(0, sess_end);

                                GetSESS();
                            } catch (Exception ex) {
                                Log.e("ex", ex.getMessage() + "/");
                            }
                        }

                    });
                } else {
                    Registration.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Registration.this, R.string.error_on_loading_page, Toast.LENGTH_LONG).show();
                            Registration.super.onBackPressed();
                        }
                    });
                }
            }
        });

    }

    /**
     * Login and password copied from the form in Parse and read later by RegParse for saving and
     * for the success dialog.
     */
    private String NAME;
    private String PASS;

    /**
     * Reads the registration reply. On success it takes the user id and a password value from the
     * Set-Cookie headers, stores them with the login in Settings, and shows a dialog whose cancel
     * restarts the app. A known error text maps to a specific Snackbar, and any other error falls
     * back to a general one. A body with neither marker does nothing.
     */
    public void RegParse(String body, String cookie) {
        String successfully = "Ваш аккаунт был зарегистрирован на нашем сайте";
        String with_err = "Ошибка регистрации";
        if (body.contains(successfully)) {
            try {

                // The search starts from the dle_hash cookie, then finds dle_user_id= (12
                // characters) and dle_password= (13 characters) after it. For example,
                // "...dle_hash=x; ... dle_user_id=42; path=/ ... dle_password=abc; ..." gives user
                // id "42" and password "abc". A missing dle_hash makes substring(-1) throw, the
                // exception is logged and nothing is stored.
                int start_user_id_s = cookie.indexOf("dle_hash");

                String get_user_id_s = cookie.substring(start_user_id_s);
                int start_user_id = get_user_id_s.indexOf("dle_user_id=") + 12;
                String get_user_id = get_user_id_s.substring(start_user_id);

                int end_user_id = get_user_id.indexOf(";");
                // The text from the id's closing ';' onward is kept so the dle_password search
                // starts after the user id.
                get_user_id = get_user_id.substring(end_user_id);
                String final_user_id = get_user_id_s.substring(start_user_id, start_user_id + end_user_id);
                String NewPASS = get_user_id.substring(get_user_id.indexOf("dle_password=") + 13);
                int end_pass = NewPASS.indexOf(";");

                NewPASS = NewPASS.substring(0, end_pass);
                // The account is marked as present first, then the password value from the cookie
                // (not the typed one), the user id and the typed login are stored.
                Settings.Account.SetHasAccount(this, true);
                Settings.Account.SetPass(this, NewPASS);
                Settings.Account.SetUserID(this, final_user_id);
                Settings.Account.SetName(this, this.NAME);


                new MaterialDialog.Builder(this)
                        .title(R.string.successfully_registered)
                        .content("Вы успешно зарегистрировались на сервисе.\r\n \r\nВаш Логин: " + this.NAME + "\r\nВаш пароль: " + this.PASS)
                        .cancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                // Cancelling the dialog relaunches the app's launch activity in a
                                // cleared new task, finishes this screen and ends the process, so
                                // the app starts again from scratch with the stored account.
                                Intent restart = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                                restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(restart);
                                finish();
                                System.exit(0);
                            }
                        }).build().show();

            } catch (
                    Exception ex
                    )

            {
                Log.e("err", ex.getMessage());
            }
        } else if (body.contains(with_err)) {
            String login_err_1 = "Пользователь с таким именем или E-Mail адресом уже зарегистрирован!";
            String code_err = "Код безопасности не соответствует отображённому";
            if (body.contains(login_err_1)) {
                Snackbar.make(main, R.string.r_error_0, Snackbar.LENGTH_LONG).show();
            } else if (body.contains(code_err)) {
                Snackbar.make(main, R.string.r_error_1, Snackbar.LENGTH_LONG).show();
            } else {
                Snackbar.make(main, R.string.r_error_3, Snackbar.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Final step: posts the full registration form with the current PHPSESSID and hands the reply
     * headers and body to RegParse. It uses its own progress dialog, separate from the shared
     * loading one.
     */
    public void Registration(String login, String password, String email, String code) {
        MaterialDialog regdialog = new MaterialDialog.Builder(this)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .content(R.string.r_reg_dialog)
                .build();
        // The password is sent twice because the form has a field for it and another for its
        // repeat. submit_reg and do=register mark the post as the register action.
        RequestBody formBody = new FormBody.Builder()
                .add("name", login)
                .add("password1", password)
                .add("password2", password)
                .add("email", email)
                .add("sec_code", code)
                .add("submit", "")
                .add("submit_reg", "submit_reg")
                .add("do", "register")
                .build();
        regdialog.show();
        Request request = null;
        // Sent with the session that loaded the antibot image in Get, so the typed code goes with
        // that session.
        request = new Request.Builder()
                .url(Domen.GET(this) + "/index.php?do=register")
                .addHeader("Cookie", "PHPSESSID=" + PHPSESSID)
                .addHeader("Host", "kinokong.cc")
                .addHeader("Upgrade-Insecure-Requests", "1")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("User-Agent", "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:53.0) Gecko/20100101 Firefox/53.0")
                .addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                .addHeader("Accept-Language", "en-US,en;q=0.5")
                .addHeader("Referer", "http://kinokong.cc/index.php?do=register")
                .method("POST", RequestBody.create(null, new byte[0]))
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Registration.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Registration.this, R.string.error_on_loading_page, Toast.LENGTH_SHORT).show();
                        Registration.super.onBackPressed();
                        regdialog.dismiss();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) {
                regdialog.dismiss();
                if (response.isSuccessful()) {
                    Registration.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The headers are turned into one string so RegParse can search
                                // them for the account cookies.
                                String cookie = response.headers().toString();
                                String data = response.body().string();
                                RegParse(data, cookie);
                            } catch (Exception ex) {
                                Log.e("ex", ex.getMessage() + "/");
                            }
                        }

                    });
                } else {
                    Registration.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Registration.this, R.string.error_on_loading_page, Toast.LENGTH_SHORT).show();
                            Registration.super.onBackPressed();
                        }
                    });
                }
            }
        });
    }


    /**
     * Back only finishes this screen; the callbacks call the base method instead, which closes it
     * as well.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate inflates anything. A stored theme name
        // with neither "White" nor "Dark" keeps the theme from the manifest.
        if (Settings.Theme.GetTheme(this).contains("White")) {
            setTheme(R.style.AppTheme);
        } else if (Settings.Theme.GetTheme(this).contains("Dark")) {
            setTheme(R.style.AppDarkTheme_actionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.r_registration);
        main = (RelativeLayout) findViewById(R.id.reg_main);
        dialog = new MaterialDialog.Builder(this)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .content(R.string.r_loding_text)
                .build();
        MemoryCache.checkCache(this);
        // With an account already stored, only an informational dialog is shown and no network
        // call is made; cancelling it closes the screen.
        if (Settings.Account.GetHasAccount(this)) {
            new MaterialDialog.Builder(this)
                    .content("Вы уже авторизованы под именем " + Settings.Account.GetName(Registration.this))
                    .title("Информация")
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            Registration.super.onBackPressed();
                        }
                    }).build().show();
        } else {
            // Starts the chain GetSESSISON → GetSESS → Get, which ends with the antibot image on
            // screen.
            GetSESSISON();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.registration, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Enter is handled here; every other key (back, volume) goes to the base handler.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            on_reg_click();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The register action runs the same path as the Enter key, and the base result is still
        // returned afterwards.
        if (id == R.id.register_user_action) {
            on_reg_click();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The up arrow enabled in onCreate just closes this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }


    /**
     * First gate before any network call for a registration attempt. A login of 3 to 29 characters
     * goes to CheckLogin; "ab" (2) or a 30-character name gets a Snackbar and a new image. The
     * single '|' evaluates both sides, which here gives the same result as '||'.
     */
    public void on_reg_click() {

        EditText edit = ((EditText) findViewById(R.id.r_login_form));
        String login = edit.getText().toString();
        if (login.length() < 3 | login.length() > 29) {
            Snackbar.make(main, getString(R.string.r_login_error_1), Snackbar.LENGTH_LONG).show();
            Get();
        } else {
            CheckLogin(login);
        }

    }

    /**
     * The View parameter gives the signature a layout click handler needs and is not used; it just
     * loads a fresh antibot image under the current session.
     */
    public void reload_antibot(View view) {
        Get();
    }
}
