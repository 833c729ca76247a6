/*
 * Seven constants, LOGIN through DOWNLOADROUTE, with no fields or behavior.
 */
package su.lanleto.maxgroup.merchandiser2.SharedFunctions;

public enum LoggedStages {
    LOGIN,
    CLOSEVISIT,
    ROUTECANCEL,
    SENDPHOTO,
    SENDREPORT,
    STARTVISIT,
    DOWNLOADROUTE
}
