/*
 * Shows one image that was requested through the static showPhoto call, which stores the image
 * path and the activity to return to in static fields before starting this activity. onCreate
 * reads the stored path and loads the bitmap into the image view. onBackPressed clears the path
 * and the image, then starts the stored back activity once and forgets it. onResume and onPause
 * register and unregister this instance with SharedFunctions, and camera results are forwarded to
 * CameraIntend. Because the state is static, a second showPhoto call overwrites the first request.
 */
package su.lanleto.maxgroup.merchandiser2.activities.SinglePhotoActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.activities.commonActivity.CommonActivity;
import su.lanleto.maxgroup.merchandiser2.cameraIntend.CameraIntend;

public class SinglePhotoActivity extends CommonActivity {
    /**
     * Static so showPhoto can set it without an instance; it is nulled after it is used, so a
     * repeated back press starts nothing.
     */
    private static Class backActivityClass;
    private static String path;
    private ImageView iv_imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_photo);

        if (!SharedFunctions.appIsNotActive()) {
            iv_imageView = (ImageView) findViewById(R.id.iv_imageView);
            // The bitmap is loaded only when showPhoto has supplied a path; otherwise the view
            // stays empty.
            if(path != null && path != null){
                Bitmap bitmap = SharedFunctions.getBitmapFromPath(path);
                iv_imageView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onBackPressed(){
        path = null;
        // Null when the app was inactive at creation, or after an earlier back press.
        if (iv_imageView != null) {
            iv_imageView.setImageBitmap(null);
            iv_imageView = null;
        }
        if(backActivityClass != null){
            SharedFunctions.startActivity(backActivityClass);
            backActivityClass = null;
        }
    }

    /**
     * Both fields are set before the activity is started, so onCreate finds the path already in
     * place.
     */
    public static void showPhoto(String __path, Class __backActivityClass){
        backActivityClass = __backActivityClass;
        path = __path;
        SharedFunctions.startActivity(SinglePhotoActivity.class);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedFunctions.setActivity(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedFunctions.setActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult runs before onResume, so this instance is registered here first and the
        // shared current activity already points here when CameraIntend handles the result.
        SharedFunctions.setActivity(this);
        CameraIntend.onActivityResult(requestCode, resultCode, data);
    }
}
