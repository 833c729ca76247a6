/*
 * Runs whole visits through the app's real activities under Robolectric, driving them only through
 * dialogs, list rows and buttons, then checks the database rows and the records the test server
 * received. The helpers ask, press, enter, choose, tap and button each wait for the next dialog or
 * screen and act on it. photo acts as the camera app by writing a JPEG to the requested file and
 * returning RESULT_OK, and locate feeds GPS fixes. device() runs before each test and registers a
 * camera activity and a media-scanner provider, refuses mock locations and sets automatic time.
 * answered lets ask tell a new dialog from the one just handled.
 */
package su.lanleto.maxgroup.merchandiser2.performance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import su.lanleto.maxgroup.merchandiser2.AppTestBase;
import su.lanleto.maxgroup.merchandiser2.R;
import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.activities.SinglePhotoActivity.SinglePhotoActivity;
import su.lanleto.maxgroup.merchandiser2.activities.customList.CustomListActivity;
import su.lanleto.maxgroup.merchandiser2.activities.photos.PhotosActivity;
import su.lanleto.maxgroup.merchandiser2.activities.route.RouteActivity;
import su.lanleto.maxgroup.merchandiser2.activities.selectAct.SelectAct;
import su.lanleto.maxgroup.merchandiser2.activities.simplelist.SimpleListActivity;
import su.lanleto.maxgroup.merchandiser2.activities.task.TaskActivity;
import su.lanleto.maxgroup.merchandiser2.activities.zbar.ScannerActivity;
import su.lanleto.maxgroup.merchandiser2.base.DatabaseHelper;
import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.base.tables.PhotoForServer;
import su.lanleto.maxgroup.merchandiser2.base.tables.Visit;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A visit performed as a merchandiser does it, from a tap on the route after a full update to the
 * reports on the stand-in server; the phone's camera, GPS and barcode scanner are simulated.
 */
public class PerformVisitTest extends AppTestBase {

    /**
     * The dialog last returned by ask; a dialog only counts as the next one if it differs from
     * this one, so each step must handle its dialog before asking for another.
     */
    private AlertDialog answered;

    @Before
    public void device() {
        Context app = RuntimeEnvironment.getApplication();
        // Registers an activity for ACTION_IMAGE_CAPTURE so the app finds a camera to start; photo
        // then answers that intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // the platform hands a file:// photo target (target SDK < 30) to the media scanner
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // as on a phone, no app may mock locations
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MOCK_LOCATION,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // a phone's clock settings, which the app adds to each photo's device report
        Settings.Global.putString(app.getContentResolver(), Settings.Global.AUTO_TIME, "1");
        Settings.Global.putString(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, "1");
    }

