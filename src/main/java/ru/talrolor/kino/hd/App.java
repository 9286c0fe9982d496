/*
 * Application subclass whose only start-up work is giving Sql the application context before any
 * screen runs.
 */
package ru.talrolor.kino.hd;

import android.app.Application;

import ru.talrolor.kino.hd.Helpers.Sql;

/**
 * The app: hands the database helper its Context at start.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Sql.init(this);
    }
}
