package com.taltator.ibpct.tools;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

/**
 * Turns the started activity with the phone: when the sensor reports the phone held upright or
 * on its side (and the system auto-rotate setting is on), the activity's requested orientation
 * follows once the phone turns. The player pages start it while shown.
 */
public class ScreenOrientationUtil {

    private static ScreenOrientationUtil instance;

    private Activity activity;
    private OrientationEventListener orientationEventListener;
    private int lastOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public static synchronized ScreenOrientationUtil getInstance() {
        if (instance == null) {
            instance = new ScreenOrientationUtil();
        }
        return instance;
    }

    public void start(Activity activity) {
        if (this.activity != activity || orientationEventListener == null) {
            stop();
            this.activity = activity;
            lastOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            orientationEventListener = new OrientationEventListener(activity) {
                @Override
                public void onOrientationChanged(int degrees) {
                    onSensorChanged(degrees);
                }
            };
        }
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        }
    }

    /**
     * Stops following the sensor and lets go of the activity.
     */
    public void stop() {
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        orientationEventListener = null;
        activity = null;
    }

    /**
     * Stops following the sensor but keeps the activity, so a later start(activity) resumes.
     * Used while a talk is running, when the screen must stay as it is.
     */
    public void pause() {
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
    }

    private void onSensorChanged(int degrees) {
        if (activity == null || degrees == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        if (Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1) == 0) {
            return;
        }
        int orientation = toScreenOrientation(degrees);
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || orientation == lastOrientation) {
            return;
        }
        // The first reading only records where the phone is, so a page that turned itself (a
        // full-screen button) is not turned back until the phone really moves.
        boolean first = lastOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        lastOrientation = orientation;
        if (!first) {
            activity.setRequestedOrientation(orientation);
        }
    }

    /**
     * Only clear positions count (within 20 degrees of upright or of either side), so a phone
     * held at a slant does not flip back and forth.
     */
    static int toScreenOrientation(int degrees) {
        if (degrees >= 340 || degrees <= 20) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (degrees >= 70 && degrees <= 110) {
            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (degrees >= 250 && degrees <= 290) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
