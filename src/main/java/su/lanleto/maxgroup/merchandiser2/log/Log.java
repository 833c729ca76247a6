package su.lanleto.maxgroup.merchandiser2.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Application log: each line goes to android.util.Log and, from the level given to open on
 * (android.util.Log.VERBOSE = 2 ... ERROR = 6), to the log file. The file is started anew once it
 * would grow past its size limit. Never throws: the file may not be writable yet (no storage
 * permission), and then the line reaches android's log only.
 */
public class Log {

    private static String path;
    /**
     * Until open runs, path is null and lines reach android's log only.
     */
    private static int minLevel = android.util.Log.VERBOSE;
    private static long maxSize;

    public static synchronized void open(String __path, int __minLevel, int __maxSize) {
        path = __path;
        minLevel = __minLevel;
        maxSize = __maxSize;
    }

    public static void v(String tag, String msg) {
        write(android.util.Log.VERBOSE, "V", tag, msg);
    }

    public static void d(String tag, String msg) {
        write(android.util.Log.DEBUG, "D", tag, msg);
    }

    public static void i(String tag, String msg) {
        write(android.util.Log.INFO, "I", tag, msg);
    }

    public static void e(String tag, String msg) {
        write(android.util.Log.ERROR, "E", tag, msg);
    }

    /**
     * Synchronized so the size check and the write of one line happen together, and lines from
     * different threads do not interleave.
     */
    private static synchronized void write(int level, String letter, String tag, String msg) {
        try {
            // Comes before the level and path checks, so android's log gets every line whatever
            // the file settings.
            android.util.Log.println(level, tag, String.valueOf(msg));
            if (path == null || level < minLevel) {
                return;
            }
            String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + letter + "/" + tag + ": " + msg + "\n";
            byte[] bytes = line.getBytes("UTF-8");
            File file = new File(path);
            // the limit is in bytes, as file.length() is: a Cyrillic letter takes two
            boolean append = file.length() + bytes.length <= maxSize;
            FileOutputStream out = new FileOutputStream(file, append);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        } catch (IOException | RuntimeException ignored) {
            // the file can't be written now; android's log has the line
        }
    }
}
