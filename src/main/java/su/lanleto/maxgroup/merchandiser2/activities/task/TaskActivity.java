/*
 * Shows Performance's current task: its text, its type name as title and any server photos in a
 * horizontal strip, with buttons that report the outcome to Performance.
 * Performance.tasksAreBeingViewed() picks the layout and behavior: in viewing mode Next calls
 * currentTaskHasBeenViewed, otherwise a Cancel button is also wired and Next calls
 * currentTaskHasBeenPerformed. onCreate hides CommonProgress and fills the views through
 * updateData, which reads Performance.currentTask once. onResume and onActivityResult register the
 * activity with SharedFunctions, onPause clears it, camera results go to CameraIntend and Back is
 * ignored.
 */
package su.lanleto.maxgroup.merchandiser2.activities.task;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import su.lanleto.maxgroup.merchandiser2.MerchApplication;
import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.activities.SinglePhotoActivity.SinglePhotoActivity;
import su.lanleto.maxgroup.merchandiser2.activities.commonActivity.CommonActivity;
import su.lanleto.maxgroup.merchandiser2.activities.progress.CommonProgress;
import su.lanleto.maxgroup.merchandiser2.base.tables.AbstractTask;
import su.lanleto.maxgroup.merchandiser2.base.tables.PhotoFromServer;
import su.lanleto.maxgroup.merchandiser2.cameraIntend.CameraIntend;
import su.lanleto.maxgroup.merchandiser2.log.CustomLogException;
import su.lanleto.maxgroup.merchandiser2.log.Log;
import su.lanleto.maxgroup.merchandiser2.log.LogLevel;
import su.lanleto.maxgroup.merchandiser2.performance.Performance;

/** Окно для просмотра и выполнения задания */

public class TaskActivity extends CommonActivity {

    private TextView textView;
    private HorizontalScrollView firstScrollView;
    private LinearLayout linearLayoutOfFirstScroolView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cancel button below is looked up only when this check chose the perform layout.
        if (Performance.tasksAreBeingViewed()){
            setContentView(R.layout.activity_task);
        }else {
            setContentView(R.layout.activity_task_perform);
        }

        // Returning here leaves the layout without text, title, images or listeners.
        if (SharedFunctions.appIsNotActive()) {
            return;
        }
        final Button nextButton = (Button) findViewById(R.id.next_button_view_of_task);

        if (!Performance.tasksAreBeingViewed()) {
            final Button cancelButton = (Button) findViewById(R.id.cancel_button_view_of_task);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Both buttons are disabled so nothing else can be reported after a cancel;
                    // nothing here re-enables them.
                    cancelButton.setEnabled(false);
                    nextButton.setEnabled(false);
                    Performance.currentTaskHasBeenCanceled();
                }
            });
        }

        textView = (TextView)findViewById(R.id.text_view_of_task);
        firstScrollView = (HorizontalScrollView)findViewById(R.id.firstScrollView);
        linearLayoutOfFirstScroolView = (LinearLayout)findViewById(R.id.linearLayoutOfFirstScroolView);

        if (Performance.currentTypeOfTask != null) {
            setTitle(Performance.currentTypeOfTask.name);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nextButton.setEnabled(false);
                // The mode is read again at click time rather than fixed at creation, so the
                // report follows the current mode.
                if (Performance.tasksAreBeingViewed()){
                    Performance.currentTaskHasBeenViewed();
                }else {
                    Performance.currentTaskHasBeenPerformed();
                }
            }
        });

        CommonProgress.hide();
        updateData();

    }

    private void updateData() {


        final AbstractTask currentTask = Performance.currentTask;
        // With no current task only an error is logged and the views keep their layout defaults.
        if (currentTask == null) {
            Log.e("LOG_TASK", "currentTask is null");

        } else {

            if (Performance.tasksAreBeingViewed()){
                Log.d("LOG_TASK", "show task_id:" + String.valueOf(currentTask.Id));
            }else {
                Log.d("LOG_TASK", "perform task_id:" + String.valueOf(currentTask.Id));
            }

            textView.setText(currentTask.text);

            List<String> paths = null;
            // If the photo lookup throws NullPointerException it is logged, paths stays null and
            // the strip is hidden below.
            try {
                paths = PhotoFromServer.getImagePathsFromServer(currentTask);
            } catch (NullPointerException e) {
                CustomLogException.PrintToLog(MerchApplication.getAppContext(), " Ошибка NullPointerException в su.lanleto.maxgroup.merchandiser2/su.lanleto.maxgroup.merchandiser2.activities.task.TaskActivity)  / -> / paths.size() ->" + (paths == null ? 0 : paths.size()) + " / детали ошибки ->" + e.toString(), LogLevel.BASE);
            }

            if (paths != null && paths.size() > 0) {
                // True only for two or more paths, e.g. one path gives false and three give true;
                // only then does each image get a tap handler that opens it through ShowPhoto.
                final boolean showSingleImage = (paths.size() > 1);
                // Cleared first so a refill never stacks new images after earlier ones.
                linearLayoutOfFirstScroolView.removeAllViews();
                for (final String path : paths) {
                    ImageView imageView = new ImageView(this);

                    // Each bitmap is loaded synchronously, in list order, while the strip is
                    // built.
                    Bitmap bitmap = SharedFunctions.getBitmapFromPath(path);
                    imageView.setImageBitmap(bitmap);
                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    if (showSingleImage)
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // path is a fresh final variable per iteration, so each handler
                                // opens its own image.
                                ShowPhoto(path);
                            }
                        });

                    // Each image fills the strip's height and takes its own width, keeping its
                    // aspect through adjustViewBounds and FIT_CENTER.
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    linearLayoutOfFirstScroolView.addView(imageView);
                }
                firstScrollView.setVisibility(View.VISIBLE);
            } else {
                firstScrollView.setVisibility(View.GONE);
            }
        }
    }

    private void ShowPhoto(String path) {
        SinglePhotoActivity.showPhoto(path, TaskActivity.class);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Кнопка Back отключена
        return;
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
        // Re-registers before forwarding because onActivityResult runs before onResume, while the
        // activity is still cleared by onPause.
        SharedFunctions.setActivity(this);
        CameraIntend.onActivityResult(requestCode, resultCode, data);
    }
}
