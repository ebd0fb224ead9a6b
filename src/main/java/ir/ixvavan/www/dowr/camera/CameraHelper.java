/*
 * Helpers for camera video capture. chooseSize picks a size that appears in both the video and
 * preview size lists. openBackCamera opens a back-facing camera. getOutputMediaFile names a
 * timestamped image or video file under the public Pictures folder. The methods share no state and
 * can be called in any order, and each reports failure by returning null rather than throwing.
 */
package ir.ixvavan.www.dowr.camera;

import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraHelper {

    /**
     * Picks the size whose height is closest to the wanted height, preferring sizes
     * with a matching aspect ratio. Only sizes contained in previewSizes are chosen.
     */
    public static Camera.Size chooseSize(List<Camera.Size> videoSizes, List<Camera.Size> previewSizes, int wantedWidth, int wantedHeight) {
        // A size passes the first loop only when its width/height ratio is within 0.1 of the
        // wanted ratio. For example, wanted 1280x720 gives 1.778, so 1920x1080 (1.778) passes and
        // 640x480 (1.333) is skipped.
        final double ASPECT_TOLERANCE = 0.1;
        double wantedRatio = wantedWidth / (double) wantedHeight;
        Camera.Size result = null;
        double minDiffAspectRatio = Double.MAX_VALUE, minDiffSize = Double.MAX_VALUE;

        // With no video list, the preview list is searched instead, so every candidate also passes
        // the contains check below.
        if (videoSizes == null)
            videoSizes = previewSizes;

        for (Camera.Size size : videoSizes) {
            if (Math.abs(size.width / (double) size.height - wantedRatio) > ASPECT_TOLERANCE)
                continue;

            // Only a strictly smaller height gap replaces the result, so among equal gaps the
            // first listed size wins. The contains check relies on Camera.Size equality of width
            // and height.
            if (Math.abs(size.height - wantedHeight) < minDiffAspectRatio && previewSizes.contains(size)) {
                minDiffAspectRatio = Math.abs(size.height - wantedHeight);
                result = size;
            }
        }
        // In case no aspect ratio matches are found, pick the closest anyway
        if (result == null) {
            for (Camera.Size size : videoSizes) {
                if (Math.abs(size.height - wantedHeight) < minDiffSize && previewSizes.contains(size)) {
                    minDiffSize = Math.abs(size.height - wantedHeight);
                    result = size;
                }

            }
        }
        // Null when no size in the searched list is also in previewSizes.
        return result;
    }

    /**
     * Opens the first back-facing camera that opens and returns it; the others are left closed.
     */
    public static Camera openBackCamera() {
        Camera camera = null;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // One CameraInfo is reused for every index. Once a camera opens, the null check skips
        // later back-facing cameras. A camera that throws on open is logged, and the next back
        // camera is tried.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && camera == null) {
                try {
                    camera = Camera.open(i);
                } catch (RuntimeException e) {
                    Log.e("ret", "Camera failed to open: " + e.getLocalizedMessage());
                }
            }
        }
        // Null when the device has no back camera or none of them could be opened.
        return camera;
    }


    // Values for media type
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    public static File getOutputMediaFile(int type) {
        // Returns null when external storage is not mounted, so callers must check the result
        // before writing.
        if (!android.os.Environment.getExternalStorageState().equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED)) {
            return null;
        }

        File mediaStorageDir = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "DowrVideos");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("CameraSample", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // The timestamp is formatted in Locale.US so its digits stay ASCII under any device
        // locale. Its resolution is one second, so two calls of the same type within one second
        // return the same path.
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        // Only the path is built here; the file itself is not created.
        return mediaFile;
    }
}
