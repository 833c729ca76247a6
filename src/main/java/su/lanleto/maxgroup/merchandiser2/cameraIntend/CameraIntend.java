/*
 * Starts the device camera writing into a new temporary JPEG file and reports the outcome to a
 * CameraIntendResult callback. A single static instance carries the callback and file from
 * getPhoto until the host activity forwards its result to onActivityResult. When a photo is taken,
 * phone time settings, timezone, server time, a list of photo apps and the mock-location flag are
 * gathered and stored through MainBase. The file is then checked for existence and size before it
 * is handed over. On the error, cancel and result paths, the shared state is cleared before the
 * callback runs.
 */
package su.lanleto.maxgroup.merchandiser2.cameraIntend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;

import su.lanleto.maxgroup.merchandiser2.MerchApplication;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.base.MainBase;
import su.lanleto.maxgroup.merchandiser2.base.PhoneSettings;
import su.lanleto.maxgroup.merchandiser2.log.CustomLogException;
import su.lanleto.maxgroup.merchandiser2.log.LogLevel;
import su.lanleto.maxgroup.merchandiser2.log.MyPackageManager;

/**
 * Подключение камеры для съемки фото
 */
public class CameraIntend {

    /**
     * Shared pending request. clear() nulls it, so the next getPhoto creates a fresh instance.
     */
    private static CameraIntend cameraIntend;
    /**
     * Callback of the pending request, held until a result or error is reported.
     */
    private CameraIntendResult cameraIntendResult;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

    /**
     * Файл фото
     */
    private File photoFile;

    /**
     * Request code passed to startActivityForResult. Results carrying any other code are ignored
     * and leave the pending state intact.
     */
    static final int REQUEST_TAKE_PHOTO = 1;

    /**
     * Also drops the static reference, so the callback and file must be copied to locals before
     * this runs.
     */
    private void clear() {
        photoFile = null;
        cameraIntend = null;
        cameraIntendResult = null;
    }

    /**
     * Uses the activity obtained from SharedFunctions. That activity must be the one that later
     * forwards onActivityResult.
     */
    public static void getPhoto(CameraIntendResult __cameraIntendResult) {
        if (cameraIntend == null) {
            cameraIntend = new CameraIntend();
        }

        Activity activity = SharedFunctions.getActivity();
        cameraIntend.getPhotoPr(activity, __cameraIntendResult);
        
    }

    public static void getPhoto(Activity __activity, CameraIntendResult __cameraIntendResult) {
        if (cameraIntend == null) {
            cameraIntend = new CameraIntend();
        }

        cameraIntend.getPhotoPr(__activity, __cameraIntendResult);
    }

