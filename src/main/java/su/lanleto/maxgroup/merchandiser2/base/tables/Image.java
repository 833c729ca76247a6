/*
 * Keeps a database record of image files, each identified by a unique guid and pointing at a local
 * file path. Lookups and updates go through the image DAO from HelperFactory's helper, and
 * database errors are logged and turned into null or no action. Cleanup pairs file deletion with
 * row deletion: removeUselessImages first asks the DAO for the paths of unused images, removes
 * those files, then has the DAO delete the rows.
 */
package su.lanleto.maxgroup.merchandiser2.base.tables;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.SharedFunctions.SharedFunctions;
import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;
import su.lanleto.maxgroup.merchandiser2.log.Log;

@DatabaseTable(tableName = "Image")
public class Image {

    public static final String ID_FIELD_NAME = "Id";
    public static final String GUID_FIELD_NAME = "guid";
    public static final String PATH_TO_FILE_FIELD_NAME = "pathToFile";

    /**
     * Filled in by the database on insert, so new objects leave it unset.
     */
    @DatabaseField(generatedId = true, dataType = DataType.LONG)
    public long id;
    /**
     * Unique, so inserting a second row with the same guid fails and createRecordInBase returns
     * false.
     */
    @DatabaseField(canBeNull=false, dataType = DataType.STRING, unique = true)
    public String guid;
    @DatabaseField(dataType = DataType.STRING)
    public String pathToFile;

    public Image() {

    }

    public Boolean createRecordInBase() {
        Boolean result = true;
        try {
            HelperFactory.getHelper().getImageDAO().create(this);
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return result;
    }

    /**
     * Deletes only the local file; the database row stays.
     */
    public void removeFile() {
        SharedFunctions.removeFile(this.pathToFile);
    }

    /**
     * Returns the first row with this guid, or null: an empty result makes get(0) throw, and that
     * exception, like any other, is caught here.
     */
    public static Image queryForGUID(String __guid) {

        Image image = null;
        try {
            image = HelperFactory.getHelper().getImageDAO().queryForEq(GUID_FIELD_NAME, __guid).get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /*удаляем неиспользуемые изображения*/
    public static void removeUselessImages() {
        // Paths are read before the rows are deleted, because afterwards they could no longer be
        // looked up; a null list from a failed query skips both steps.
        List<String> listOfPaths = getPathsOfUselessImages();
        if (listOfPaths != null) {
            for (String path : listOfPaths) {
                SharedFunctions.removeFile(path);
            }
            try {
                HelperFactory.getHelper().getImageDAO().removeUselessImages();
            } catch (SQLException e) {
                e.printStackTrace();
                Log.e("BASE", e.toString());
            }
        }
    }

    private static List<String> getPathsOfUselessImages() {

        List<String> paths = null;
        try {
            paths = HelperFactory.getHelper().getImageDAO().getPathsOfUselessImages();
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return paths;
    }

    /**
     * Returns the row the DAO selects as not yet downloaded, or null on a database error.
     */
    public static Image getNotDownloadedPhotoFromServer() {
        Image image = null;
        try {
            image = HelperFactory.getHelper().getImageDAO().getNotDownloadedPhotoFromServer();
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
        return image;
    }

    /**
     * Sets the file path of the row with this guid; errors are only logged, so callers get no
     * signal of failure.
     */
    public static void updatePathToFile(String __guid, String __pathToFile) {
        try {
            HelperFactory.getHelper().getImageDAO().updatePathToFile(__guid, __pathToFile);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("BASE", e.toString());
        }
    }
}
