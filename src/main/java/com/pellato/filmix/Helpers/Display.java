/*
 * Reads screen facts from a Context: the default display's width in pixels, and the configuration
 * orientation, whose values 1 and 2 match PORTRAIT and LANDSCAPE.
 */
package com.pellato.filmix.Helpers;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class Display {

    public final static int PORTRAIT = 1;
    public final static int LANDSCAPE = 2;

    /***
     * Ширина экрана в пикселях
     * @return Ширина в пикселях
     */
    public static Integer Width(Context context){
        // Stays 0 when the window service is missing or any step throws, so callers must accept 0
        // as unknown.
        int width = 0;
        try {
            @SuppressWarnings("deprecation")
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                android.view.Display display = windowManager.getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                width = point.x;
            }
        } catch (Exception ignored){}
        return width;
    }

    /***
     * Ориентация экрана. Либо экран вертикальный (1), либо горизантальный (2)
     * @return Ориентация экрана (1 | 2)
     */
    public static Integer Orientation(Context context){
        // Other configuration values, such as 0 for undefined, are returned unchanged.
        return context.getResources().getConfiguration().orientation;
    }
}
