/*
 * ORMLite DAO for Image rows. It finds and deletes images that no PhotoFromServer row references,
 * fetches one image whose file is not yet stored locally, and records a local path by guid. The
 * path query and the delete share the same anti-join. Call getPathsOfUselessImages before
 * removeUselessImages, or the paths of the deleted rows are lost.
 */
package su.lanleto.maxgroup.merchandiser2.base.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import su.lanleto.maxgroup.merchandiser2.base.tables.Image;

public class ImageDAO extends BaseDaoImpl<Image, Integer>
{
    public ImageDAO(final ConnectionSource connectionSource, final Class<Image> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public List<String> getPathsOfUselessImages() throws SQLException
    {
        // The LEFT JOIN plus "Pfs.image_Id IS NULL" keeps only images that no PhotoFromServer row
        // points to.
        String query = "SELECT distinct Img.pathToFile FROM Image Img LEFT JOIN PhotoFromServer Pfs ON Img.Id = Pfs.image_Id WHERE Pfs.image_Id IS NULL ";
        GenericRawResults <String> rawResults = queryRaw (query, new RawRowMapper<String>()
                {
                    @Override
                    public String mapRow(String[] columnNames, String[] resultColumns) throws SQLException
                    {
                        // NULL paths become "" so that the removeAll below drops both in one pass.
                        return resultColumns[0] == null ? "" : resultColumns[0];
                    }
                }
        );
        List<String> list = rawResults.getResults();
        list.removeAll(Arrays.asList("",null)); // remove empty strings and null
        return list;
    }

    public void removeUselessImages() throws SQLException
    {
        // The subquery matches the selection in getPathsOfUselessImages, so the same images are
        // removed.
        String query = "DELETE FROM Image WHERE Image.Id IN (SELECT Img.Id FROM Image Img LEFT JOIN PhotoFromServer Pfs ON Img.Id = Pfs.image_Id WHERE Pfs.image_Id IS NULL )";
        executeRawNoArgs(query);
    }

    /**
     * At most one image with a NULL pathToFile is fetched, and null is returned when none is left.
     * Once updatePathToFile stores a path for its guid, that image no longer matches here.
     */
    public Image getNotDownloadedPhotoFromServer() throws SQLException
    {
        QueryBuilder<Image, Integer> queryBuilder = queryBuilder();
        queryBuilder.limit(1L).where().isNull("pathToFile");
        PreparedQuery<Image> preparedQuery = queryBuilder.prepare();
        List<Image> photoFromServerList = query(preparedQuery);
        return photoFromServerList == null || photoFromServerList.size()==0 ? null : photoFromServerList.get(0);
    }

    /**
     * Every row with this guid gets the path. When no row has the guid, nothing changes.
     */
    public void updatePathToFile(String __guid, String __pathToFile) throws SQLException
    {
        UpdateBuilder<Image,Integer> updateBuilder = updateBuilder();
        updateBuilder.where().eq("guid",__guid);
        updateBuilder.updateColumnValue("pathToFile",__pathToFile);
        updateBuilder.update();
    }


}
