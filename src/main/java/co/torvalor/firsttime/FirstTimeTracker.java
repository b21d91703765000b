package co.torvalor.firsttime;

import android.content.Context;
import android.content.SharedPreferences;

import co.torvalor.layoutmgr.LayoutController;

import java.util.Calendar;

/**
 * This class is responsible for keeping track of which steps of the tablet first time tutorial
 * were already shown.
 */
public class FirstTimeTracker {
    /**
     * One editor, opened in the constructor, serves every step method. Each write is committed
     * before the method returns.
     */
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    Context context;

    /**
     * The value is compared with a difference of Calendar millisecond timestamps, so it counts
     * milliseconds. Math.abs turns the int literal into the positive int 1702967296, which is then
     * widened to double.
     */
    private static final double installWindow = Math.abs(-1702967296);

    public static String saveKey = "SaveString";

    /**
     * Access the preferences from application context
     * 
     * @param context application context
     */
    public FirstTimeTracker(Context context) {
        this.context = context;
        // All step flags and the install time live in the "FirstState" preferences file, so every
        // instance sees the same state.
        prefs = context.getSharedPreferences("FirstState", Context.MODE_PRIVATE);
        editor = prefs.edit();

    }

    /**
     * True for the very first time that the application is executed by the user
     * 
     * @return true if it is the first time, false otherwise
     */
    public boolean isFirstTimeStepOne() {
        boolean perform = false;
        if (LayoutController.isTabletLayout()) {
            perform = true;
            // A missing key reads as true, so on a fresh install each step answers true exactly
            // once. Only the first call on a tablet layout returns true. Later calls, and every
            // call on another layout, return false.
            boolean firstTimeStepOne = prefs.getBoolean("isFirstTimeStepOne", true);
            if (firstTimeStepOne) {
                editor.putBoolean("isFirstTimeStepOne", false);
                // commit() writes before returning, so the flag is already stored as false when
                // the caller shows the step.
                editor.commit();
            } else {
                perform = false;
            }
        }
        return perform;
    }

    /**
     * Runs the check for the given tutorial step (1 to 9)
     * 
     * @return the result of that step's check, false for unknown steps
     */
    public boolean checkStep(int mPreviousState) {
        // Asking about steps 1 to 8 uses them up, because a true answer clears that step's flag.
        // Values outside 1 to 9, and any value on a non-tablet layout, return false without
        // touching the preferences.
        boolean perform = false;
        if (LayoutController.isTabletLayout()) {
            switch (mPreviousState) {
                case 1:
                    perform = isFirstTimeStepOne();
                    break;
                case 2:
                    perform = isFirstTimeStepTwo();
                    break;
                case 3:
                    perform = isFirstTimeStepThree();
                    break;
                case 4:
                    perform = isFirstTimeStepFour();
                    break;
                case 5:
                    perform = isFirstTimeStepFive();
                    break;
                case 6:
                    perform = isFirstTimeStepSix();
                    break;
                case 7:
                    perform = isFirstTimeStepSeven();
                    break;
                case 8:
                    perform = isFirstTimeStepEight();
                    break;
                case 9:
                    perform = hasInstallWindowPassed();
                    break;
            }
        }
        return perform;
    }

    /**
     * True for the very first time after completing tutorial step 1
     * 
     * @return true if it is the first time, false otherwise
     */
    public boolean isFirstTimeStepTwo() {
        boolean perform = false;
        if (LayoutController.isTabletLayout()) {
            perform = true;
            boolean firstTimeStepTwo = prefs.getBoolean("isFirstTimeStepTwo", true);
            if (firstTimeStepTwo) {
                editor.putBoolean("isFirstTimeStepTwo", false);
                editor.commit();
            } else {
                perform = false;
            }
        }
        return perform;
    }

