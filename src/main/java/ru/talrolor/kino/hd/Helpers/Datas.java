/*
 * Stores user lists as files under PellaTo/Data on external storage. The playlist is written
 * whole. Three lists (orders, favourites, history) share one record format built by JSON.Get. For
 * each list, set prepends a new record to the file's content, read returns that content, and
 * remove rewrites the file with one exact record text cut out. check reports whether <i>value</i>
 * occurs, the tag JSON.Get uses for the id field. Each method creates the directory on demand, and
 * every write replaces the whole file, so the lists rely on the file holding one line of
 * concatenated records.
 */
package ru.talrolor.kino.hd.Helpers;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * дополнительные данные, которые для страницы не являются необходимыми
 * так же содержит в себе данные пользователя
 */
public class Datas {

    /**
     * плейлист
     */
    public static  class Playlist {

        private static final String FILENAME = Environment.getExternalStorageDirectory() + "/PellaTo/Data/" + "playlist.m3u";


        /**
         * запись в файл
         */
        public static void set(String data) {
            // Any existing playlist is deleted first, so data replaces it entirely. Failures are
            // caught and logged under the tag exsxs.
            try {


                File sdCard = Environment.getExternalStorageDirectory();
                File file = new File(sdCard.getAbsolutePath() + "/PellaTo/Data/");
                //если нет - создаем папки
                if (!file.exists()) {
                    file.mkdirs();
                }
                //полный путь
                file = new File(file, "playlist.m3u");

                if (file.exists()) {
                    file.delete();
                }
                BufferedWriter bw = new BufferedWriter(new FileWriter(file));
                bw.write(data);
                bw.close();


            } catch (Exception ex) {
                Log.e("exsxs",ex.getMessage());
            }
        }

        /**
         * путь
         */
        public static String Path() {
            // Builds the same path set writes to and creates the folder if needed. It does not
            // create the file, so the returned path may not exist yet.
            File sdCard = Environment.getExternalStorageDirectory();
            File file = new File(sdCard.getAbsolutePath() + "/PellaTo/Data/");
            //если нет - создаем папки
            if (!file.exists()) {
                file.mkdirs();
            }
            //полный путь
            file = new File(file, "playlist.m3u");

            return file.toString();
        }

    }

    /**
     * подписки
     */
    public static class Orders {

        private static final String FILENAME = Environment.getExternalStorageDirectory() + "/PellaTo/Data/" + "orders.khd";

        /**
         * запись в файл
         */
        public static void set(String id, String title, String href, String last) {
            try {

                // The new record is placed first, so the file lists records newest first. Adding B
                // to a file holding A writes B's record followed by A's.
                String JSONitem = JSON.Get(id, title, href, last);

                File sdCard = Environment.getExternalStorageDirectory();
                File file = new File(sdCard.getAbsolutePath() + "/PellaTo/Data/");
                //если нет - создаем папки
                if (!file.exists()) {
                    file.mkdirs();
                }
                //полный путь
                file = new File(file, "orders.khd");
                // read returns only the last line, but that is the whole content, because records
                // are written without newlines.
                if (file.exists()) {
                    //дописываем
                    JSONitem = JSONitem + read();
                }
                BufferedWriter bw = new BufferedWriter(new FileWriter(file));
                bw.write(JSONitem);
                bw.close();


            } catch (Exception ex) {
                Log.e("exsxs",ex.getMessage());
            }
        }

        /**
         * чтение из файла
         */
        public static String read() {
            // Each line read overwrites ret, so only the last line is returned. A missing file
            // yields an empty string after a printed stack trace. Because the folder is created
            // here, even a check creates PellaTo/Data.
            String ret = "";
            try {
                File sdCard = Environment.getExternalStorageDirectory();
                File file = new File(sdCard.getAbsolutePath() + "/PellaTo/Data/");
                //если нет - создаем папки
                if (!file.exists()) {
                    file.mkdirs();
                }
                //полный путь
                file = new File(file, "orders.khd");
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    ret = line;
                }
                br.close();
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
                ret = "";
            }
            catch (IOException e) {
                e.printStackTrace();
                ret = "";
            }
            return ret;
        }


