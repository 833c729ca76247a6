/*
 * Uploads finished visits to the server as a chain of asynchronous callbacks, with all progress
 * held in static fields. For each visit the server visit is opened if start_visit_date is not
 * negative, then closed if close_visit_date is not negative. Then each complete, unsent report is
 * sent, followed one at a time by its photos and the visit-level photos. A run starts from
 * sendReportsToServer for one visit, or from showListOfNotSendingVisits, where the user can tap
 * one visit or send them all. When a single visit or the whole queue is done, or the user gives
 * up, goOutFromSendingReports resets the state and opens SelectAct.
 */
package su.lanleto.maxgroup.merchandiser2.performance;

import android.app.Activity;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.activities.customList.CustomList;
import su.lanleto.maxgroup.merchandiser2.activities.customList.ObjectOfCustomList;
import su.lanleto.maxgroup.merchandiser2.activities.customList.ResultOfCustomList;
import su.lanleto.maxgroup.merchandiser2.activities.selectAct.SelectAct;
import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.base.tables.PhotoForServer;
import su.lanleto.maxgroup.merchandiser2.base.tables.Report;
import su.lanleto.maxgroup.merchandiser2.base.tables.Visit;
import su.lanleto.maxgroup.merchandiser2.log.Log;
import su.lanleto.maxgroup.merchandiser2.message.Message;
import su.lanleto.maxgroup.merchandiser2.message.MessageResponse;
import su.lanleto.maxgroup.merchandiser2.serverapi.ServerApi;

public class SendingReports {
    /**
     * Set by itemSelected and sendReportsToServer so that a second run is refused while one is
     * active; cleared when a visit finishes, on a failed sign-in, on leaving, or when the app is
     * not active during a report send.
     */
    private static boolean sending = false;
    /**
     * Counts photos skipped after their retries ran out; it is reported to the user once the
     * visit's reports are done, and reset at the start and end of each visit.
     */
    private static int failedUploadedPhotos = 0;
    private static int successUploadedPhotos = 0;

    private static Visit currentVisit;
    /**
     * Null means the list must be loaded again for currentVisit; its head is the report being
     * worked on, and finished reports are removed from it.
     */
    private static List<Report> reportsForSend;
    /**
     * Pending photos for sendingReport: those of the report itself plus those of the visit with
     * report id -1.
     */
    private static List<PhotoForServer> photosToSend;
    /**
     * Compared by reference with the head of reportsForSend, so the photo list is rebuilt only
     * when a new report reaches the head.
     */
    private static Report sendingReport;
    /**
     * Number of failed tries of the photo at the head of photosToSend; reset after a success or a
     * skip.
     */
    private static  int attemptIndex = 0;
    /**
     * Queue for "send all"; a non-null value means batch mode, and null means a single visit or
     * one tapped in the list.
     */
    private static List<Visit> visitsForSending;
    /**
     * True only for runs started by sendReportsToServer; after such a visit the flow leaves
     * instead of showing the list again.
     */
    private static boolean sendOnlyOneVisit;
    /**
     * Together with countOfSentVisits, this feeds the progress toast in batch mode.
     */
    private static int commonCountOfVisits;
    private static int countOfSentVisits;





    /**
     * Returns true if the list was shown and false if there are no unsent visits; callers then
     * leave to SelectAct.
     */
    public static boolean showListOfNotSendingVisits(){
        sendOnlyOneVisit = false;
        boolean result = false;
        final List<Visit> visits = Visit.getCompleteAndNotSendVisits();
        if(visits.size() != 0){
            String [] columnNames = new String[]{"Торговая точка"};
            CustomList.show(Arrays.asList(columnNames), SharedFunctions.getContext().getClass(), CustomList.MASK_SECOND_COLUMN_IS_TEXT_VIEW | CustomList.MASK_SHOW_BUTTON_CONTINUE, "Неотправленные данные","Отправить все отчеты", visits, null, new ResultOfCustomList() {
                @Override
                public boolean itemSelected(ObjectOfCustomList __item) {
                    // Taps are ignored while a run is active; returning true tells the list the
                    // tap was handled.
                    if((__item != null) && (sending == false)){
                        Visit _visit = (Visit)__item;
                        Log.v("LOG_TASK","send visit from list visit_id"+String.valueOf(_visit.Id));
                        sending = true;
                        // With no queue, once this visit finishes
                        // goOutFromSendingReportsIfListEmpty shows the list again.
                        visitsForSending = null;
                        selectedVisit(_visit);
                        CustomList.clear();
                        return  true;
                    }else {
                        return false;
                    }
                }
                @Override
                public boolean buttonOnItemPress(ObjectOfCustomList __item) {
                    return  false;
                }
                @Override
                public boolean buttonContinuePress() {
                    // The captured list becomes the queue and is consumed by remove(0); for 3
                    // visits, commonCountOfVisits is 3 and the first finished visit shows
                    // "Передано 1 отчетов из 3".
                    visitsForSending = visits;
                    commonCountOfVisits = visitsForSending.size();
                    countOfSentVisits = 0;

                    SendNextVisit();

                    CustomList.clear();
                    return false;
                }
                @Override
                public boolean buttonBackPress() {
                    return false;
                }
            });
            result = true;
        }

        return  result;
    }

