/*
 * Runs the dbt-cloud connector through ConnectorRunner against a local HTTP server from
 * OutsideServers, started with port 0 after dbtcloud.dir is set to the resources folder. The
 * server starts once before all tests and stops after them. run passes the server URL, a token and
 * a page size of two, and returns every emitted object. Tests check which run is chosen for each
 * job, the table identifiers of sources and targets, and that a wrong token yields no processes.
 */
package almero.connector.dbt.v2.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pf4j.DefaultPluginManager;

import almero.connector.common.ItemReference;
import almero.connector.process.DataProcess;
import almero.connector.runner.ConnectorRunner;
import outside.OutsideServers;

/**
 * The dbt-cloud connector run by the host runner against the API stand-in serving
 * src/test/resources/dbtcloud: one account, job 11 with runs 101 (success, 12:00:00.9), 102
 * (success, 12:10:00.1) and 103 (error, 13:00), job 12 with run 201 (success, snowflake).
 */
class DbtCloudConnectorTest {
    static OutsideServers server;

    @BeforeAll
    static void startApi() throws Exception {
        System.setProperty("dbtcloud.dir", Path.of("src/test/resources/dbtcloud").toAbsolutePath().toString());
        server = OutsideServers.start(0);
    }

    @AfterAll
    static void stopApi() {
        // Stops the single server shared by both tests.
        server.stop();
    }

    static List<Object> run(String token) throws Exception {
        Properties properties = new Properties();
        // pages of two runs: 2 + 2, then an empty page ends the listing
        properties.putAll(Map.of("connection.url", server.url() + "/dbtcloud", "connection.token", token, "connection.offset_size", "2"));
        List<Object> out = new ArrayList<>();
        // The connection code is cloud; out::add keeps the processes and every other emitted
        // object.
        ConnectorRunner.run(new DefaultPluginManager(), "dbt-cloud", properties, "cloud", out::add);
        return out;
    }

    static List<String> tables(List<ItemReference> refs) {
        // Identifiers are compared in string form, for example [database=shop, schema=analytics,
        // table=stg_orders].
        return refs.stream().map(r -> r.getItemIdentifier().toString()).collect(Collectors.toList());
    }

    @Test
    void synchronizeReadsTheNewestSuccessfulRunOfEachJob() throws Exception {
        // Only DataProcess objects are kept, keyed by name; toMap would throw if two processes had
        // the same name.
        Map<String, DataProcess> processes = run("dbtc_test_token").stream().filter(DataProcess.class::isInstance)
                .map(DataProcess.class::cast).collect(Collectors.toMap(DataProcess::getName, p -> p));

        // run 102 for job 11 (not 101, nor the failed 103) and run 201 for job 12; the seed has no inputs
        assertEquals(List.of("model.marketing.campaigns", "model.shop.orders", "model.shop.stg_orders"),
                processes.keySet().stream().sorted().collect(Collectors.toList()));
        DataProcess orders = processes.get("model.shop.orders");
        assertEquals("[type=model, package=shop, name=orders]", orders.getId().toString());
        assertEquals(List.of("[database=shop, schema=analytics, table=stg_orders]"), tables(orders.getSources()));
        assertEquals(List.of("[database=shop, schema=analytics, table=fct_orders]"), tables(orders.getTargets()));
        // The alias appears as a process property as well as in the name of the target table.
        assertEquals("fct_orders", orders.getProperties().get(DbtCloudMetadata.ALIAS));
        // snowflake names are upper case
        assertEquals(List.of("[database=MKT, schema=ADS, table=CLICKS]"), tables(processes.get("model.marketing.campaigns").getSources()));
    }

    @Test
    void aWrongTokenGivesNoItems() throws Exception {
        List<Object> out = run("not-the-token");
        // The run itself does not throw; if the check fails, out::toString shows what was emitted.
        assertTrue(out.stream().noneMatch(DataProcess.class::isInstance), out::toString);
    }
}
