/*
 * Drives the zdf-dataset, zdf-lineage and zdf-visualization connectors end to end through
 * ConnectorRunner and checks the objects they emit, in order. Each test writes descriptor JSON
 * into a temporary folder, runs a connector with connection settings as properties, and collects
 * every emitted object into one list. For the inventory connectors the list starts with SourcePath
 * entries, followed by the extracted items. The last test serves the same lineage file from a
 * local git repository that the connector clones into a work folder.
 */
package almero.connector.zdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pf4j.DefaultPluginManager;

import scala.Option;

import almero.connector.runner.ConnectorRunner;
import almero.connector.source.InternItemReference;
import almero.connector.source.SourceDataset;
import almero.connector.source.SourcePath;
import almero.connector.source.SourceProcess;
import almero.connector.source.SourceVisualization;
import almero.connector.source.ZeePath;

/**
 * Each job as the runner runs it: the factory found through extensions.idx, settings from
 * properties, inventory then extract (or sync), connector closed.
 */
class ZdfJobsTest {

    /**
     * customers has no path, so the test expects its zeepath derived as dataset/customers; orders
     * sets shop/orders explicitly; the identificationKey pg/web/raw is expected to split into
     * connection code pg and zeepath web/raw.
     */
    static final String DATASETS = "{\"datasets\":["
            + "{\"name\":\"customers\",\"type\":\"table\",\"numberOfRows\":12,"
            + "\"owner\":{\"email\":\"ana@example.org\",\"role\":\"owner\",\"firstname\":\"Ana\"},"
            + "\"fields\":[{\"name\":\"id\",\"dataType\":\"integer\",\"primaryKey\":true},{\"name\":\"mail\",\"nativeType\":\"VARCHAR\",\"length\":\"80\"}]},"
            + "{\"name\":\"orders\",\"path\":\"shop/orders\",\"fields\":[{\"name\":\"cid\",\"dataType\":\"long\"}],"
            + "\"foreignKeys\":[{\"name\":\"fk\",\"dataset\":\"dataset/customers\",\"sourceFields\":[\"cid\"],\"targetFields\":[\"id\"]}]}],"
            + "\"lineage\":[{\"name\":\"load\",\"inputs\":[{\"identificationKey\":\"pg/web/raw\"}],\"outputs\":[{\"zeepath\":\"shop/orders\"}]}]}";
    /**
     * agg's path is written /etl/a\\/b in the JSON; the JSON escape leaves /etl/a\/b, so the
     * escaped slash stays inside a segment and the leading slash gives no segment, which yields
     * segments etl and a/b.
     */
    static final String LINEAGE = "{\"lineage\":[{\"name\":\"load\",\"inputs\":[{\"zeepath\":\"web/raw\",\"connectionCode\":\"pg\"}],"
            + "\"outputs\":[{\"zeepath\":\"shop/orders\"}]},{\"name\":\"agg\",\"path\":\"/etl/a\\\\/b\",\"inputs\":[{\"zeepath\":\"shop/orders\"}]}]}";

    @TempDir
    Path dir;

    /**
     * Settings are alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException
     * on the missing value.
     */
    static List<Object> run(String connectorId, String name, String... settings) throws Exception {
        Properties properties = new Properties();
        for (int i = 0; i < settings.length; i += 2) {
            properties.setProperty(settings[i], settings[i + 1]);
        }
        List<Object> out = new ArrayList<>();
        // Every object the connector emits is appended in emission order, so tests can index into
        // the list.
        ConnectorRunner.run(new DefaultPluginManager(), connectorId, properties, name, out::add);
        return out;
    }