    private static  void SendNextVisit(){
        // An empty queue is set to null before leaving, because goOutFromSendingReports calls back
        // here while the queue is non-null; without this, the two methods would call each other
        // endlessly.
        if((visitsForSending == null) || (visitsForSending.size() == 0)){
            visitsForSending = null;
            goOutFromSendingReports();
            return;
        }
        // Taking the head off the queue makes each visit in it handled once, in list order.
        Visit _visit = visitsForSending.remove(0);
        selectedVisit(_visit );
    }



    /**
     * Ignored while a run is active; sendOnlyOneVisit makes the flow return to SelectAct after
     * this one visit.
     */
    public static void sendReportsToServer(Visit __currentVisit){
        if(sending == false){
            Log.v("LOG_TASK","send visit  visit_id"+String.valueOf(__currentVisit.Id));
            sending = true;
            sendOnlyOneVisit = true;
            selectedVisit(__currentVisit);
        }
    }

    /**
     * Clearing reportsForSend makes sendNextReportOrPhoto load the reports of the new visit
     * instead of the previous one; this method neither checks nor sets sending.
     */
    public static void selectedVisit(Visit __currentVisit){

            currentVisit = __currentVisit;
            reportsForSend = null;
            openVisitIfNeed();

    }



    private static void openVisitIfNeed(){
        // A non-negative start date means the visit has not been opened on the server yet; it is
        // set to -1 after success, so a retry or a later run skips this step.
        if (currentVisit.start_visit_date >= 0) {
            ServerApi.startVisit(currentVisit.start_visit_date, currentVisit.outlet_id, currentVisit.locationSTR, currentVisit.photo_reason_id, new ServerApi.API_complete_object() {
                @Override
                public void complete(Boolean __success, String __message, boolean __authFailed, Object __object) {
                    if (__authFailed == false) {
                        if (__success) {
                            // The server's visit id comes back as a Long in __object and is saved
                            // on the local visit.
                            Long visit_id_fromServer = (Long)__object;
                            currentVisit.visit_id_from_server = visit_id_fromServer;
                            currentVisit.start_visit_date = -1;
                            currentVisit.send_error_id = Visit.SEND_ERROR_NONE;
                            currentVisit.updateVisit();
                            closeVisitIfNeed();
                        } else {
                            // The error flag is saved before the user is asked; "yes" repeats the
                            // open request, and "no" abandons this visit.
                            currentVisit.send_error_id = Visit.SEND_ERROR_COMMON;
                            currentVisit.updateVisit();
                            String message = "";
                            if ((__message != null) && (__message.length() > 0)) {
                                message = __message + ". ";
                            }

                            message = message + "Не удалось открыть онлайн визит. Попробовать еще раз?";
                            Message.showYesAndNo(message, new MessageResponse() {
                                @Override
                                public void buttonPress(String __EditText) {
                                    openVisitIfNeed();
                                }
                            }, new MessageResponse() {
                                @Override
                                public void buttonPress(String __EditText) {
                                    // In batch mode this moves on to the next queued visit;
                                    // otherwise it resets the state and opens SelectAct.
                                    goOutFromSendingReports();
                                }
                            });
                        }


                    } else {
                        // The run stops for a new sign-in; a later send starts again.
                        sending = false;
                    }

                }
            });
        }else {
            closeVisitIfNeed();
        }

    }

