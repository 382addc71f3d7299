/*
 * Runs the dbt connector from end to end through ConnectorRunner with a pf4j plugin manager, and
 * collects every emitted object as a SourceProcess keyed by its native path. sync is the shared
 * entry point: it turns a settings map into Properties and runs the connector with the connection
 * code shop. refs turns references into path@connection strings so they can be compared. For the
 * whole class, user.home points at a temporary folder, so profile lookups only see the files the
 * tests write there; the real value is restored afterwards.
 */
package almero.connector.dbt.v1.etl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pf4j.DefaultPluginManager;

import almero.connector.runner.ConnectorRunner;
import almero.connector.source.InternItemReference;
import almero.connector.source.SourceProcess;

/**
 * The dbt (v1) connector run by the host runner on the small project in src/test/resources/dbt:
 * shop (two models, one source, a test node, a disabled model, a nested package project).
 */
class DbtConnectorTest {
    /**
     * The fixture projects, given to the connector as connection.path.
     */
    static final Path ROOT = Path.of("src/test/resources/dbt").toAbsolutePath();
    /**
     * The connection suffix that refs produces when a reference is resolved through the shop
     * project's own profile.
     */
    static final String PG = "@postgresql://127.0.0.1:5432";
    /**
     * Keeps the real user.home between the BeforeAll and AfterAll methods.
     */
    static String userHome;
    /**
     * This field is static, so one folder serves the whole class and user.home stays valid for
     * every test.
     */
    @TempDir
    static Path home;

    @BeforeAll
    static void noUserProfiles() {
        // the profiles of whoever runs the tests must not take part
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        // Puts back the value saved earlier, so code that runs after this class sees the real home
        // folder.
        System.setProperty("user.home", userHome);
    }

    static Map<String, SourceProcess> sync(Map<String, String> settings) throws Exception {
        Properties properties = new Properties();
        properties.putAll(settings);
        List<Object> out = new ArrayList<>();
        // out::add collects every object the connector emits.
        ConnectorRunner.run(new DefaultPluginManager(), "dbt", properties, "shop", out::add);
        // Every object is cast to SourceProcess, so any other type fails with ClassCastException;
        // toMap also throws if two processes share a native path.
        return out.stream().map(SourceProcess.class::cast).collect(Collectors.toMap(p -> p.nativePath().value(), p -> p));
    }

    static List<String> refs(List<InternItemReference> refs) {
        // Example: a reference with snapshot path raw/orders and connection code c becomes
        // raw/orders@c, and one without a code stays raw/orders.
        return refs.stream().map(r -> r.snapshotPath().value() + r.connectionCode().map(c -> "@" + c).getOrElse(() -> "")).collect(Collectors.toList());
    }

    @Test
    void syncGivesOneProcessPerModelWithItsTables() throws Exception {
        Map<String, SourceProcess> processes = sync(Map.of("connection.path", ROOT.toString()));

        // no process for the test node, the disabled model or the nested package project
        assertEquals(List.of("shop/model.shop.orders", "shop/model.shop.stg_orders"), processes.keySet().stream().sorted().collect(Collectors.toList()));
        SourceProcess staging = processes.get("shop/model.shop.stg_orders");
        assertEquals("model.shop.stg_orders", staging.name());
        // The input comes from the source declared in the manifest, and the output is the model's
        // own table in the analytics schema.
        assertEquals(List.of("raw/orders" + PG), refs(staging.itemReferenceIn()));
        assertEquals(List.of("analytics/stg_orders" + PG), refs(staging.itemReferenceOut()));
        // The owner and the compiled SQL are checked in the metadata's string form, which is also
        // printed if the check fails.
        String metadata = staging.technicalMetadata().toString();
        assertTrue(metadata.contains("Owner=dbt_owner") && metadata.contains("SQL Query=select id, amount from \"shop\".\"raw\".\"orders\""), metadata);
        // The description starts with the model's own text, followed by a RAW SQL heading.
        assertTrue(staging.markdownDescription().startsWith("Orders, cleaned.\n\n# RAW SQL"));

        SourceProcess orders = processes.get("shop/model.shop.orders");
        assertEquals(List.of("analytics/stg_orders" + PG), refs(orders.itemReferenceIn()));
        // the alias names the table
        assertEquals(List.of("analytics/fct_orders" + PG), refs(orders.itemReferenceOut()));
        // no catalog entry: neither owner nor query
        assertFalse(orders.technicalMetadata().toString().contains("SQL Query="));
    }

