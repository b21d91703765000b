package co.torvalor.camera;

/**
 * Implementations make one or both panel images visible again.
 */
interface RevealCallback {

    /**
     * Reveal the images when the panel finish sliding.
     */
    void reveal();
}