    private static void closeVisitIfNeed(){
        // Same pattern as the open step: a non-negative close date means the close is still
        // pending, and success sets it to -1.
        if (currentVisit.close_visit_date >= 0) {
            ServerApi.closeVisit(currentVisit, currentVisit.locationCloseSTR, new ServerApi.API_complete() {
                @Override
                public void complete(Boolean __success, String __message, boolean __authFailed) {
                    if(__authFailed == false){
                        if (__success) {
                            currentVisit.close_visit_date = -1;
                            currentVisit.send_error_id = Visit.SEND_ERROR_NONE;
                            currentVisit.updateVisit();
                            startUploadReportAndPhoto();
                        } else {
                            currentVisit.send_error_id = Visit.SEND_ERROR_COMMON;
                            currentVisit.updateVisit();

                            String message = "";
                            if ((__message != null) && (__message.length() > 0)) {
                                message = __message + ". ";
                            }

                            message = message + "Не удалось закрыть онлайн визит. Попробовать еще раз?";
                            Message.showYesAndNo(message, new MessageResponse() {
                                @Override
                                public void buttonPress(String __EditText) {
                                    closeVisitIfNeed();
                                }
                            }, new MessageResponse() {
                                @Override
                                public void buttonPress(String __EditText) {
                                    goOutFromSendingReports();
                                }
                            });
                        }
                    } else {
                        // On a failed sign-in the chain simply stops; currentVisit and the lists
                        // stay as they are until the next run resets them.
                        sending = false;
                    }
                }
            });
        } else {
            startUploadReportAndPhoto();
        }
    }

    /**
     * Counters are per visit, so they are reset before the first report of each visit.
     */
    private static void startUploadReportAndPhoto(){
        failedUploadedPhotos = 0;
        successUploadedPhotos = 0;
        attemptIndex = 0;
        sendNextReportOrPhoto();

    }

    /**
     * Runs once all reports of currentVisit are sent; the visit is handed to removeUserData before
     * its state is cleared.
     */
    private static void endDownloadReportAndPhoto(){
        failedUploadedPhotos = 0;
        successUploadedPhotos = 0;
        attemptIndex = 0;
        HelperFactory.getHelper().removeUserData(currentVisit);

        // Progress is counted and shown only in batch mode, and the toast is skipped when there is
        // no current activity.
        if(visitsForSending != null){
            countOfSentVisits++;
            Activity activity =  SharedFunctions.getCurrentActivity();
            if(activity != null) {
                Toast.makeText(activity, "Передано "+String.valueOf(countOfSentVisits)+" отчетов из "+String.valueOf(commonCountOfVisits), Toast.LENGTH_LONG).show();
            }
        }
        reportsForSend = null;
        photosToSend = null;

        currentVisit = null;
        // This visit's run is over, so a visit tapped in the list shown again can be sent.
        sending = false;

        // Next step: the next queued visit in batch mode, leaving in single-visit mode, or
        // otherwise showing the list of unsent visits again.
        goOutFromSendingReportsIfListEmpty();

    }


