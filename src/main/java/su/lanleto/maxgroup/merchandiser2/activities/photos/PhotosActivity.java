/*
 * Lets the user take the required photos for the current category and reports completion to
 * Performance. onCreate wires three buttons and reads from the launching intent's extras which
 * photos are needed. updateData turns those flags into enabled buttons and a count of photos still
 * owed. Each photo callback saves the file through Performance, clears its flag, lowers the count
 * and calls checkFinish. checkFinish calls Performance.photosSaved once the count reaches zero and
 * refreshes the buttons otherwise, while the continue button goes to photosSaved directly.
 */
package su.lanleto.maxgroup.merchandiser2.activities.photos;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;

import java.io.File;

import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.activities.commonActivity.CommonActivity;
import su.lanleto.maxgroup.merchandiser2.autoResizeTextView.AutoResizeTextView;
import su.lanleto.maxgroup.merchandiser2.cameraIntend.CameraIntend;
import su.lanleto.maxgroup.merchandiser2.cameraIntend.CameraIntendResult;
import su.lanleto.maxgroup.merchandiser2.performance.Performance;

public class PhotosActivity extends CommonActivity {

    private Button mContinueButton;
    private Button mDmpButton;
    private Button mMainShelveButton;
    /**
     * Photos still owed; updateData recomputes it from the two need flags, and each saved photo
     * decrements it.
     */
    private int numberOfButtons;
    /**
     * Both flags start from the intent extras and are cleared once the matching photo is saved, so
     * a later updateData keeps that button disabled.
     */
    private boolean needPhotoDmp;
    private boolean needPhotoShelve;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        // The layout is already set, so returning here leaves it shown with no listener wired and
        // no title set.
        if (SharedFunctions.appIsNotActive()) {
            return;
        }
        String title = "Фото после мерчендайзинга";
        // The title starts with the after-merchandising wording and switches when Performance
        // reports the step before merchandising; the category name is appended in quotes when it
        // is present.
        if (Performance.stepBeforeMerchendising()) {
            title = "Фото до мерчендайзинга";
        }
        boolean showAct = true;
        if (Performance.currentCategory != null && Performance.currentCategory.name != null) {
            title = title + " / \"" + Performance.currentCategory.name + "\"";
        }
        // Without a current category nothing below runs, so the buttons keep their state from the
        // layout.
        if (Performance.currentCategory == null) {
            showAct = false;
        }

        if (showAct) {
            setTitle(title);

            mDmpButton = (Button) findViewById(R.id.button_photo_dmp);
            mDmpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three buttons are disabled while the camera is open, so a second tap
                    // cannot start another capture or skip ahead; updateData, run from onResume
                    // and checkFinish, re-enables them from the need flags.
                    mDmpButton.setEnabled(false);
                    mMainShelveButton.setEnabled(false);
                    mContinueButton.setEnabled(false);
                    CameraIntend.getPhoto(new CameraIntendResult() {
                        @Override
                        public void onComplete(File __file, boolean __canceled) {
                            // A null file, as from a cancelled capture, saves nothing and leaves
                            // the count and flag unchanged, so the photo is still owed.
                            if (__file != null) {
                                Performance.saveDMP_photo(__file);
                                mDmpButton.setEnabled(false);
                                numberOfButtons--;
                                needPhotoDmp = false;
                                // Example: with both photos needed the count starts at 2; after
                                // this photo it is 1, so checkFinish refreshes the buttons instead
                                // of finishing.
                                checkFinish();
                            }
                        }
                    });
                }
            });

            mMainShelveButton = (Button) findViewById(R.id.button_photo_main_shelve);
            mMainShelveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDmpButton.setEnabled(false);
                    mMainShelveButton.setEnabled(false);
                    mContinueButton.setEnabled(false);
                    CameraIntend.getPhoto(new CameraIntendResult() {
                        @Override
                        public void onComplete(File __file, boolean __canceled) {
                            if (__file != null) {
                                Performance.saveMainShelve_photo(__file);
                                mMainShelveButton.setEnabled(false);
                                numberOfButtons--;
                                needPhotoShelve = false;
                                checkFinish();
                            }
                        }
                    });
                }
            });

            mContinueButton = (Button) findViewById(R.id.button_photo_continue);
            mContinueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue ignores the count and hands control to Performance directly.
                    mDmpButton.setEnabled(false);
                    mMainShelveButton.setEnabled(false);
                    mContinueButton.setEnabled(false);
                    Performance.photosSaved();
                }
            });

            // Bundle.getBoolean returns false for a missing key, so an absent extra means that
            // photo is not needed.
            needPhotoDmp = getIntent().getExtras().getBoolean("DMP");
            needPhotoShelve = getIntent().getExtras().getBoolean("MAIN_SHELVE");

            updateData();
            createCustomActionBar(title);
        }
    }

    /**
     * The count restarts at zero on each call, so repeated calls from onResume and checkFinish
     * never count a photo twice.
     */
    private void updateData() {
        if (Performance.currentCategory != null) {
            numberOfButtons = 0;

            mDmpButton.setEnabled(needPhotoDmp);
            if (needPhotoDmp) {
                numberOfButtons++;
            }

            mMainShelveButton.setEnabled(needPhotoShelve);
            if (needPhotoShelve) {
                numberOfButtons++;
            }

            // INVISIBLE keeps the continue button's space in the layout, while photo buttons that
            // Performance does not require use GONE and free their space.
            if (Performance.showContinueForPhotoAct(needPhotoDmp, needPhotoShelve)) {
                mContinueButton.setEnabled(true);
                mContinueButton.setVisibility(View.VISIBLE);
            } else {
                mContinueButton.setVisibility(View.INVISIBLE);
            }

            // Visibility follows Performance's requirement and enabling follows the need flags, so
            // a required photo that is already taken stays visible but disabled.
            if (!Performance.photo_required_DMP()) {
                mDmpButton.setVisibility(View.GONE);
            }
            if (!Performance.photo_required_MAIN()) {
                mMainShelveButton.setVisibility(View.GONE);
            }
        }
    }

    private void checkFinish() {
        if (numberOfButtons == 0) {
            Performance.photosSaved();
        } else {
            updateData();
        }
    }

    /**
     * Replaces the standard action bar title with a custom view whose text may wrap to two lines,
     * which leaves room for long category names.
     */
    private void createCustomActionBar(String __title) {
        RelativeLayout relativeLayout = new RelativeLayout(this);

        AutoResizeTextView titleTextView = new AutoResizeTextView(this);
        titleTextView.setText(__title);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(20);
        titleTextView.setMaxLines(2);
        titleTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        titleLayoutParams.setMargins(5, 0, 0, 0);
        titleTextView.setLayoutParams(titleLayoutParams);
        relativeLayout.addView(titleTextView);

        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        // The built-in title is hidden so that it does not appear beside the custom view.
        actionBar.setDisplayShowTitleEnabled(false);

        if (actionBar != null) {
            actionBar.setCustomView(relativeLayout);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the activity while it is paused; onResume and onActivityResult register it
        // again.
        SharedFunctions.setActivity(null);
    }

    /**
     * Empty override, so pressing back does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }


    @Override
    protected void onResume() {
        super.onResume();
        SharedFunctions.setActivity(this);
        updateData();
    }

    /**
     * Android delivers onActivityResult before onResume, so the activity is registered before
     * CameraIntend handles the camera result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SharedFunctions.setActivity(this);
        CameraIntend.onActivityResult(requestCode, resultCode, data);
    }
}
