/*
 * Tests the dbt-v2 connector end to end by running it through ConnectorRunner with a fresh
 * DefaultPluginManager against the project under src/test/resources/dbt, gathering every emitted
 * object into a list. The helpers processes and tables turn that output into name-keyed processes
 * and plain strings for comparison. Before any test, user.home is pointed at an empty static temp
 * directory and put back after the last test, so anything the connector reads under the home
 * directory comes from that empty directory rather than the real one.
 */
package almero.connector.dbt.v2.etl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pf4j.DefaultPluginManager;

import almero.connector.ConnectionConfiguration;
import almero.connector.common.ItemReference;
import almero.connector.common.SqlDialect;
import almero.connector.datasource.DataSource;
import almero.connector.exception.InvalidConfigurationException;
import almero.connector.process.DataProcess;
import almero.connector.runner.ConnectorRunner;

/**
 * The dbt-v2 connector run by the host runner on the small project in src/test/resources/dbt.
 */
class DbtEtlConnectorTest {
    /**
     * Made absolute so the connection.path setting does not depend on how the connector resolves
     * relative paths.
     */
    static final Path ROOT = Path.of("src/test/resources/dbt").toAbsolutePath();
    static String userHome;
    @TempDir
    static Path home;

    @BeforeAll
    static void noUserProfiles() {
        // Saved before the override so restoreHome can put the real value back for later test
        // classes in the same JVM.
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", userHome);
    }

    /**
     * Copies the settings into Properties and passes the fixed name shop; the list receives
     * objects in the order the runner emits them.
     */
    static List<Object> run(Map<String, String> settings) throws Exception {
        Properties properties = new Properties();
        properties.putAll(settings);
        List<Object> out = new ArrayList<>();
        ConnectorRunner.run(new DefaultPluginManager(), "dbt-v2", properties, "shop", out::add);
        return out;
    }

    /**
     * Collectors.toMap throws IllegalStateException on a repeated name, so two processes with the
     * same name fail the test instead of one hiding the other.
     */
    static Map<String, DataProcess> processes(List<Object> out) {
        return out.stream().filter(DataProcess.class::isInstance).map(DataProcess.class::cast)
                .collect(Collectors.toMap(DataProcess::getName, p -> p));
    }

    static List<String> tables(List<ItemReference> refs) {
        return refs.stream().map(r -> r.getDataSourceIdentifier().getProperties() + " " + r.getItemIdentifier().getProperties())
                .collect(Collectors.toList());
    }

    @Test
    void synchronizeGivesDataProcessesWithTheirTables() throws Exception {
        List<Object> out = run(Map.of("connection.path", ROOT.toString()));

        // The cast assumes the data source is emitted before any process.
        assertEquals("DBT ETL", ((DataSource) out.get(0)).getName());
        Map<String, DataProcess> processes = processes(out);
        // Sorted because the map's key order is not fixed.
        assertEquals(List.of("model.shop.orders", "model.shop.stg_orders"), processes.keySet().stream().sorted().collect(Collectors.toList()));
        // The trailing space matches the separator that tables puts between the two property
        // lists.
        String server = "[technology=postgresql, host=127.0.0.1, port=5432] ";
        DataProcess staging = processes.get("model.shop.stg_orders");
        assertEquals("[project=shop, unique_id=model.shop.stg_orders]", staging.getId().toString());
        assertEquals(List.of(server + "[database=shop, schema=raw, table=orders]"), tables(staging.getSources()));
        assertEquals(List.of(server + "[database=shop, schema=analytics, table=stg_orders]"), tables(staging.getTargets()));
        assertEquals(SqlDialect.POSTGRESQL, staging.getQueries().get(0).getDialect());
        // The expected SQL names the source table as database, schema and table, each in double
        // quotes.
        assertEquals("select id, amount from \"shop\".\"raw\".\"orders\"", staging.getQueries().get(0).getSql());
        assertEquals("dbt_owner", staging.getProperties().get(DbtMetadata.DBT_OWNER_MD));

        DataProcess orders = processes.get("model.shop.orders");
        assertEquals(List.of(server + "[database=shop, schema=analytics, table=fct_orders]"), tables(orders.getTargets()));
        // This process has a target table but no query.
        assertTrue(orders.getQueries().isEmpty());
    }

    @Test
    void withoutProfileOutputProcessesStayWithoutTables(@TempDir Path dir) throws Exception {
        // Naming a target that does not exist still yields both processes, but with no sources,
        // targets or queries.
        Map<String, DataProcess> processes = processes(run(Map.of("connection.path", ROOT.toString(), "dbt.target", "missing")));

        DataProcess staging = processes.get("model.shop.stg_orders");
        assertEquals(2, processes.size());
        assertTrue(staging.getSources().isEmpty() && staging.getTargets().isEmpty() && staging.getQueries().isEmpty());

        // nor with an output that has no type
        Path untyped = Files.writeString(dir.resolve("untyped.yml"), "shop:\n  target: dev\n  outputs:\n    dev: {host: h, port: 5433, dbname: shop, schema: analytics}\n");
        // Second case: a profiles file whose output gives host, port, database and schema but no
        // type key, passed through dbt.profiles_yml.
        processes = processes(run(Map.of("connection.path", ROOT.toString(), "dbt.profiles_yml", untyped.toString())));
        assertEquals(2, processes.size());
        assertTrue(processes.get("model.shop.stg_orders").getSources().isEmpty());
    }

    @Test
    void versionedModelIdsStayWhole() {
        // A trailing version segment such as v2 stays in the id for both the v1 and v2 parsers.
        assertEquals("model.shop.orders.v2", almero.connector.dbt.v2.etl.json.common.DbtUniqueId.of("model.shop.orders.v2").toString());
        assertEquals("model.shop.orders.v2", almero.connector.dbt.v1.etl.json.common.DbtUniqueId.of("model.shop.orders.v2").toString());
    }

    @Test
    void rootPathMustBeALocalPath() {
        DbtEtlConnector connector = new DbtEtlConnector();
        // Empty settings are rejected by newConnection itself, before any run.
        assertThrows(InvalidConfigurationException.class, () -> connector.newConnection(new ConnectionConfiguration("shop", "shop", Map.of())));
        // A path in URI form with the s3 scheme is also rejected.
        assertThrows(InvalidConfigurationException.class,
                () -> connector.newConnection(new ConnectionConfiguration("shop", "shop", Map.of("connection.path", "s3://bucket/dbt"))));
    }
}
