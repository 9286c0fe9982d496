/*
 * Shows the latest version reported by the update server, then downloads and installs it on
 * request. onCreate fetches a JSON reply, fills the version, change-list and size views, and
 * stores the download address and size in static fields. One of three button handlers then
 * downloads the package to a fixed file on external storage, reporting progress against that
 * stored size. The finished file goes to Install, which checks its signature against the running
 * app before handing it to the system installer. A static flag is set while a download runs and
 * stops the back and up actions from closing the screen; each failure path clears it again and
 * shows the buttons so the user can retry.
 */
package ru.talrolor.kino.hd.Views;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.Response;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.R;

public class UpdaterView extends AppCompatActivity {
    /**
     * Download address of the package, filled from the "files" field of the version reply in
     * onCreate and read by on_btn_click. Being static, it outlives this instance and is shared by
     * all of them.
     */
    private static String FILE_URL = "";
    /**
     * Package size in bytes from the "update_size" field. All three download handlers measure
     * progress against it, including the two with fixed addresses.
     */
    private static long TOTAL_SIZE = 0;
    /**
     * True from a download button tap until the download fails, permission is missing or Install
     * rejects the file. While it is true, onBackPressed and onSupportNavigateUp keep the screen
     * open. onCreate resets it, since a static value survives from any earlier instance.
     */
    private static boolean UPDATING = false;