    @Test
    void multiCatalogPutsTheDatabaseInThePath() throws Exception {
        // With multi_catalog.enabled, the database becomes the first path segment, so raw/orders
        // turns into shop/raw/orders.
        SourceProcess staging = sync(Map.of("connection.path", ROOT.toString(), "multi_catalog.enabled", "true")).get("shop/model.shop.stg_orders");
        assertEquals(List.of("shop/raw/orders" + PG), refs(staging.itemReferenceIn()));
    }

    @Test
    void nestedProjectsAreIgnoredButSiblingsAreNot(@TempDir Path root) throws Exception {
        // Folder layout: a and a-b are full copies of shop, a/sub is a copy inside a, and c gets
        // only dbt_project.yml.
        copy(ROOT.resolve("shop"), root.resolve("a"));
        copy(ROOT.resolve("shop"), root.resolve("a/sub"));
        copy(ROOT.resolve("shop"), root.resolve("a-b"));
        Files.createDirectories(root.resolve("c"));
        Files.copy(ROOT.resolve("shop/dbt_project.yml"), root.resolve("c/dbt_project.yml"));

        // c has no manifest: skipped; a/sub is nested in a; a-b only shares a prefix of its name
        assertEquals(List.of("a-b/model.shop.orders", "a-b/model.shop.stg_orders", "a/model.shop.orders", "a/model.shop.stg_orders"),
                sync(Map.of("connection.path", root.toString())).keySet().stream().sorted().collect(Collectors.toList()));
    }

    @Test
    void profilesComeFromSettingThenUserHomeThenProject(@TempDir Path dir) throws Exception {
        assumeTrue(System.getenv("DBT_PROFILES_DIR") == null);
        // config.yml and the user's profiles.yml both define the profile shop, each with a
        // different host; other.yml defines only a profile named other.
        Path config = Files.writeString(dir.resolve("config.yml"), profile("shop", "config.example", "dev"));
        Path otherProfile = Files.writeString(dir.resolve("other.yml"), profile("other", "other.example", "dev"));
        Path userProfiles = home.resolve(".dbt/profiles.yml");
        Files.createDirectories(userProfiles.getParent());
        try {
            Files.writeString(userProfiles, profile("shop", "home.example", "dev"));
            // The dbt.profiles_yml setting takes precedence over the file in user.home.
            assertEquals("raw/orders@postgresql://config.example:5433", inputOf(Map.of("dbt.profiles_yml", config.toString())));
            // With no setting, the file under user.home/.dbt is read.
            assertEquals("raw/orders@postgresql://home.example:5433", inputOf(Map.of()));
            // the setting wins over the user's file even when it lacks the profile: the project's is used then
            assertEquals("raw/orders" + PG, inputOf(Map.of("dbt.profiles_yml", otherProfile.toString())));
            // dbt.target picks another output of the profile
            assertEquals("raw/orders@postgresql://prod.example:5433", inputOf(Map.of("dbt.profiles_yml", config.toString(), "dbt.target", "prod")));
            // an output without a type still gives the process, without tables
            Path untyped = Files.writeString(dir.resolve("untyped.yml"), profile("shop", "untyped.example", "dev").replace("type: postgres, ", ""));
            // The replace removes the type key from the dev line, which leaves an output without a
            // type.
            Map<String, SourceProcess> processes = sync(Map.of("connection.path", ROOT.toString(), "dbt.profiles_yml", untyped.toString()));
            assertEquals(2, processes.size());
            assertTrue(processes.get("shop/model.shop.stg_orders").itemReferenceIn().isEmpty());
        } finally {
            // Deleted in finally, because home is shared and other tests in this class would
            // otherwise pick up this file.
            Files.delete(userProfiles);
        }
    }

    /**
     * Runs the shop fixture with the given settings plus connection.path, and returns the first
     * input reference of stg_orders as text.
     */
    private static String inputOf(Map<String, String> settings) throws Exception {
        // Copied into a HashMap because a Map.of result cannot be modified.
        Map<String, String> all = new java.util.HashMap<>(settings);
        all.put("connection.path", ROOT.toString());
        return refs(sync(all).get("shop/model.shop.stg_orders").itemReferenceIn()).get(0);
    }

    /**
     * Builds profiles.yml text for the named profile, whose target picks an output: dev uses the
     * given host, and prod uses a fixed host, both on port 5433.
     */
    private static String profile(String name, String host, String target) {
        return name + ":\n  target: " + target + "\n  outputs:\n"
                + "    dev: {type: postgres, host: " + host + ", port: 5433, dbname: shop, schema: analytics}\n"
                + "    prod: {type: postgres, host: prod.example, port: 5433, dbname: shop, schema: analytics}\n";
    }

    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> files = Files.walk(from)) {
            // Sorting in natural order puts each folder before its contents, so directories exist
            // before their files are copied into them.
            for (Path file : files.sorted(Comparator.naturalOrder()).collect(Collectors.toList())) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
    }
}
