/*
 * Single-method hook that the layout code runs when an animation or transition completes.
 */
package co.torvalor.layoutmgr;

interface EndCallback {
    void onEnd();
}
