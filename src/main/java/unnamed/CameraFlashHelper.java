package unnamed;

import android.hardware.Camera;

/**
 * Torch through the legacy Camera (below API 23): the camera stays open while the torch is on,
 * so it and the state are static, shared by every helper.
 */
public class CameraFlashHelper {

    /** Whether this app has switched the torch on */
    public static boolean enabled = false;

    private static Camera camera;

    public void toggle() {
        try {
            if (!enabled) {
                // If the camera is held elsewhere, open throws; the catch then leaves enabled
                // false and camera unchanged.
                camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
                enabled = true;
            } else {
                // Releasing frees the camera for other apps; camera stays null until the next
                // switch-on.
                camera.stopPreview();
                camera.release();
                camera = null;
                enabled = false;
            }
        } catch (Throwable t) {
        }
    }
}
