package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * Torch through CameraManager (API 23+). The state is static because the torch is one for the
 * device while each tile and panel holds its own helper.
 */
public class FlashHelper {

    /** Whether this app has switched the torch on */
    public static boolean enabled = false;

    private CameraManager cameraManager;

    public FlashHelper(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Switches the torch of the first camera that has a flash; nothing changes when there is none.
     */
    public void toggle() {
        try {
            // Only the first camera with a flash is used; the return stops the search there.
            for (String id : cameraManager.getCameraIdList()) {
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    // If setTorchMode throws, the catch skips the flip below, so enabled changes
                    // only when a request went through.
                    cameraManager.setTorchMode(id, !enabled);
                    enabled = !enabled;
                    return;
                }
            }
        } catch (Throwable t) {
        }
    }
}
