package su.lanleto.maxgroup.merchandiser2.activities.update;

import org.junit.Test;

import su.lanleto.maxgroup.merchandiser2.AppTestBase;
import su.lanleto.maxgroup.merchandiser2.base.HelperFactory;

import static org.junit.Assert.assertEquals;

public class UpdateJobsTest extends AppTestBase {

    @Test
    public void fullUpdateFillsTheTables() throws Exception {
        fullUpdate();
        assertEquals(3, HelperFactory.getHelper().getOutletDAO().countOf());
    }
}