    private static void sendNextReportOrPhoto(){
        // The chain stops when no visit is set, for example after the state has been reset.
        if(currentVisit == null){
            return;
        }
        // Reports are loaded once per visit; each later call reuses the list as finished reports
        // are removed from it.
        if(reportsForSend == null) {
            reportsForSend = Report.getCompleteAndNotSentReports(currentVisit.Id);
        }
        if((reportsForSend == null) || (reportsForSend.size() == 0)){
            // With every report done, any skipped photos are reported first, and the visit is
            // finished only after the user presses OK.
            if(failedUploadedPhotos > 0){
                Message.showOk("Не выгружено " +String.valueOf(failedUploadedPhotos)+ " фото. Фотографии повреждены.", new MessageResponse() {
                    @Override
                    public void buttonPress(String __EditText) {

                        endDownloadReportAndPhoto();
                    }
                });
            }else {

                endDownloadReportAndPhoto();
            }
            return;
        }


        // When a new report reaches the head, its photo list is built from created photos of the
        // report plus created visit-level photos; once marked sent, photos no longer match
        // STATUS_CREATED, so the next report does not fetch them again.
        if(reportsForSend.get(0) != sendingReport){

            sendingReport = reportsForSend.get(0);
            photosToSend = PhotoForServer.getPhotoForServerByStatus(currentVisit .Id, sendingReport.Id, PhotoForServer.STATUS_CREATED);
            List<PhotoForServer> photosOfVisit = PhotoForServer.getPhotoForServerByStatus(currentVisit .Id, -1,PhotoForServer.STATUS_CREATED);
            photosToSend.addAll(photosOfVisit);
        }

        // A status below STATUS_SENT_ONLY_REPORT means the report body is still unsent; on success
        // the method runs again and moves on to photos once the report's status has reached that
        // level.
        if(sendingReport.status < Report.STATUS_SENT_ONLY_REPORT){
            ServerApi.sendReport(currentVisit , sendingReport, new ServerApi.API_complete() {
                @Override
                public void complete(Boolean __success, String __message, boolean __authFailed) {
                    // On a failed sign-in, or when the app is not active, the chain stops here and
                    // a new run can start.
                    if(__authFailed || SharedFunctions.appIsNotActive()){
                        sending = false;
                    }
                    // If the app is no longer active, the result is dropped and the chain stops
                    // with sending already cleared.
                    if(__authFailed == false){
                        if(SharedFunctions.appIsNotActive() == false){
                            if(__success){
                                currentVisit.send_error_id = Visit.SEND_ERROR_NONE;
                                currentVisit.updateVisit();
                                sendNextReportOrPhoto();
                            }else {
                                currentVisit.send_error_id = Visit.SEND_ERROR_COMMON;
                                currentVisit.updateVisit();
                                String message = "";
                                if((__message != null) && (__message.length() > 0)){
                                    message = __message +". ";
                                }
                                message = message + "Не удалось отправить отчет на сервер. Попробовать еще раз?";

                                Message.showYesAndNo(message, new MessageResponse() {
                                    @Override
                                    public void buttonPress(String __EditText) {
                                        sendNextReportOrPhoto();
                                    }
                                }, new MessageResponse() {
                                    @Override
                                    public void buttonPress(String __EditText) {
                                        goOutFromSendingReports();
                                    }
                                });
                            }
                        }
                    }
                }
            });

        }else {
            // Photos go one at a time from the head of the list; each callback removes or retries
            // the head and calls this method again.
            if(photosToSend.size() > 0){
                final PhotoForServer photo = photosToSend.get(0);

                ServerApi.sendPhoto(photo, sendingReport,currentVisit , new ServerApi.API_complete() {
                    @Override
                    public void complete(Boolean __success, String __message, boolean __authFailed) {
                        // Results that arrive after currentVisit has been cleared are ignored.
                        if((currentVisit != null) && __authFailed){
                            sending = false;
                        }
                        if((currentVisit != null) && (__authFailed == false)){
                            if(__success){
                                photo.status = PhotoForServer.STATUS_SENT;
                                photo.updateStatus();
                                if(photosToSend != null){
                                    photosToSend.remove(photo);
                                }

                                // The visit's error flag is cleared on success only if no photo of
                                // this visit has been skipped so far.
                                if(failedUploadedPhotos == 0){
                                    currentVisit.send_error_id = Visit.SEND_ERROR_NONE;
                                    currentVisit.updateVisit();
                                }
                                successUploadedPhotos += 1;
                                attemptIndex = 0;
                                sendNextReportOrPhoto();
                            }else {
                                // retry the same photo a few times, then skip it and count it as failed
                                attemptIndex += 1;
                                // The photo stays at the head, so the same photo is sent again;
                                // attemptIndex goes 1, 2, 3 on retries and reaches 4 on the fourth
                                // failure, when it is skipped, giving at most four tries.
                                if (attemptIndex <= 3)
                                    sendNextReportOrPhoto();
                                else {
                                    currentVisit.send_error_id = Visit.SEND_ERROR_COMMON;
                                    currentVisit.updateVisit();
                                    failedUploadedPhotos += 1;


                                    // A skipped photo leaves the list but keeps its created
                                    // status, so a later run fetches it again.
                                    if (photosToSend != null) {
                                        photosToSend.remove(photo);
                                    }
                                    attemptIndex = 0;
                                    sendNextReportOrPhoto();
                                }
                            }
                        }
                    }
                });

            }else {
                // No photos left: the report is marked fully sent and dropped from the queue, and
                // the next report takes the head.
                sendingReport.status = Report.STATUS_SENT_REPORT_AND_PHOTO;
                sendingReport.updateStatus();
                reportsForSend.remove(sendingReport);
                sendNextReportOrPhoto();
            }
        }
    }

    private static void goOutFromSendingReportsIfListEmpty(){
        if(visitsForSending != null) {
            SendNextVisit();
        }else if(sendOnlyOneVisit){
            goOutFromSendingReports();
        }else if(!showListOfNotSendingVisits()) {
            goOutFromSendingReports();
        }

    }
    /**
     * In batch mode, leaving only advances to the next visit; the full reset happens only once
     * SendNextVisit has set an empty queue to null and called back here.
     */
    private static void goOutFromSendingReports(){
        if(visitsForSending != null) {
            SendNextVisit();
        }else{
            reportsForSend = null;
            sendingReport = null;
            photosToSend = null;
            currentVisit = null;
            sending = false;
            SharedFunctions.startActivity(SelectAct.class);
        }
    }


}
