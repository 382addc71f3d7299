/*
 * Stand-in for the XMPP server host's schema manager: applies the host's and each plug-in's
 * MariaDB schema files (database/*.sql, statements written "IF NOT EXISTS", so only missing tables
 * are made) and writes SQL that failed to a file under <home>/logs, as the plug-ins call it.
 */
package org.jivesoftware.database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.jivesoftware.util.JiveGlobals;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchemaManager {

    private static final Logger Log = LoggerFactory.getLogger(SchemaManager.class);

    /** Applies every database/*.sql file of a plug-in folder, in name order. */
    public static void checkPluginSchema(String pluginName, File pluginDirectory) throws IOException, SQLException {
        File[] files = new File(pluginDirectory, "database").listFiles((dir, name) -> name.endsWith(".sql"));
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            Log.info("plugin {}: applying schema {}", pluginName, file.getName());
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                applySchema(reader);
            }
        }
    }

    /** Applies a schema script read from the class path (the host's own tables). */
    public static void checkSchema(String resource) throws IOException, SQLException {
        try (InputStream in = SchemaManager.class.getResourceAsStream(resource)) {
            applySchema(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    private static void applySchema(Reader reader) throws IOException, SQLException {
        BufferedReader br = new BufferedReader(reader);
        StringBuilder sql = new StringBuilder();
        try (Connection con = DbConnectionManager.getConnection(); Statement stmt = con.createStatement()) {
            String line;
            while ((line = br.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("--")) {
                    continue;
                }
                sql.append(line).append('\n');
                if (trimmed.endsWith(";")) {
                    String statement = sql.toString().trim();
                    stmt.execute(statement.substring(0, statement.length() - 1));
                    sql.setLength(0);
                }
            }
        }
    }

    /** Appends a failed statement and its cause to <home>/logs/fileName. */
    public static void writeErrorSqlToFile(String sql, String error, String fileName) {
        File dir = new File(JiveGlobals.getHomeDirectory(), "logs");
        dir.mkdirs();
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, fileName), StandardCharsets.UTF_8, true))) {
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + error);
            out.println(sql);
        } catch (IOException e) {
            Log.error("writeErrorSqlToFile {} failed: {}", fileName, e.getMessage());
        }
    }
}
