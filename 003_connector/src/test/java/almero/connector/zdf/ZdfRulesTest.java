/*
 * Tests how the zdf connectors check their settings and read their input, using the run and write
 * helpers of ZdfJobsTest. Each test writes .almero JSON files or local Git repositories into its
 * temporary folder, runs a connector type such as zdf-dataset or zdf-lineage with key/value
 * settings, and checks either the emitted objects or the exception thrown. In the dataset runs
 * shown, index 0 of the output holds the SourcePath and index 1 holds its SourceDataset. The last
 * test calls ZdfConverter directly to check how references and owners are mapped.
 */
package almero.connector.zdf;

import static almero.connector.zdf.ZdfJobsTest.run;
import static almero.connector.zdf.ZdfJobsTest.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scala.Option;

import almero.connector.ConnectorConfigurationException;
import almero.connector.source.InternItemReference;
import almero.connector.source.SourceDataset;
import almero.connector.source.SourcePath;
import almero.connector.source.ZeePath;
import almero.connector.zdf.dataset.DatasetConnectorFactory;
import almero.connector.zdf.model.ZdfDatasetRef;
import almero.connector.zdf.model.ZdfOwner;

class ZdfRulesTest {

    /**
     * JUnit gives each test a new, empty folder here, so files written by one test are never seen
     * by another.
     */
    @TempDir
    Path dir;

    @Test
    void settingsThatCannotWorkAreRefused() {
        // With neither a Git repository nor connection.path set, the settings are refused before
        // anything is read.
        var noSource = assertThrows(ConnectorConfigurationException.class, () -> run("zdf-dataset", "c"));
        assertEquals("Git repo or filepath is required", noSource.getMessage());
        // A connection.path given together with a Git repository is refused; here it is the
        // absolute temporary folder, and the message starts with the name of that key.
        var absolute = assertThrows(ConnectorConfigurationException.class, () -> run("zdf-dataset", "c",
                "connection.git.repository", "file:///r", "connection.git.token", "t", "connection.path", dir.toString()));
        assertTrue(absolute.getMessage().startsWith("connection.path:"));
        // A username without a token or password does not count as Git authentication.
        var noPassword = assertThrows(ConnectorConfigurationException.class, () -> run("zdf-lineage", "c",
                "connection.git.repository", "file:///r", "connection.git.username", "u"));
        assertEquals("GIT authentication is required", noPassword.getMessage());
        // The space makes the repository URL impossible to parse, so the error message starts with
        // the repository key.
        var badUrl = assertThrows(ConnectorConfigurationException.class, () -> run("zdf-lineage", "c",
                "connection.git.repository", "file:///a b", "connection.git.token", "t"));
        assertTrue(badUrl.getMessage().startsWith("connection.git.repository:"));
        // A local folder that does not exist fails with FindFileException, not with a
        // configuration exception.
        assertThrows(FindFileException.class, () -> run("zdf-lineage", "c", "connection.path", dir.resolve("missing").toString()));
    }

    @Test
    void badAndForeignFilesAreSkipped() throws Exception {
        // This JSON is cut off, so the file cannot be parsed; it must be skipped without making
        // the run fail.
        write(dir.resolve("bad.almero"), "{\"datasets\":[{\"name\":");
        // Only the lower-case .almero extension is picked up, so this file's dataset must not
        // appear.
        write(dir.resolve("upper.ALMERO"), "{\"datasets\":[{\"name\":\"upper\"}]}");
        write(dir.resolve("good.almero"), "{\"datasets\":[{\"name\":\"good\"}]}");

        List<Object> out = run("zdf-dataset", "c", "connection.path", dir.toString());

        // Two objects, the path and the dataset of good only, show that both other files were
        // dropped.
        assertEquals(2, out.size());
        // A dataset's path is dataset/<name>, and the name is repeated as the second argument.
        assertEquals(new SourcePath(ZeePath.parse("dataset/good"), "good"), out.get(0));
        assertEquals("good", ((SourceDataset) out.get(1)).name());
    }

    @Test
    void datasetWithNullFieldsHasNoPrimaryKey() throws Exception {
        // An explicit null fields list must be read as having no fields.
        write(dir.resolve("d.almero"), "{\"datasets\":[{\"name\":\"d\",\"fields\":null}]}");
        List<Object> out = run("zdf-dataset", "c", "connection.path", dir.toString());
        // The primary key comes back as an empty list, not null, and asking for it does not throw.
        assertEquals(List.of(), ((SourceDataset) out.get(1)).primaryKey());
    }

    @Test
    void unknownPathExtractsNothing() throws Exception {
        write(dir.resolve("good.almero"), "{\"datasets\":[{\"name\":\"good\"}]}");
        // The connector is built directly instead of through run, so that doExtractItems can be
        // called with a chosen path.
        var properties = almero.connector.jdk.PropertyValueMap.create().put(ZdfConfiguration.FOLDER_PATH_CONF, dir.toString());
        try (var connector = new DatasetConnectorFactory().newConnector(properties, "c")) {
            // A path that names no dataset gives an empty list instead of an error.
            assertEquals(List.of(), connector.doExtractItems(ZeePath.parse("dataset/missing")));
        }
    }

    /**
     * Without a workdir, two connections of one type must not share one clone (they did: the second
     * pulled the first one's repository and listed its files).
     */
    @Test
    void connectionsOfOneTypeCloneApart() throws Exception {
        // Builds two separate Git repositories, each holding one dataset named after its folder
        // and one commit, so that each can be cloned.
        for (String name : List.of("one", "two")) {
            write(dir.resolve(name + "/d.almero"), "{\"datasets\":[{\"name\":\"" + name + "\"}]}");
            try (Git git = Git.init().setDirectory(dir.resolve(name).toFile()).call()) {
                git.add().addFilepattern(".").call();
                git.commit().setMessage("init").setAuthor("t", "t@example.org").setCommitter("t", "t@example.org").call();
            }
        }
        for (String name : List.of("one", "two")) {
            // The connection code joins the name with the temporary folder's name, so the two runs
            // use different codes. The token is set because Git authentication is required.
            List<Object> out = run("zdf-dataset", name + "-" + dir.getFileName(),
                    "connection.git.repository", dir.resolve(name).toUri().toString(), "connection.git.token", "t");
            // Index 0 must be the path of the dataset from this connection's own repository.
            assertEquals(new SourcePath(ZeePath.parse("dataset/" + name), name), out.get(0));
        }
    }

    @Test
    void referencesAndOwners() {
        // Worked example: the key /pg/a\/b/t splits into the connection code pg and the parts a/b
        // and t. The escaped slash keeps a/b as one part, and the connection code set on the next
        // line plays no part in the result.
        var byKey = new ZdfDatasetRef();
        byKey.setIdentificationKey("/pg/a\\/b/t");
        byKey.setConnectionCode("ignored");
        var byPath = new ZdfDatasetRef();
        // A reference given only as a zeepath maps to an item reference with no connection code.
        byPath.setZeepath("s/t");
        assertEquals(List.of(new InternItemReference(new ZeePath(List.of("a/b", "t")), Option.apply("pg")),
                        new InternItemReference(ZeePath.parse("s/t"), Option.empty())),
                ZdfConverter.toItemReferenceList(List.of(byKey, byPath)));

        var owner = new ZdfOwner();
        // An owner whose email is not a valid address produces no owners at all.
        owner.setEmail("not-an-email");
        assertEquals(List.of(), ZdfConverter.extractOwner(owner));
    }
}