    /**
     * Returns true only when the archive parses, carries at least one signature, declares this
     * app's package name, and has a signature set equal to the installed app's. Comparing HashSets
     * ignores order and duplicates. A missing installed package yields false.
     */
    private boolean hasMatchingSignature(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<>(Arrays.asList(installed.signatures)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hands the downloaded package to the system installer, or shows the download error when the
     * file is null or fails hasMatchingSignature; a rejected file is deleted. On success the
     * activity finishes right after starting the installer.
     */
    private void Install(File file){
        if (file == null || !hasMatchingSignature(file)) {
            if (file != null) {
                file.delete();
            }
            // Clearing the flag and showing the button panel again lets the user leave the screen
            // or start another download.
            UPDATING = false;
            TextView statusText = (TextView) findViewById(R.id.installing_text);
            statusText.setText(R.string.error_while_download_upd_file);
            findViewById(R.id.button_panel).setVisibility(View.VISIBLE);
            return;
        }
        Uri newUri = Uri.parse("file://" + file.toString());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The intent has no data yet, so this lists every activity that handles a bare
        // ACTION_VIEW, and each one is granted read and write access to the file uri.
        List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resInfoList) {
            this.grantUriPermission(resolveInfo.activityInfo.packageName,newUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Android N and later need a content:// uri from the FileProvider
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
            newUri = FileProvider.getUriForFile(UpdaterView.this, getApplicationContext()
                    .getPackageName() + ".provider", file);

        // The MIME type is the standard package-archive type, which routes the intent to the
        // package installer; the string is only split in two.
        intent.setDataAndType(newUri, "application/vnd.android.package-" + "archive");

        startActivity(intent);

        finish();
    }

    /**
     * Returns whether external storage may be written. From Android M on, a missing grant shows a
     * toast and starts an asynchronous request with code 1, and the method returns false at once,
     * so the calling handler does not download on that tap. Below M the permission comes with
     * installation, and the answer is always true.
     */
    private boolean haveStoragePermission() {
        boolean granted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.i("Permission", "You have permission");
                granted = true;
            } else {
                Log.e("Permission error", "You have asked for permission");
                Toast.makeText(this, R.string.try_file_system_permission, Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                granted = false;
            }
        } else {
            Log.i("Permission", "You already have the permission");
            granted = true;
        }
        return granted;
    }

    /**
     * Formats a byte count with a Cyrillic unit suffix; si picks powers of 1000, otherwise 1024
     * with an "i" after the prefix. The exponent is the floor of the logarithm in base unit, and
     * it indexes the prefix letters from kilo upward. Example with si: 1,500,000 gives exp 2,
     * prefix "М" and 1.5 printed with one decimal before "МБ", while 999 stays "999 Б".
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " Б";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "КМГТПЕ" : "КМГТПE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sБ", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * blocks the back button while the update is downloading
     */
    @Override
    public void onBackPressed() {
        // Only the flag decides: during a download the tap just shows a toast and the activity
        // stays open.
        if(UPDATING){
            Toast.makeText(UpdaterView.this, R.string.do_not_close_this_page_while_loading_update, Toast.LENGTH_SHORT).show();
        }else {
            finish();
        }
    }

    /**
     * run activity
     * @param savedInstanceState this
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views use
        // it; a theme name containing neither "White" nor "Dark" keeps the default theme.
        if (Settings.Theme.GetTheme(this).contains("White")) {
            setTheme(R.style.AppTheme);
        } else if (Settings.Theme.GetTheme(this).contains("Dark")) {
            setTheme(R.style.AppDarkTheme_actionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updater_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.update));
        UPDATING = false;
        // The dialog covers the version request; cancelling it closes the activity, since the
        // screen has nothing to offer without the reply.
        final MaterialDialog md = new MaterialDialog.Builder(this)
                .content(R.string.getting_information_from_server)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .cancelable(true)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        UpdaterView.this.finish();
                        Toast.makeText(UpdaterView.this, R.string.cancelled_by_user, Toast.LENGTH_SHORT).show();
                    }
                })
                .build();
        md.show();
        // The version request bypasses the cache so each visit reads the current reply; "t" is a
        // fixed query value.
        Ion.with(this)
                .load("http://updates.example/api/khd/version.php?t="+"1")
                .noCache()
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        // The dialog is dismissed first so it goes away on success and on failure
                        // alike.
                        md.dismiss();
                        if(e==null){
                            try {
                                JSONObject versionInfo = new JSONObject(result.getResult());
                                TextView txt = (TextView) findViewById(R.id.version_name);
                                // The version is a digit string shown with dots: "123" becomes
                                // "1.2.3". Only its first three characters are used.
                                String ver = versionInfo.getString("version");
                                String ver1 = ver.substring(0, 1) + ".";
                                String ver2 = ver1 + ver.substring(1, 2) + ".";
                                txt.setText(ver2 + ver.substring(2, 3));
                                txt = (TextView) findViewById(R.id.whats_new);
                                txt.setText(versionInfo.getString("whats_new"));
                                FILE_URL = versionInfo.getString("files");
                                txt = (TextView) findViewById(R.id.version_size);
                                // The size is read twice: as a string parsed for display, and as a
                                // long stored for the progress calculations.
                                txt.setText(humanReadableByteCount(Long.parseLong(versionInfo.getString("update_size")), true));
                                TOTAL_SIZE = versionInfo.getLong("update_size");
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                // A reply that is not the version (e.g. an error page) leaves
                                // nothing to download, so the screen closes as when it fails.
                                Toast.makeText(UpdaterView.this, R.string.server_busy_try_again, Toast.LENGTH_SHORT).show();
                                UpdaterView.super.onBackPressed();
                            }
                        }else{
                            Toast.makeText(UpdaterView.this, R.string.server_busy_try_again, Toast.LENGTH_SHORT).show();
                            // Calling the base class's onBackPressed skips the override's flag
                            // check and closes the screen.
                            UpdaterView.super.onBackPressed();
                        }
                    }});
    }

    /**
     * override back button on toolbar
     * @return true if the page was closed
     */
    @Override
    public boolean onSupportNavigateUp() { // Override onSupportNavigateUp() method for toolbar button
        // Returning false while downloading tells the toolbar that the up action was not handled,
        // and the screen stays.
        if(UPDATING){
            Toast.makeText(UpdaterView.this, R.string.do_not_close_this_page_while_loading_update, Toast.LENGTH_SHORT).show();
            return false;
        }else {
            finish();
            return true;
        }
    }

    /**
     * update from default server
     * @param view this
     */
    public void on_btn_click(View view) {
        // The flag is set before the permission check so back is blocked at once; the else branch
        // clears it when the permission is missing.
        UPDATING = true;
        final LinearLayout buttonPanel = (LinearLayout) findViewById(R.id.button_panel);
        final TextView percentText = (TextView) findViewById(R.id.progress);
        final TextView sizeText = (TextView) findViewById(R.id.progress_2);
        final TextView statusText = (TextView) findViewById(R.id.installing_text);
        final LinearLayout progressPanel = (LinearLayout) findViewById(R.id.progress_panel);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        if(haveStoragePermission()) {
            File cacheDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/PellaTo/Update");
            if (!cacheDirectory.exists()) {
                cacheDirectory.mkdirs();
            }

            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/PellaTo/Update/app-release.apk");
            // A package left from an earlier attempt is removed, so the download starts from an
            // empty file.
            if (file.exists()) {
                file.delete();
            }
            // Swapping the panels hides the buttons, so a second download cannot be started while
            // this one runs.
            progressPanel.setVisibility(View.VISIBLE);
            buttonPanel.setVisibility(View.GONE);
            Ion.with(this)
                    .load(FILE_URL)
                    .noCache()
                    .progress(new ProgressCallback() {
                        @Override
                        public void onProgress(final long downloaded, final long total) {
                            // Progress is measured against the size reported by the server, not
                            // the total from the transfer. For example, 5,000,000 downloaded of
                            // 20,000,000 gives 25. Multiplying before dividing keeps integer
                            // precision, and long arithmetic avoids overflow. With no size
                            // reported (0) the percentage stays 0.
                            final long pr = TOTAL_SIZE > 0 ? 100*downloaded/TOTAL_SIZE : 0;
                            UpdaterView.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    sizeText.setText(humanReadableByteCount(downloaded, true) + " из " + humanReadableByteCount(TOTAL_SIZE, true));
                                    percentText.setText(pr + "%");
                                    progressBar.setProgress(Integer.parseInt(Long.toString(pr)));
                                }
                            });
                        }
                    }).write(file).setCallback(new FutureCallback<File>() {
                @Override
                public void onCompleted(Exception e, final File file) {
                    // Both outcomes update views, so the work is posted to the UI thread.
                    UpdaterView.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // On failure the flag is cleared and the buttons come back, so the
                            // user can retry, possibly from another source.
                            if(e!=null){
                                UPDATING = false;
                                statusText.setText(R.string.error_while_download_upd_file);
                                statusText.setVisibility(View.VISIBLE);
                                buttonPanel.setVisibility(View.VISIBLE);
                            }else {
                                // Install either starts the installer and finishes, or shows the
                                // error text; either way the status line is made visible
                                // afterwards.
                                Install(file);
                                statusText.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            });
        }else{
            // Nothing downloads without the permission, so the screen is idle again.
            UPDATING = false;
            Toast.makeText(this, R.string.try_fs_permission, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * update from google drive
     * @param view this
     */
    public void on_btn_g_click(View view) {
        // Same flow as on_btn_click, but the package comes from a fixed Google Drive address
        // instead of FILE_URL. The file path, progress size and signature check are shared.
        UPDATING = true;
        final LinearLayout buttonPanel = (LinearLayout) findViewById(R.id.button_panel);
        final TextView percentText = (TextView) findViewById(R.id.progress);
        final TextView sizeText = (TextView) findViewById(R.id.progress_2);
        final TextView statusText = (TextView) findViewById(R.id.installing_text);
        final LinearLayout progressPanel = (LinearLayout) findViewById(R.id.progress_panel);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        if(haveStoragePermission()) {
            File cacheDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/PellaTo/Update");
            if (!cacheDirectory.exists()) {
                cacheDirectory.mkdirs();
            }

            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/PellaTo/Update/app-release.apk");
            if (file.exists()) {
                file.delete();
            }
            progressPanel.setVisibility(View.VISIBLE);
            buttonPanel.setVisibility(View.GONE);
            Ion.with(this)
                    .load("https://drive.google.com/uc?export=download&confirm=no_antivirus&id=EXAMPLE_FILE_ID")
                    .noCache()
                    .progress(new ProgressCallback() {
                        @Override
                        public void onProgress(final long downloaded, final long total) {
                            // The percentage uses the size from the version reply, as in
                            // on_btn_click: 5,000,000 of 20,000,000 bytes gives 25.
                            final long pr = TOTAL_SIZE > 0 ? 100*downloaded/TOTAL_SIZE : 0;
                            UpdaterView.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    sizeText.setText(humanReadableByteCount(downloaded, true) + " из " + humanReadableByteCount(TOTAL_SIZE, true));
                                    percentText.setText(pr + "%");
                                    progressBar.setProgress(Integer.parseInt(Long.toString(pr)));
                                }
                            });
                        }
                    }).write(file).setCallback(new FutureCallback<File>() {
                @Override
                public void onCompleted(Exception e, final File file) {
                    UpdaterView.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if(e!=null){
                                UPDATING = false;
                                statusText.setText(R.string.error_while_download_upd_file);
                                statusText.setVisibility(View.VISIBLE);
                                buttonPanel.setVisibility(View.VISIBLE);
                            }else {
                                // Install checks the signature, so a package from this source is
                                // installed only if it is signed like the running app.
                                Install(file);
                                statusText.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            });
        }else{
            UPDATING = false;
            Toast.makeText(this, R.string.try_fs_permission, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * update from github master
     * @param view this
     */
    public void on_btn_h_click(View view) {
        // Same flow again with a fixed GitHub address. A change to the download or install steps
        // has to be made in all three handlers.
        UPDATING = true;
        final LinearLayout buttonPanel = (LinearLayout) findViewById(R.id.button_panel);
        final TextView percentText = (TextView) findViewById(R.id.progress);
        final TextView sizeText = (TextView) findViewById(R.id.progress_2);
        final TextView statusText = (TextView) findViewById(R.id.installing_text);
        final LinearLayout progressPanel = (LinearLayout) findViewById(R.id.progress_panel);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        if(haveStoragePermission()) {
            File cacheDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/PellaTo/Update");
            if (!cacheDirectory.exists()) {
                cacheDirectory.mkdirs();
            }

            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/PellaTo/Update/app-release.apk");
            if (file.exists()) {
                file.delete();
            }
            progressPanel.setVisibility(View.VISIBLE);
            buttonPanel.setVisibility(View.GONE);
            Ion.with(this)
                    .load("https://github.com/example-dev/pellato/raw/master/apk/app-release.apk")
                    .noCache()
                    .progress(new ProgressCallback() {
                        @Override
                        public void onProgress(final long downloaded, final long total) {
                            final long pr = TOTAL_SIZE > 0 ? 100*downloaded/TOTAL_SIZE : 0;
                            UpdaterView.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    sizeText.setText(humanReadableByteCount(downloaded, true) + " из " + humanReadableByteCount(TOTAL_SIZE, true));
                                    percentText.setText(pr + "%");
                                    progressBar.setProgress(Integer.parseInt(Long.toString(pr)));
                                }
                            });
                        }
                    }).write(file).setCallback(new FutureCallback<File>() {
                @Override
                public void onCompleted(Exception e, final File file) {
                    UpdaterView.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if(e!=null){
                                UPDATING = false;
                                statusText.setText(R.string.error_while_download_upd_file);
                                statusText.setVisibility(View.VISIBLE);
                                buttonPanel.setVisibility(View.VISIBLE);
                            }else {
                                Install(file);
                                statusText.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            });
        }else{
            UPDATING = false;
            Toast.makeText(this, R.string.try_fs_permission, Toast.LENGTH_SHORT).show();
        }
    }
}