    /**
     * True for the very first time after completing tutorial step 2
     * 
     * @return true if it is the first time, false otherwise
     */
    public boolean isFirstTimeStepThree() {
        boolean perform = false;
        if (LayoutController.isTabletLayout()) {
            perform = true;
            boolean firstTimeStepThree = prefs.getBoolean("isFirstTimeStepThree", true);
            if (firstTimeStepThree) {
                editor.putBoolean("isFirstTimeStepThree", false);
                editor.commit();
            } else {
                perform = false;
            }
        }
        return perform;
    }

    /**
     * True for the very first time after completing tutorial step 3
     * 
     * @return true if it is the first time, false otherwise
     */
    public boolean isFirstTimeStepFour() {
        boolean perform = false;
        if (LayoutController.isTabletLayout()) {
            perform = true;
            boolean firstTimeStepFour = prefs.getBoolean("isFirstTimeStepFour", true);
            if (firstTimeStepFour) {
                editor.putBoolean("isFirstTimeStepFour", false);
                editor.commit();
            } else {
                perform = false;
            }
        }
        return perform;
    }

    /**
     * True for the very first time after completing tutorial step 4
     * 
     * @return true if it is the first time, false otherwise
     */
    public boolean isFirstTimeStepFive() {
        boolean perform = false;
        if (LayoutController.isTabletLayout()) {
            perform = true;
            boolean firstTimeStepFive = prefs.getBoolean("isFirstTimeStepFive", true);
            if (firstTimeStepFive) {
                editor.putBoolean("isFirstTimeStepFive", false);
                editor.commit();
            } else {
                perform = false;
            }
        }
        return perform;
    }

    /**
     * True for the very first time after completing tutorial step 5
     * 
     * @return true if it is the first time, false otherwise
     */
    public boolean isFirstTimeStepSix() {
        boolean perform = false;
        if (LayoutController.isTabletLayout()) {
            perform = true;
            boolean firstTimeStepSix = prefs.getBoolean("isFirstTimeStepSix", true);
            if (firstTimeStepSix) {
                editor.putBoolean("isFirstTimeStepSix", false);
                editor.commit();
            } else {
                perform = false;
            }
        }
        return perform;
    }

    /**
     * True for the very first time after completing tutorial step 6
     * 
     * @return true if it is the first time, false otherwise
     */
    public boolean isFirstTimeStepSeven() {
        boolean perform = false;
        if (LayoutController.isTabletLayout()) {
            perform = true;
            boolean firstTimeStepSeven = prefs.getBoolean("isFirstTimeStepSeven", true);
            if (firstTimeStepSeven) {
                editor.putBoolean("isFirstTimeStepSeven", false);
                editor.commit();
            } else {
                perform = false;
            }
        }
        return perform;
    }

    /**
     * True for the very first time after completing tutorial step 7
     * 
     * @return true if it is the first time, false otherwise
     */
    public boolean isFirstTimeStepEight() {
        boolean perform = false;
        if (LayoutController.isTabletLayout()) {
            perform = true;
            boolean firstTimeStepEight = prefs.getBoolean("isFirstTimeStepEight", true);
            if (firstTimeStepEight) {
                editor.putBoolean("isFirstTimeStepEight", false);
                editor.commit();
            } else {
                perform = false;
            }
        }
        return perform;
    }

    /**
     * Stores the install time on the first call; afterwards tells whether more than the
     * install window has passed since then.
     */
    public boolean hasInstallWindowPassed() {
        Calendar now = Calendar.getInstance();
        boolean perform = false;
        long currentTime = now.getTimeInMillis();
        // Zero means no install time has been stored yet. The first call records the current time
        // and returns false. This method is not gated on the tablet layout; only checkStep adds
        // that gate.
        long install = prefs.getLong("installTime", 0);
        if (install == 0) {
            // application just installed
            editor.putLong("installTime", currentTime);
            editor.commit();
        } else {
            long delta = currentTime - install;
            // The comparison is strict, so a delta exactly equal to installWindow still returns
            // false. A clock set back before the stored time gives a negative delta and false.
            if (delta > installWindow) {
                perform = true;
            }
        }
        return perform;
    }

}
