/*
 * Checks the SessionPlugin's Hibernate sessions over HTTP through the Notes action: commit versus
 * rollback, refresh after a native update, and one session shared per thread that ends with the
 * request. Note is the mapped entity that those actions save and query.
 */
package jp.maru.liquid;

import static org.junit.Assert.assertEquals;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.junit.BeforeClass;
import org.junit.Test;

public class HibernateSessionTest {

    /**
     * The entity name Note is what the HQL and native SQL in Actions.Notes refer to.
     */
    @Entity(name = "Note")
    public static class Note {
        @Id
        @GeneratedValue
        Long id;
        String title;

        /**
         * Hibernate uses this no-argument constructor to build loaded instances.
         */
        Note() {}

        Note(String title) {
            this.title = title;
        }
    }

    @BeforeClass
    public static void boot() throws Exception {
        Server.boot();
    }

    @Test
    public void commitKeepsAndRollbackDropsTheRow() throws Exception {
        assertEquals("done", Server.get("/output/Notes/save?title=kept", null));
        // count filters by title, so each check uses its own title and does not count rows from
        // the others.
        assertEquals("1", Server.get("/output/Notes/count?title=kept", null));
        assertEquals("done", Server.get("/output/Notes/discard?title=dropped", null));
        assertEquals("0", Server.get("/output/Notes/count?title=dropped", null));
    }

    @Test
    public void refreshReloadsARowChangedBehindTheEntity() throws Exception {
        assertEquals("after", Server.get("/output/Notes/refresh?title=after", null));
    }

    @Test
    public void sessionsOfAThreadShareOneAndTheRequestEndReleasesIt() throws Exception {
        assertEquals("true", Server.get("/output/Notes/share", null));
        // false means the previous request's session is closed; true means this request got a
        // different one.
        assertEquals("false true", Server.get("/output/Notes/released", null));
    }
}