    /**
     * The host activity must call this from its own onActivityResult; it does nothing when no
     * request is pending.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (cameraIntend != null) {
            cameraIntend.onActivityResultPr(requestCode, resultCode, data);
        }
    }

    String mCurrentPhotoPath;

    /**
     * Returns null when the data directory is unavailable. createTempFile inserts a unique number
     * between the "JPEG_<yyyyMMdd_HHmmss>_" prefix and ".jpg", so two shots in the same second get
     * different names.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        File storageDir = SharedFunctions.getDataDir();
        File image = null;
        if (storageDir == null) {
            image = null;
        } else {
            Locale ruLocale = new Locale("ru", "RU");
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", ruLocale).format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";

            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

            // Save the file path
            mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        }
        return image;
    }

    /**
     * The callback is stored first so the error branches below can report through it.
     */
    private void getPhotoPr(Activity __activity, CameraIntendResult __cameraIntendResult) {
        cameraIntendResult = __cameraIntendResult;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(__activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {

                Toast.makeText(SharedFunctions.getContext(), ex.toString(), Toast.LENGTH_LONG).show();
                // Error occurred while creating the File
                CameraIntendResult tmpCameraIntendResult = cameraIntendResult;
                // The callback is copied first because clear() nulls the field it lives in.
                clear();
                tmpCameraIntendResult.onComplete(null, false);
                return;
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // With EXTRA_OUTPUT the camera writes the full image into this file, so the
                // returned Intent data is not read.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                __activity.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        } else {
            // No activity can handle image capture, so the request fails with isCanceled false.
            CameraIntendResult tmpCameraIntendResult = cameraIntendResult;
            clear();
            tmpCameraIntendResult.onComplete(null, false);
        }
    }

    private void onActivityResultPr(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                CameraIntendResult tmpCameraIntendResult = cameraIntendResult;
                // Kept before clear() because the file is still validated and returned below.
                File file = photoFile;
                file.canWrite();
                file.canWrite();
                clear();

                /* Добавляем в результаты - необходимые метаданные */

                try {
                    // getInstance is called only to initialise the singleton with the app context
                    // before its static getters are used.
                    PhoneSettings.getInstance(MerchApplication.getAppContext());
                    String globalAutoTimeZone = PhoneSettings.getGlobal_AUTO_TIME_ZONE_Check();
                    String globalAutoDateTime = PhoneSettings.getGlobal_AUTO_TIME_Check();
                    String timezone = TimeZone.getDefault().toString();
                    String datetime = DateTime.now().toString("yyyy-MM-dd HH:mm:ss");
                    String serv_datetime = SharedFunctions.getDateStrFromMS(SharedFunctions.getCurrentDateTimeFromPref(), "yyyy-MM-dd HH:mm:ss");
                    String photoApps = "";
                    MyPackageManager.getInstance(MerchApplication.getAppContext());
                    photoApps = MyPackageManager.getListOfPhotoFakeApps();
                    String mockLocation = PhoneSettings.getMoc_Location_Check();

                    // Empty values are replaced by "0" so every map entry has content.
                    if ((globalAutoDateTime.length() == 0) || (globalAutoDateTime == null)) {
                        globalAutoDateTime = "0";
                    }
                    if ((globalAutoTimeZone.length() == 0) || (globalAutoTimeZone == null)) {
                        globalAutoTimeZone = "0";
                    }
                    if ((timezone.length() == 0) || (timezone == null)) {
                        timezone = "0";
                    } else {
                        // TimeZone.toString() output can be long, so it is cut to 50 characters
                        // and trimmed.
                        if (timezone.length()>50) { timezone = timezone.substring(0,50).trim(); }
                    }
                    if ((datetime.length() == 0) || (datetime == null)) {
                        datetime = "0";
                    }
                    if ((serv_datetime.length() == 0) || (serv_datetime == null)) {
                        serv_datetime = "0";
                    }
                    if ((photoApps.length() == 0) || (photoApps == null)) {
                        photoApps = "0";
                    }

                    // Создаем коллекцию информации о настройках и времени
                    Map<String, String> mapInfo = new HashMap<String, String>();
                    mapInfo.put("DateTime_auto", globalAutoDateTime);
                    mapInfo.put("TimeZone_auto", globalAutoTimeZone);
                    mapInfo.put("phone_timezone", timezone);
                    mapInfo.put("phone_datetime", datetime);
                    mapInfo.put("serv_datetime", serv_datetime);
                    mapInfo.put("list_PhotoApps", photoApps);
                    mapInfo.put("mockLocation", mockLocation);

                    String strUserComment = "NOT DEFINED";
                    try {
                        // Produces "key--->value" pairs separated by "|". Their order follows
                        // HashMap iteration, not the order of the put calls.
                        Joiner.MapJoiner mapJoiner = Joiner.on("|").withKeyValueSeparator("--->");
                        strUserComment = mapJoiner.join(mapInfo);
                        byte[] inBuf = strUserComment.getBytes(Charsets.UTF_16);
                        strUserComment = new String(inBuf, Charsets.UTF_16);
                    } catch (Exception e) {
                    }

                    // Despite the names, strPhoneBrand holds MODEL / DEVICE, and strPhoneModel
                    // holds the kernel version, incremental build and SDK level.
                    String strPhoneBrand = Build.MODEL + " / " + Build.DEVICE;
                    String strPhoneModel = System.getProperty("os.version") + " / " + Build.VERSION.INCREMENTAL + " / " + android.os.Build.VERSION.SDK_INT;

                    // The mock-location flag is stored only when the metadata string was built;
                    // otherwise just "NOT DEFINED" is saved.
                    if (!strUserComment.equals("NOT DEFINED")) {
                        MainBase.setDVICE_INFO(strUserComment + " Model: " + strPhoneModel + " Brand: " + strPhoneBrand);
                        MainBase.setIsUsedMockLocation(mockLocation);
                    } else {
                        MainBase.setDVICE_INFO("NOT DEFINED");
                    }
                    CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Ошибка добавления метаданных к фото IOException -:(", LogLevel.BASE);
                } catch (NullPointerException e) {
                    CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Ошибка добавления метаданных к фото NullPointerException -:(", LogLevel.BASE);
                } catch (Exception e) {
                    CustomLogException.PrintToLog(MerchApplication.getAppContext(), "Ошибка добавления метаданных к фото Exception -:(", LogLevel.BASE);
                    e.printStackTrace();
                }
                // A missing file becomes null. Below API 23 a file under 41000 bytes is also
                // dropped: a 30000-byte photo is rejected on SDK 22 but kept on SDK 23.
                if (file != null) {
                    if (!file.exists()) {
                        file = null;
                    } else {
                        long photo_length = file.length();
                        if (Build.VERSION.SDK_INT < 23 && photo_length < 41000) {
                            file = null;
                        }
                    }
                }
                // Even after RESULT_OK the callback may receive null with isCanceled false if the
                // file check failed.
                tmpCameraIntendResult.onComplete(file, false);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                CameraIntendResult tmpCameraIntendResult = cameraIntendResult;
                clear();
                tmpCameraIntendResult.onComplete(null, true);
            } else {
                // Any other result code counts as a failure rather than a cancel.
                CameraIntendResult tmpCameraIntendResult = cameraIntendResult;
                clear();
                tmpCameraIntendResult.onComplete(null, false);
            }
        }
    }
}