        /**
         * удаление из файла
         */
        public static void remove(String id, String title, String href, String last) {

            // The record is rebuilt from the four values, so all of them must equal those given to
            // set or nothing is cut. String.replace removes every identical copy, so a record
            // added twice disappears in one call.
            String JSONitem = JSON.Get(id, title, href, last);

            // The content is read before the file is opened for writing, because FileWriter
            // truncates the file as soon as it is created.
            JSONitem = read().replace(JSONitem, "");

            try {
                File sdCard = Environment.getExternalStorageDirectory();
                File file = new File(sdCard.getAbsolutePath() + "/PellaTo/Data/");
                //если нет - создаем папки
                if (!file.exists()) {
                    file.mkdirs();
                }
                //полный путь
                file = new File(file, "orders.khd");

                BufferedWriter bw = new BufferedWriter(new FileWriter(file));
                bw.write(JSONitem);
                bw.close();
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * проверка есть ли такая ссылка в подписках
         */
        public static boolean check(String href) {
            // The match is case-sensitive and finds the value anywhere it appears between <i> and
            // </i>; the ternary just returns that boolean.
            return read().contains("<i>"+href+"</i>") ? true : false;
        }


    }


    /**
     * избранное
     */
    public static class Favs {

        //путь к файлу
        private static final String FILENAME = Environment.getExternalStorageDirectory() + "/PellaTo/Data/" + "favs.khd";

        /**
         * запись в файл
         */
        public static void set(String id, String title, String href, String last) {
            // Same prepend flow as Orders.set, on favs.khd: the newest favourite comes first and
            // the whole file is rewritten.
            try {

                String JSONitem = JSON.Get(id, title, href, last);

                File sdCard = Environment.getExternalStorageDirectory();
                File file = new File(sdCard.getAbsolutePath() + "/PellaTo/Data/");
                //если нет - создаем папки
                if (!file.exists()) {
                    file.mkdirs();
                }
                //полный путь
                file = new File(file, "favs.khd");
                if (file.exists()) {
                    //дописываем
                    JSONitem = JSONitem + read();
                }
                BufferedWriter bw = new BufferedWriter(new FileWriter(file));
                bw.write(JSONitem);
                bw.close();


            } catch (Exception ex) {
                Log.e("exsxs",ex.getMessage());
            }
        }

        /**
         * чтение из файла
         */
        public static String read() {
            // Returns the last line of favs.khd, which is the whole list; a missing file gives an
            // empty string.
            String ret = "";
            try {
                File sdCard = Environment.getExternalStorageDirectory();
                File file = new File(sdCard.getAbsolutePath() + "/PellaTo/Data/");
                //если нет - создаем папки
                if (!file.exists()) {
                    file.mkdirs();
                }
                //полный путь
                file = new File(file, "favs.khd");
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    ret = line;
                }
                br.close();
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
                ret = "";
            }
            catch (IOException e) {
                e.printStackTrace();
                ret = "";
            }
            return ret;
        }


        /**
         * удаление из файла
         */
        public static void remove(String id, String title, String href, String last) {

            // An exact copy of the record text, built from the same four values, is removed. Every
            // identical copy goes, and a non-matching call leaves the content unchanged before it
            // is rewritten.
            String JSONitem = JSON.Get(id, title, href, last);

            // Read before the FileWriter below empties the file, as in Orders.remove.
            JSONitem = read().replace(JSONitem, "");

            try {
                File sdCard = Environment.getExternalStorageDirectory();
                File file = new File(sdCard.getAbsolutePath() + "/PellaTo/Data/");
                //если нет - создаем папки
                if (!file.exists()) {
                    file.mkdirs();
                }
                //полный путь
                file = new File(file, "favs.khd");

                BufferedWriter bw = new BufferedWriter(new FileWriter(file));
                bw.write(JSONitem);
                bw.close();
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * проверка есть ли такая ссылка в избранном
         */
        public static boolean check(String href) {

            // True when <i>value</i> appears anywhere in the favourites text.
            return read().contains("<i>"+href+"</i>") ? true : false;

        }

    }


    /**
     * история
     */
    public static class History {

        private static final String FILENAME = Environment.getExternalStorageDirectory() + "/PellaTo/Data/" + "history.khd";

        /**
         * запись в файл
         */
        public static void set(String id, String title, String href, String last) {
            // Same prepend flow on history.khd, so the most recent entry is first. Repeating an
            // entry adds a second identical record rather than moving the first.
            try {

                String JSONitem = JSON.Get(id, title, href, last);

                File sdCard = Environment.getExternalStorageDirectory();
                File file = new File(sdCard.getAbsolutePath() + "/PellaTo/Data/");
                //если нет - создаем папки
                if (!file.exists()) {
                    file.mkdirs();
                }
                //полный путь
                file = new File(file, "history.khd");
                if (file.exists()) {
                    //дописываем
                    JSONitem = JSONitem + read();
                }
                BufferedWriter bw = new BufferedWriter(new FileWriter(file));
                bw.write(JSONitem);
                bw.close();


            } catch (Exception ex) {
                Log.e("exsxs",ex.getMessage());
            }
        }

        /**
         * чтение из файла
         */
        public static String read() {
            // Returns the last line of history.khd, which holds every record; read errors give an
            // empty string.
            String ret = "";
            try {
                File sdCard = Environment.getExternalStorageDirectory();
                File file = new File(sdCard.getAbsolutePath() + "/PellaTo/Data/");
                //если нет - создаем папки
                if (!file.exists()) {
                    file.mkdirs();
                }
                //полный путь
                file = new File(file, "history.khd");
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    ret = line;
                }
                br.close();
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
                ret = "";
            }
            catch (IOException e) {
                e.printStackTrace();
                ret = "";
            }
            return ret;
        }


        /**
         * удаление из файла
         */
        public static void remove(String id, String title, String href, String last) {

            // All identical copies of the rebuilt record are removed, so repeated history entries
            // for the same values go together.
            String JSONitem = JSON.Get(id, title, href, last);

            // Read first, because opening the FileWriter truncates history.khd.
            JSONitem = read().replace(JSONitem, "");

            try {
                File sdCard = Environment.getExternalStorageDirectory();
                File file = new File(sdCard.getAbsolutePath() + "/PellaTo/Data/");
                //если нет - создаем папки
                if (!file.exists()) {
                    file.mkdirs();
                }
                //полный путь
                file = new File(file, "history.khd");

                BufferedWriter bw = new BufferedWriter(new FileWriter(file));
                bw.write(JSONitem);
                bw.close();
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * True when <i>value</i> appears anywhere in the history text.
         */
        public static boolean check(String href) {

            return read().contains("<i>"+href+"</i>") ? true : false;

        }

    }


    private static class JSON {

        /**
         * Concatenates the four values into tagged text with no escaping; a null value is written
         * as the text null. For example, Get("7","T","h","s") gives
         * <item><i>7</i><n>T</n><l>h</l><s>s</s></item>.
         */
        private static String Get(String id, String title, String href, String last) {

            return "<item><i>"+id+"</i><n>"+title+"</n><l>"+href+"</l><s>"+last+"</s></item>";
        }
    }

}
