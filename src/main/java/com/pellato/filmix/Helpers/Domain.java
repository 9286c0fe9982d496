/*
 * Keeps the site domains in Settings and offers to switch the primary one when a remote list
 * differs. Check, when enabled, downloads a JSON file asynchronously and compares its "filmix"
 * entry with the stored default. On a mismatch it shows a dialog; accepting stores the new domain
 * and restarts the app. The getters just read the stored domains, so requests built after an
 * accepted update use the new value.
 */
package com.pellato.filmix.Helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import org.json.JSONObject;

import ru.talrolor.kino.hd.Helpers.Settings;
import ru.talrolor.kino.hd.R;

public class Domain {

    public static void Check(final Activity activity){
        // When the check is disabled no request is made and a log line records why.
        if (Settings.DOMAIN_CHECK.get(activity)) {
            Ion.with(activity)
                    .load("https://raw.githubusercontent.com/example-user/pellato/master/api/domains.json")
                    .noCache().asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
                @Override
                public void onCompleted(Exception e, Response<String> result) {
                    // A network error, a malformed body or a missing "filmix" key only logs and
                    // leaves the stored domain unchanged.
                    if (e == null) {
                        try {
                            final String FilmixDomain = new JSONObject(result.getResult()).getString("filmix");
                            // The dialog appears only when the fetched domain differs from the
                            // stored default; the message is filled with the old domain, then the
                            // new one.
                            if (!Settings.DEFAULT_FILMIX_DOMAIN.get(activity).equals(FilmixDomain)) {
                                // Not cancelable, so the user must choose: update is on the
                                // negative button, and the neutral button closes the dialog and
                                // keeps the old domain.
                                new MaterialDialog.Builder(activity)
                                        .title(R.string.domain_for_filmix_title)
                                        .content(String.format(activity.getString(R.string.domain_for_filmix_message), Settings.DEFAULT_FILMIX_DOMAIN.get(activity), FilmixDomain))
                                        .negativeText(R.string.update_btn)
                                        .neutralText(R.string.btn_not_now)
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // Both settings are written first, because nothing
                                                // after System.exit runs.
                                                Settings.LAST_DOMAIN.set(activity, FilmixDomain);
                                                Settings.DEFAULT_FILMIX_DOMAIN.set(activity, FilmixDomain);
                                                // The launch intent with NEW_TASK and CLEAR_TASK
                                                // starts a fresh task; finish and System.exit then
                                                // end this process, so the app restarts with the new
                                                // settings.
                                                Intent restart = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
                                                restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                activity.startActivity(restart);
                                                activity.finish();
                                                System.exit(0);
                                            }
                                        })
                                        .cancelable(false)
                                        .show();
                            }

                        } catch (Exception error) {
                            Log.e("DOMAIN_CHECKER", String.format(activity.getString(R.string.domain_check_error), error.getMessage()));
                        }
                    } else {
                        Log.e("DOMAIN_CHECKER", String.format(activity.getString(R.string.domain_check_error), e.getMessage()));
                    }
                }
            });
        } else {
            Log.e("DOMAIN_CHECKER", String.format(activity.getString(R.string.domain_check_error), activity.getString(R.string.checker_disabled_by_user)));
        }
    }

    public static String Get(Context context) {
        return Settings.DEFAULT_FILMIX_DOMAIN.get(context);
    }

    /**
     * Returns the same stored domain as Get.
     */
    public static String Kodik(Context context) {
        return Settings.DEFAULT_FILMIX_DOMAIN.get(context);
    }
    public static String Onlainfilm(Context context){
        return Settings.DEFAULT_ONLAINFILM_DOMAIN.get(context);
    }

    public static String Zona(Context context){
        return Settings.DEFAULT_ZONA_DOMAIN.get(context);
    }
}