    @Test
    public void visitIsPerformedStoredAndSent() throws Exception {
        // The server keeps start records across tests, so the count taken before this visit is the
        // index of this visit's own record below.
        int starts = server.received("route/start").size();
        // The activity that fullUpdate returns is left with back, which leads to SelectAct and its
        // route button.
        fullUpdate().onBackPressed();
        next(SelectAct.class).findViewById(R.id.button_route).performClick();
        // Rows are found by their text; "(101)" picks outlet 101.
        tap(list(next(RouteActivity.class), R.id.route_listView), "(101)");
        press("Начать визит в тт , Супермаркеты, Москва, ул. Тверская, 12 ?", BUTTON_POSITIVE);
        press("Сделайте фото вывески", BUTTON_POSITIVE);
        photo();
        // 1 km, then 156 m from the outlet: the nearest fix is taken, and it is near enough
        locate(55.7737, 37.6055, 55.7661, 37.6055);
        choose("Проекты", "Молочная полка");
        Map<String, Object> start = server.received("route/start").get(starts);
        // reason is null because the nearest fix was close enough to need no reason, unlike the
        // far start in the next test, where reason is 2.
        assertEquals("101 55.7661,37.6055 null", at(start, "fields.outlet_id") + " " + at(start, "fields.gps") + " " + at(start, "fields.reason"));

        // tasks are viewed first
        tap(list(next(SimpleListActivity.class), R.id.simpleList_listView), "Выкладка");
        // The second child of the task's image layout is opened in the photo viewer, which must
        // show a drawable.
        ViewGroup images = (ViewGroup) next(TaskActivity.class).findViewById(R.id.linearLayoutOfFirstScroolView);
        assertEquals(2, images.getChildCount());
        images.getChildAt(1).performClick();
        SinglePhotoActivity photoOfTask = next(SinglePhotoActivity.class);
        assertTrue(((ImageView) photoOfTask.findViewById(R.id.iv_imageView)).getDrawable() != null);
        photoOfTask.onBackPressed();
        // Each press moves on from one viewed task; after the second press the list screen
        // returns, and 201 and 202 both end up in the task rows.
        next(TaskActivity.class).findViewById(R.id.next_button_view_of_task).performClick();
        next(TaskActivity.class).findViewById(R.id.next_button_view_of_task).performClick();
        tap(list(next(SimpleListActivity.class), R.id.simpleList_listView), "Комментарии");
        next(TaskActivity.class).findViewById(R.id.next_button_view_of_task).performClick();
        // Continue leaves the viewing list for the category choice below.
        next(SimpleListActivity.class).findViewById(R.id.button_continue).performClick();

        // category "Молоко": counts by tap, by the filter's other category and by a scanned barcode
        choose("Категории", "Молоко");
        CustomListActivity skus = next(CustomListActivity.class);
        tap(list(skus, R.id.customList_listView), "Молоко 2,5%");
        // This count and the next one are stored as 12.0 on SKU 401 and 5.0 on SKU 402.
        enter("Сколько продукции (Молоко 2,5% 1 л)?", "12");
        tap(list(skus, R.id.customList_listView), "Молоко 3,2%");
        enter("Сколько продукции (Молоко 3,2% 1 л)?", "5");
        // The filter screen switches the list to another category, so a Кефир SKU is reached
        // without leaving "Молоко".
        shadowOf(skus).clickMenuItem(R.id.action_filter);
        tap(list(next(CustomListActivity.class), R.id.customList_listView), "Категория");
        choose("Выберите Категория:", "Кефир");
        next(CustomListActivity.class).findViewById(R.id.button_continue).performClick();
        skus = next(CustomListActivity.class);
        // A header row "SKU кол-во", then the single Кефир SKU with no count shown yet.
        assertEquals("SKU кол-во |Кефир 1% 0,5 л  |", rows(list(skus, R.id.customList_listView)));
        skus.findViewById(R.id.button_scanner).performClick();
        View camera = ((ViewGroup) next(ScannerActivity.class).findViewById(android.R.id.content)).getChildAt(0);
        // The EAN-13 code is passed to the scanner view as a scan result; the app then asks
        // whether to pick the matching SKU.
        assertTrue(((ZBarScannerView) camera).deliverScan("4607001234586", BarcodeFormat.EAN13));
        next(CustomListActivity.class);
        press("Результат сканирования: Кефир 1% 0,5 л. Выбрать?", BUTTON_POSITIVE);
        // A count of 0 still counts as filled: SKU 403 is stored with number 0.0 and OOSfilled
        // true.
        enter("Сколько продукции (Кефир 1% 0,5 л)?", "0");
        next(CustomListActivity.class).findViewById(R.id.button_continue).performClick();
        // This main-shelf photo of "Молоко" is stored as type 1 for category 21.
        next(PhotosActivity.class).findViewById(R.id.button_photo_main_shelve).performClick();
        photo();
        // out of stock: one SKU by a reason, the other by its required indicator
        button(list(next(CustomListActivity.class), R.id.customList_listView), "Молоко 3,2%");
        press("Действительно, на остатках нет SKU: Молоко 3,2% 1 л?", BUTTON_POSITIVE);
        choose("Выберите причину", "Нет на складе");
        next(CustomListActivity.class).findViewById(R.id.button_continue).performClick();
        tap(list(next(CustomListActivity.class), R.id.customList_listView), "Молоко 2,5%");
        CustomListActivity indicators = next(CustomListActivity.class);
        // Continue stays hidden until the required price indicator is filled.
        assertEquals(View.GONE, indicators.findViewById(R.id.button_continue).getVisibility());
        // "89.90" is kept as the text entered and appears as 89.90 in the OOS rows.
        enter("Цена (0...1000):", "89.90");
        assertEquals(View.VISIBLE, indicators.findViewById(R.id.button_continue).getVisibility());
        indicators.findViewById(R.id.button_continue).performClick();
        next(CustomListActivity.class).findViewById(R.id.button_continue).performClick();
        next(PhotosActivity.class).findViewById(R.id.button_photo_dmp).performClick();
        photo();

        // the next category: its SKU is counted already; all its indicators filled end the SKU
        press("Заполнение категории \"Молоко\" завершено. Переходим к следующей категории", BUTTON_POSITIVE);
        // choose returns how many items the dialog offered; only Кефир is left to choose.
        assertEquals(1, choose("Категории", "Кефир"));
        next(PhotosActivity.class).findViewById(R.id.button_photo_main_shelve).performClick();
        photo();
        next(CustomListActivity.class).findViewById(R.id.button_continue).performClick();
        tap(list(next(CustomListActivity.class), R.id.customList_listView), "Кефир 1%");
        indicators = next(CustomListActivity.class);
        enter("Цена (0...1000):", "55");
        tap(list(indicators, R.id.customList_listView), "Акционный ценник");
        // ask("") accepts any new dialog; setting the first radio button of the view's second
        // child is stored as "Да" for indicator 702.
        AlertDialog onOff = ask("");
        ((RadioButton) ((ViewGroup) ((ViewGroup) shadowOf(onOff).getView()).getChildAt(1)).getChildAt(0)).setChecked(true);
        onOff.getButton(BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's handler before the next row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tap(list(indicators, R.id.customList_listView), "Место на полке");
        choose("", "Середина");
        next(CustomListActivity.class).findViewById(R.id.button_continue).performClick();
        next(PhotosActivity.class).findViewById(R.id.button_photo_dmp).performClick();
        photo();

        // tasks performed: one with its required photo, one with its indicator; the comment cancelled
        tap(list(next(SimpleListActivity.class), R.id.simpleList_listView), "Выкладка");
        next(TaskActivity.class).findViewById(R.id.next_button_view_of_task).performClick();
        // Task 201 needs a photo; it is stored as type 4 with task_id 201 and sent to the server
        // as type 3.
        press("Для этой задачи необходимо сделать фото", BUTTON_POSITIVE);
        photo();
        press("Сделать ещё фотографию?", BUTTON_NEGATIVE);
        next(TaskActivity.class).findViewById(R.id.next_button_view_of_task).performClick();
        indicators = next(CustomListActivity.class);
        // The value 6 becomes indicator 801 of task 202.
        enter("Количество фейсингов (1...50):", "6");
        indicators.findViewById(R.id.button_continue).performClick();
        tap(list(next(SimpleListActivity.class), R.id.simpleList_listView), "Комментарии");
        // Cancelling the comment stores status 6 with reason 4, while the report sent gives status
        // 0 with reason 4.
        next(TaskActivity.class).findViewById(R.id.cancel_button_view_of_task).performClick();
        choose("Выберите причину", "Отказ управляющего");
        next(SimpleListActivity.class).findViewById(R.id.button_continue).performClick();

        // the second project: no SKUs, one task with an enum indicator
        press("Все действия по проекту закончены. Перейти к следующему?", BUTTON_POSITIVE);
        // The project chooser now offers a single item.
        assertEquals(1, choose("Проекты", "Соки: промо"));
        tap(list(next(SimpleListActivity.class), R.id.simpleList_listView), "Промо");
        next(TaskActivity.class).findViewById(R.id.next_button_view_of_task).performClick();
        next(SimpleListActivity.class).findViewById(R.id.button_continue).performClick();
        tap(list(next(SimpleListActivity.class), R.id.simpleList_listView), "Промо");
        next(TaskActivity.class).findViewById(R.id.next_button_view_of_task).performClick();
        next(CustomListActivity.class);
        // The enum indicator opens a list dialog straight away; "Полная" is stored for indicator
        // 811 of task 211.
        choose("", "Полная");
        next(SimpleListActivity.class).findViewById(R.id.button_continue).performClick();
        press("Все действия по визиту закончены. Необходимо закрыть визит.", BUTTON_POSITIVE);
        // The single close fix becomes both the visit's locationCloseSTR and the close record's
        // gps_end.
        locate(55.7648, 37.6056);
        // The upload question is left open so the stored visit can be checked before anything is
        // sent; answered keeps it for the click further on.
        ask("Передать сейчас данные на сервер?");

        DatabaseHelper db = HelperFactory.getHelper();
        // This visit is the first complete, unsent visit, and the list is empty once the upload at
        // the end has run.
        Visit visit = Visit.getCompleteAndNotSendVisits().get(0);
        assertEquals("101 101 " + at(start, "id") + " 55.7648,37.6056", visit.outlet_id + " " + visit.status + " " + visit.visit_id_from_server + " " + visit.locationCloseSTR);
        // Fields read project_id:status:res_skip:matrix_id; project 11 used matrix 31, and project
        // 12 had none (-1).
        assertEquals("11:2:2:31 12:2:0:-1", table(db.getReportDAO().queryForAll(), "project_id", "status", "res_skip", "matrix_id"));
        assertEquals("401:12.0:true:-1 402:5.0:true:5 403:0.0:true:-1", table(db.getSKUDataDAO().queryForAll(), "Id", "number", "OOSfilled", "reason_id"));
        // Fields read sku:indicator:value:reason; SKU 402 carries reason 5 and no value, and the
        // other rows carry the values entered.
        assertEquals("401:701:89.90:-1 402:701:null:5 403:701:55:-1 403:702:Да:-1 403:703:Середина:-1",
                table(db.getOOSDataDAO().queryForAll(), "sku_id", "indicator_id", "value", "reason_id"));
        assertEquals("201:5:-1 202:5:-1 211:5:-1", table(db.getTaskDataDAO().queryForAll(), "Id", "status", "reason_id"));
        assertEquals("601:6:4", table(db.getCommentDataDAO().queryForAll(), "Id", "status", "reason_id"));
        assertEquals("202:801:6 211:811:Полная", table(db.getTaskIndicatorDataDAO().queryForAll(), "task_id", "indicator_id", "value"));
        List<PhotoForServer> photos = db.getPhotoForServerDAO().queryForAll();
        // The type 100 row is the sign photo taken before the start; types 1 and 2 are the
        // main-shelf and DMP photos of categories 21 and 22, and type 4 is task 201's photo.
        assertEquals("100:1:-1:-1 1:1:-1:21 1:1:-1:22 2:1:-1:21 2:1:-1:22 4:1:201:-1", table(photos, "type", "status", "task_id", "category_id"));
        for (PhotoForServer photo : photos) {
            // Each stored path must point at a non-empty file, the JPEG that photo wrote.
            assertTrue(new File(photo.pathToFile).length() > 0);
        }

        // Agreeing to the upload sends the close, the reports and the photos, then returns to
        // SelectAct.
        answered.getButton(BUTTON_POSITIVE).performClick();
        next(SelectAct.class);
        Map<String, Object> close = last("route/close");
        assertEquals(at(start, "id") + " 55.7648,37.6056 0", at(close, "fields.visit_id") + " " + at(close, "fields.gps_end") + " " + at(close, "fields.mockLocation"));
        List<Map<String, Object>> reports = server.received("route/report");
        // The last two reports received are taken as this visit's two projects, "Молочная полка"
        // first.
        Map<String, Object> milk = reports.get(reports.size() - 2);
        Map<String, Object> juice = reports.get(reports.size() - 1);
        String[] sentMilk = {"filled_sku", "products_count", "productcounts.0.count", "productcounts.1.count",
                "productcounts.2.count", "values_count", "values.0.reason", "task_count", "tasks.1.status",
                "tasks.1.values.0.value", "comments.0.comment_id", "comments.0.status", "comments.0.reason"};
        String values = "";
        for (String key : sentMilk) {
            values += at(milk, "fields." + key) + " ";
        }
        // In sentMilk order: 1 filled SKU, 3 counts (12, 5, 0), 5 indicator values with the first
        // carrying reason 5, and 2 tasks with the second sent as status 2 and value 6. Comment 601
        // is sent as status 0 with reason 4, while the database holds 5 and 6 for those statuses.
        assertEquals("1 3 12 5 0 5 5 2 2 6 601 0 4 ", values);
        assertEquals("211 Полная", at(juice, "fields.tasks.0.task_id") + " " + at(juice, "fields.tasks.0.values.0.value"));
        List<String> sent = new ArrayList<String>();
        for (Map<String, Object> photo : server.received("route/photo")) {
            // Photo records from earlier tests' visits share the server, so only those with this
            // visit's id are kept.
            if (!at(photo, "visit").equals(at(start, "id"))) {
                continue;
            }
            assertTrue(server.photoFile(photo).length() > 0);
            sent.add(at(photo, "fields.type") + ":" + at(photo, "fields.step") + ":" + at(photo, "fields.category_id") + ":" + at(photo, "fields.task_id"));
        }
        // Sorting makes the comparison independent of the order of upload.
        Collections.sort(sent);
        // Sent types differ from the stored ones: stored type 100 goes as 0 and stored type 4 as
        // 3, and step is set only on the shelf photos (1 for main shelf, 2 for DMP).
        assertEquals("[0:null:null:null, 1:1:21:null, 1:1:22:null, 2:2:21:null, 2:2:22:null, 3:null:null:201]", sent.toString());
        assertEquals(0, Visit.getCompleteAndNotSendVisits().size());
    }

    @Test
    public void farFromTheOutletTheVisitStartsOnlyWithAReason() throws Exception {
        int starts = server.received("route/start").size();
        fullUpdate().onBackPressed();
        next(SelectAct.class).findViewById(R.id.button_route).performClick();
        tap(list(next(RouteActivity.class), R.id.route_listView), "(102)");
        press("Начать визит в тт", BUTTON_POSITIVE);
        // Outlet 102 is not next in the route's order, so an out-of-order warning comes first.
        press("Точка выбрана не по порядку. Продолжить?", BUTTON_POSITIVE);
        press("Сделайте фото вывески", BUTTON_POSITIVE);
        photo();
        // no fix at all, then one 300 m away
        locate();
        // locate() with no fixes gives no location, which brings this dialog; confirming it lets
        // the next locate try again.
        press("Ваша текущая координата не определена!", BUTTON_POSITIVE);
        locate(55.7524, 37.5914);
        AlertDialog far = ask("Вы находитесь на расстоянии ");
        // A fix about 300 m away shows the distance; the pattern accepts 300.0 to 309.9 with
        // either decimal separator.
        assertTrue(shadowOf(far).getMessage().toString().matches("Вы находитесь на расстоянии 30\\d[.,]\\d \\(метров\\)\\. "));
        // No start record has been sent while the distance question is open.
        assertEquals(starts, server.received("route/start").size());
        // Refusing to go on at that distance asks for a reason instead, and the chosen reason is
        // sent as 2.
        far.getButton(BUTTON_NEGATIVE).performClick();
        choose("Выберите причину", "Точка сменила адрес");
        ask("Проекты");
        Map<String, Object> start = last("route/start");
        assertEquals("102 55.7524,37.5914 2", at(start, "fields.outlet_id") + " " + at(start, "fields.gps") + " " + at(start, "fields.reason"));
        // The sign photo is stored only once, despite the retried location.
        assertEquals(1, HelperFactory.getHelper().getPhotoForServerDAO().queryForEq("type", 100).size());
    }

    @Test
    public void mockLocationTurnedOffInTheSettingsResumesTheGpsCheck() throws Exception {
        Performance performance = Performance.getInstance();
        // Performance.getInstance gives the same non-null object on each call.
        assertTrue(performance != null && performance == Performance.getInstance());
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        fullUpdate().onBackPressed();
        next(SelectAct.class).findViewById(R.id.button_route).performClick();
        tap(list(next(RouteActivity.class), R.id.route_listView), "(101)");
        press("Начать визит в тт", BUTTON_POSITIVE);
        press("Сделайте фото вывески", BUTTON_POSITIVE);
        // a mock-location app is allowed on this phone
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        photo();
        press("НЕОБХОДИМО отключить опцию \"Mock Location\"", BUTTON_POSITIVE);
        // The warning's button opens the developer settings.
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // the user turns it off in the developer settings: the check goes on by itself
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        locate(55.7661, 37.6055);
        ask("Проекты");
    }

    @Test
    public void backOnAPhotoWithNoReturnScreenKeepsIt() throws Exception {
        // logIn alone, without a full update, is enough to open the photo viewer.
        logIn();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "task.jpg");
        jpeg(file);
        // With no return screen given, neither back press below may start an activity.
        SinglePhotoActivity.showPhoto(file.getPath(), null);
        SinglePhotoActivity photo = next(SinglePhotoActivity.class);
        assertTrue(((ImageView) photo.findViewById(R.id.iv_imageView)).getDrawable() != null);
        photo.onBackPressed();
        photo.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static Map<String, Object> last(String page) throws Exception {
        // Records are kept in order of arrival, so the last one belongs to the latest call.
        List<Map<String, Object>> records = server.received(page);
        return records.get(records.size() - 1);
    }

    /** The next dialog shown, whose message or title holds the text. */
    private AlertDialog ask(String text) throws Exception {
        // Polls until a showing dialog appears that is not the one handled before; message and
        // title are joined for the text check.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d != answered && d.isShowing();
            }
        });
        answered = ShadowAlertDialog.getLatestAlertDialog();
        String shown = shadowOf(answered).getMessage() + " " + shadowOf(answered).getTitle();
        assertTrue(shown, shown.contains(text));
        return answered;
    }

    private void press(String text, int button) throws Exception {
        ask(text).getButton(button).performClick();
        // Idling lets the click's handler finish before the next step looks for a dialog or
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the value into the next dialog's field and saves it. */
    private void enter(String text, String value) throws Exception {
        AlertDialog d = ask(text);
        ((EditText) shadowOf(d).getView()).setText(value);
        d.getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the item in the next list dialog; gives how many items it offered. */
    private int choose(String title, String item) throws Exception {
        AlertDialog d = ask(title);
        ListView items = d.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (String.valueOf(items.getAdapter().getItem(i)).contains(item)) {
                shadowOf(d).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                // The count is read after the click so callers can check how many items were
                // offered.
                return items.getAdapter().getCount();
            }
        }
        throw new AssertionError("no " + item + " in " + title);
    }

    private static ListView list(Activity screen, int id) {
        return (ListView) screen.findViewById(id);
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        String all = "";
        // A depth-first walk adds each TextView's text with a trailing space; other leaf views add
        // nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all += texts(((ViewGroup) view).getChildAt(i));
        }
        return all;
    }

    private static String rows(ListView list) {
        String all = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built anew by the adapter, so its text reflects the data and not
            // what is on screen.
            all += texts(list.getAdapter().getView(i, null, list)) + "|";
        }
        return all;
    }

    /** The position of the list's row showing the text. */
    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    private static void tap(ListView list, String text) {
        int position = position(list, text);
        // A null view is passed, so the item click listeners can rely only on the position and id,
        // both set to the row's position.
        list.performItemClick(null, position, position);
    }

    /** Presses the button in the list's row. */
    private static void button(ListView list, String text) {
        // Finds the row by its text and clicks the button inside a new view of that row.
        list.getAdapter().getView(position(list, text), null, list).findViewById(R.id.row_button_custom_list_id).performClick();
    }

    /** The camera app writes the photo to the file the app asked for. */
    private static void photo() throws Exception {
        final Intent[] asked = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the started activities until the app has asked for the camera.
                asked[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return asked[0] != null;
            }
        });
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked[0].getAction());
        Uri output = asked[0].getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The JPEG is written to the path of the EXTRA_OUTPUT Uri.
        jpeg(new File(output.getPath()));
        // The result goes to the activity that SharedFunctions.getActivity returns, with no data,
        // as a camera that writes to EXTRA_OUTPUT does.
        shadowOf(SharedFunctions.getActivity()).receiveResult(asked[0], Activity.RESULT_OK, null);
    }

    private static void jpeg(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // An 80×60 bitmap compressed at quality 90 gives a small non-empty JPEG.
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** The rows' fields as "a:b" per row, sorted. */
    private static String table(List<?> rows, String... fields) throws Exception {
        List<String> out = new ArrayList<String>();
        for (Object row : rows) {
            String line = "";
            for (String name : fields) {
                // getField finds public fields only, so each name listed must be a public field of
                // the row's class.
                Field field = row.getClass().getField(name);
                line += (line.isEmpty() ? "" : ":") + field.get(row);
            }
            out.add(line);
        }
        // Sorting makes the result independent of database row order; lines are then joined with
        // single spaces.
        Collections.sort(out);
        String all = "";
        for (String line : out) {
            all += (all.isEmpty() ? "" : " ") + line;
        }
        return all;
    }

    /** A value in a received record by its path, e.g. "fields.tasks.0.status". */
    private static String at(Object node, String path) {
        for (String key : path.split("\\.")) {
            // Numeric keys index into lists and other keys into maps; for example,
            // "fields.tasks.0.status" reads map fields, map tasks, list item 0, then map status. A
            // missing key gives null, which passes through the remaining keys and is returned as
            // "null".
            node = node instanceof List ? ((List<?>) node).get(Integer.parseInt(key)) : node == null ? null : ((Map<?, ?>) node).get(key);
        }
        return String.valueOf(node);
    }

    /** The media store's scan_file call, answering the scanned file's own Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Answers the scan with the scanned path's own file Uri under EXTRA_STREAM, arg being
            // that path.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The scan needs only call, so the remaining provider methods return null or 0.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