    static Path write(Path file, String text) throws IOException {
        // Creates missing parent folders so descriptors can sit in subfolders such as sub/.
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    static ZeePath zp(String escaped) {
        // Takes the escaped form, the same form nativePath values compare against.
        return ZeePath.parse(escaped);
    }

    @Test
    void datasetInventoryThenExtract() throws Exception {
        // Placed in a subfolder to check that files below connection.path are found and that the
        // relative path keeps the folder.
        write(dir.resolve("sub/sales.almero"), DATASETS);

        List<Object> out = run("zdf-dataset", "c1", "connection.path", dir.toString());

        // The two inventory paths come first, in file order, before any extracted item.
        assertEquals(List.of(new SourcePath(zp("dataset/customers"), "customers"), new SourcePath(zp("shop/orders"), "orders")),
                out.subList(0, 2));
        SourceDataset customers = (SourceDataset) out.get(2);
        assertEquals(List.of("id"), customers.primaryKey());
        assertEquals("ana@example.org", customers.contactRelations().get(0).email());
        // Only attributes present in the descriptor appear, with display labels; owner, fields and
        // name are not part of this metadata.
        assertEquals("{Type=table, Number of Rows=12}", customers.technicalMetadata().toString());
        assertEquals("VARCHAR", customers.fields().get(1).nativeType());
        SourceDataset orders = (SourceDataset) out.get(3);
        assertEquals("dataset/customers", orders.foreignKeys().get(0).dataset());
        SourceProcess load = (SourceProcess) out.get(4);
        assertEquals(List.of(new InternItemReference(zp("web/raw"), Option.apply("pg"))), load.itemReferenceIn());
        // The path is relative to the connection.path folder, so it keeps the sub/ prefix.
        assertEquals("{ZDF File path=sub/sales.almero}", load.technicalMetadata().toString());
        // Two paths, two datasets and one process, with nothing emitted twice.
        assertEquals(5, out.size());
    }

    @Test
    void lineageSync() throws Exception {
        Path file = write(dir.resolve("flows.almero"), LINEAGE);

        // Here connection.path is the file itself rather than a folder, and lineage emits no
        // inventory paths.
        List<Object> out = run("zdf-lineage", "c1", "connection.path", file.toString());

        assertEquals(2, out.size());
        SourceProcess load = (SourceProcess) out.get(0);
        // An output without connectionCode becomes a reference with an empty connection option.
        assertEquals(List.of(new InternItemReference(zp("shop/orders"), Option.empty())), load.itemReferenceOut());
        SourceProcess agg = (SourceProcess) out.get(1);
        assertEquals(List.of("etl", "a/b"), agg.nativePath().segments());
        // With the file given directly, the relative path reduces to its own name.
        assertEquals("{ZDF File path=flows.almero}", agg.technicalMetadata().toString());
    }

    @Test
    void visualizationInventoryThenExtract() throws Exception {
        write(dir.resolve("dash.almero"), "{\"visualizations\":[{\"name\":\"Sales\",\"owner\":{\"email\":\"bob@example.org\"},"
                + "\"datasets\":[{\"name\":\"orders\",\"path\":\"shop/orders\"}]}],"
                + "\"lineage\":[{\"name\":\"load\",\"outputs\":[{\"zeepath\":\"shop/orders\"}]},{\"name\":\"other\",\"outputs\":[{\"zeepath\":\"x\"}]}]}");

        List<Object> out = run("zdf-visualization", "c1", "connection.path", dir.toString());

        // The process other, whose output x is no dataset of any visualization, is expected in
        // neither the paths nor the items.
        assertEquals(List.of(new SourcePath(zp("report/Sales"), "Sales"), new SourcePath(zp("shop/orders"), "orders"),
                new SourcePath(zp("transformation/load"), "load")), out.subList(0, 3));
        // only the report path yields items: its dataset, the process writing it, then the report
        assertEquals(6, out.size());
        assertEquals(zp("shop/orders"), ((SourceDataset) out.get(3)).nativePath());
        assertEquals("load", ((SourceProcess) out.get(4)).name());
        SourceVisualization sales = assertInstanceOf(SourceVisualization.class, out.get(5));
        // Embedded datasets are given by their path text, not by name.
        assertEquals(List.of("shop/orders"), sales.embeddedDataset());
    }

    @Test
    void gitCloneVariant() throws Exception {
        Path repo = dir.resolve("repo");
        write(repo.resolve("zdf/flows.almero"), LINEAGE);
        // The file must be committed, because the connector works from a clone, not from the
        // repository folder.
        try (Git git = Git.init().setDirectory(repo.toFile()).call()) {
            git.add().addFilepattern(".").call();
            git.commit().setMessage("init").setAuthor("t", "t@example.org").setCommitter("t", "t@example.org").call();
        }
        Path work = dir.resolve("work");

        // connection.path is read relative to the cloned work folder, and cleandir true is
        // expected to delete that folder once the run ends.
        List<Object> out = run("zdf-lineage", "c1", "connection.git.repository", repo.toUri().toString(),
                "connection.git.username", "u", "connection.git.password", "p",
                "connection.git.workdir", work.toString(), "connection.git.cleandir", "true", "connection.path", "zdf");

        assertEquals(2, out.size());
        // Relative to the zdf folder, so the zdf/ prefix is not part of the path.
        assertEquals("{ZDF File path=flows.almero}", ((SourceProcess) out.get(0)).technicalMetadata().toString());
        assertEquals(false, Files.exists(work));
    }
}
