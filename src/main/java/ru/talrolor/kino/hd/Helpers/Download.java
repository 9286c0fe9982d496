/*
 * Starts downloads of films and torrent files. Film.Get reads the downloader choice from
 * Settings.DownloadMaster. "0" queues the URL with the system DownloadManager, while "1" and "2"
 * hand it to an installed DVGet or ADM package found by Downloaders.Check. When that package is
 * absent, the check resets the setting to "0" and Film.Get calls itself, so the retry takes the
 * system path. Torrent.Get uses DownloadManager only when storage permission is granted. Both
 * system paths register a receiver that toasts once on completion.
 */
package ru.talrolor.kino.hd.Helpers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import ru.talrolor.kino.hd.R;

/**
 * загрузчики торрентов и определение типа загрузчика для фильмов
 */

public class Download {


    public static class Film {

        public static void Get(final Context us, String download_url) {

            PackageManager pm = us.getPackageManager();

            // The file name is everything after the last slash; for .../films/movie.mkv it is
            // movie.mkv. A URL with no slash makes lastIndexOf return -1, and substring then
            // throws.
            String fileName = download_url.substring(download_url.lastIndexOf("/"));
            fileName = fileName.substring(1);

            // The three ifs run in sequence and each re-reads the setting. When the "1" or "2"
            // branch resets it to "0" and recurses, the later checks see "0" and do nothing more,
            // so the file is queued once.
            if (Settings.DownloadMaster.GetDownloader(us).equals("0")) {

                Uri uri = Uri.parse(download_url);

                DownloadManager mgr = (DownloadManager)us.getSystemService(Context.DOWNLOAD_SERVICE);

                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                request.setTitle(fileName);
                request.setDescription(us.getString(R.string.film_downloading));
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                request.setVisibleInDownloadsUi(true);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                final long id = mgr.enqueue(request);

                // One receiver per download, on the application context: it toasts when this
                // download finishes and then unregisters itself.
                us.getApplicationContext().registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent i) {
                        // The completion broadcast is sent for every finished download. Other ids
                        // are ignored and the receiver stays registered until its own id arrives.
                        if (i.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) return;
                        Toast.makeText(c,R.string.f_load_completed, Toast.LENGTH_SHORT).show();
                        c.unregisterReceiver(this);
                    }
                }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }

            if (Settings.DownloadMaster.GetDownloader(us).equals("1")) {

                // DVGet(us) runs again at each use, repeating the package lookups. A result longer
                // than one character means a package was found.
                if (Downloaders.Check.DVGet(us).length()>1) {
                    Intent DVGet = pm.getLaunchIntentForPackage(Downloaders.Check.DVGet(us));
                    // The explicit class is the package name plus .AEditor, and the URL travels in
                    // EXTRA_TEXT.
                    DVGet.setClassName(Downloaders.Check.DVGet(us), Downloaders.Check.DVGet(us) + ".AEditor");
                    DVGet.putExtra(Intent.EXTRA_TEXT, download_url);

                    us.startActivity(DVGet);

                } else {
                    // By now DVGet has stored "0", so the recursive call queues the download
                    // through DownloadManager.
                    Get(us, download_url);
                }
            }

            if (Settings.DownloadMaster.GetDownloader(us).equals("2")) {

                // Same pattern as the "1" branch, using the ADM package lookup.
                if (Downloaders.Check.ADM(us).length()>1) {
                    Intent ADM = pm.getLaunchIntentForPackage(Downloaders.Check.ADM(us));
                    ADM.setClassName(Downloaders.Check.ADM(us), Downloaders.Check.ADM(us) + ".AEditor");
                    ADM.putExtra(Intent.EXTRA_TEXT, download_url);

                    us.startActivity(ADM);

                } else {
                    // ADM has stored "0" by now, so the recursive call takes the system download
                    // path.
                    Get(us, download_url);
                }
            }



        }

    }

    public static class Torrent {

        public static void Get(final Context us, Uri uri,String TorrentTitle) {

            DownloadManager mgr = (DownloadManager)us.getSystemService(Context.DOWNLOAD_SERVICE);

            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // The Referer header is set to the torrent URL itself.
            request.addRequestHeader("Referer", uri.toString());
            request.setTitle(TorrentTitle);
            request.setDescription(us.getString(R.string.torrent_downloading));
            // TorrentTitle is both the notification title and the saved file name in Downloads.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, TorrentTitle);
            request.setVisibleInDownloadsUi(true);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

            // Only an enqueued file gets a receiver: it toasts once, as in Film.Get.
            if(Storage.haveStoragePermission(us)) {
                final long id = mgr.enqueue(request);
                us.getApplicationContext().registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent i) {
                        if (i.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) return;
                        Toast.makeText(c,R.string.t_load_completed, Toast.LENGTH_SHORT).show();
                        c.unregisterReceiver(this);
                    }
                }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            } else {
                // Without write permission nothing is queued and only a toast is shown.
                Toast.makeText(us,R.string.add_write_permisson_toast,Toast.LENGTH_SHORT).show();
            }

        }

    }

    public static class Downloaders {
        public static class Check {
            /**
             * проверка у пользователя ADM установлен
             * если нет - выбирается системный загрузчик
             * @param us - контекст
             * @return возвращает - название пакета для интенда
             */
            public static String ADM(Context us) {

                PackageManager pm = us.getPackageManager();

                String Downloader = "";

                // Packages are tried in the order com.dv.adm, com.dv.adm.old, com.dv.adm.pay, and
                // the first with a launch intent wins. If only the pay package is installed, it is
                // returned.
                if (pm.getLaunchIntentForPackage("com.dv.adm") != null) {
                    Downloader = "com.dv.adm";
                } else {
                    if (pm.getLaunchIntentForPackage("com.dv.adm.old") != null) {
                        Downloader = "com.dv.adm.old";
                    } else {
                        if (pm.getLaunchIntentForPackage("com.dv.adm.pay") != null) {
                            Downloader = "com.dv.adm.pay";
                        } else {
                            // With none installed, the stored downloader switches back to "0" and
                            // the empty string is returned, which callers treat as not found.
                            Settings.DownloadMaster.SetDownloader(us, "0");
                        }
                    }
                }

                return Downloader;
            }

            /**
             * проверка у пользователя DVGet установлен ли
             * @param us - контекст
             * @return возвращает - название пакета для интенда
             */
            public static String DVGet(Context us) {

                PackageManager pm = us.getPackageManager();

                String Downloader = "";

                // Same ordered fallback, over com.dv.get, com.dv.get.old and com.dv.get.pro.
                if (pm.getLaunchIntentForPackage("com.dv.get") != null) {
                    Downloader = "com.dv.get";
                } else {
                    if (pm.getLaunchIntentForPackage("com.dv.get.old") != null) {
                        Downloader = "com.dv.get.old";
                    } else {
                        if (pm.getLaunchIntentForPackage("com.dv.get.pro") != null) {
                            Downloader = "com.dv.get.pro";
                        } else {
                            // No DVGet package found, so the setting returns to the system
                            // downloader and the empty string is returned.
                            Settings.DownloadMaster.SetDownloader(us, "0");
                        }
                    }
                }

                return Downloader;
            }
        }

    }

}
