package co.torvalor.info;

import com.galdador.android.lifeimage.App;

import co.torvalor.layoutmgr.LayoutController;

/**
 * Device checks the mesh pixel alignment depends on.
 */
public class DeviceInfo {

    /**
     * A phone-sized screen: LayoutController's tablet check fails.
     */
    public boolean isCompactDevice() {
        return !LayoutController.isTabletLayout();
    }

    /**
     * The A1 and A3 models, whose scale factors LayoutController adjusts as well.
     */
    public boolean needsAltPixelAlignment() {
        return App.layoutController.isDeviceA1Model() || App.layoutController.isDeviceA3Model();
    }
}
