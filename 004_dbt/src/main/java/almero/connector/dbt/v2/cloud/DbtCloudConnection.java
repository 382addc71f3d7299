/*
 * Synchronizes a dbt Cloud deployment into connector items and exposes a single data source keyed
 * by the client's hostname. synchronize lists the accounts, picks one run per job in each account,
 * fetches that run's manifest and converts its nodes with DbtManifestConverter, tagging each with
 * the same data-source identifier. All items are collected into a list before a stream is
 * returned, so the whole scan finishes inside synchronize. The caller supplies the client, while
 * the converter is created here and reused for every manifest.
 */
package almero.connector.dbt.v2.cloud;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jspecify.annotations.NonNull;

import almero.connector.Item;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.referential.DbtCloudDataSourceIdentifier;
import almero.connector.datasource.DataSource;
import almero.connector.dbt.v2.cloud.extraction.DbtCloudClient;
import almero.connector.dbt.v2.cloud.extraction.DbtManifestConverter;
import almero.connector.dbt.v2.cloud.extraction.model.account.Account;
import almero.connector.dbt.v2.cloud.extraction.model.artifacts.Node;
import almero.connector.dbt.v2.cloud.extraction.model.artifacts.manifest.Manifest;
import almero.connector.dbt.v2.cloud.extraction.model.run.Run;
import almero.connector.property.PropertyDefinition;
import almero.connector.synchronize.SynchronizeConnection;

public class DbtCloudConnection implements SynchronizeConnection {
    private static final SimpleLogger log = SimpleLogger.of(DbtCloudConnection.class);

    public static final String DBT_CLOUD_DATA_SOURCE_NAME = "DBT Cloud - %s";

    private final DbtCloudClient dbtCloudClient;
    private final DbtManifestConverter dbtManifestConverter;
    private final String connectionName;

    public DbtCloudConnection(DbtCloudClient dbtCloudClient, String connectionName) {
        this.dbtCloudClient = dbtCloudClient;
        this.dbtManifestConverter = new DbtManifestConverter();
        this.connectionName = connectionName;
    }

    @Override
    public List<DataSource> getDataSources() {
        return List.of(DataSource
                .builder()
                .name(String.format(DBT_CLOUD_DATA_SOURCE_NAME, dbtCloudClient.getHostname()))
                .identifier(datasource())
                .build());
    }

    /**
     * Builds a fresh identifier from the hostname on each call, so getDataSources and every
     * converted item get identifiers derived from the same value.
     */
    private @NonNull DbtCloudDataSourceIdentifier datasource() {
        return DbtCloudDataSourceIdentifier.of(this.dbtCloudClient.getHostname());
    }

    @Override
    public Set<PropertyDefinition> getProperties() {
        return DbtCloudMetadata.getAllMetadata();
    }

    @Override
    public void close() {
    }

    @Override
    public Stream<Item> synchronize() {
        TracingContext ctx = TracingContext.synchronize(connectionName);
        log.entry("dbt_cloud_start_synchronization").context(ctx).info();

        List<Account> accounts = this.dbtCloudClient.listAccounts(ctx);
        // An empty account list ends the run with an error log and an empty stream rather than an
        // exception.
        if (accounts.isEmpty()) {
            log.entry("dbt_cloud_could_not_retrieve_accounts").context(ctx).error();
            return Stream.empty();
        }
        log.entry("dbt_cloud_accounts_found").context(ctx)
                .with("accounts_number", accounts.size()).context(ctx).info();

        // Scanning is eager: every account and manifest is processed before the stream below is
        // created.
        List<Item> scannedItems = synchronizeAccounts(accounts, ctx);

        log.entry("dbt_cloud_synchronization_complete").context(ctx)
                .with("data_process_number", scannedItems.size())
                .with("account_number", accounts.size())
                .info();
        return scannedItems.stream();
    }

    private List<Item> synchronizeAccounts(List<Account> accounts, TracingContext ctx) {
        List<Item> scannedItems = new ArrayList<>();
        for (Account account : accounts) {
            // For each account, retrieve the last successful run of each job
            String accountId = account.getId();
            log.entry("dbt_cloud_scanning_account").context(ctx)
                    .with("account_id", accountId).info();
            // Only one run per job is kept, so each job contributes at most one manifest per
            // account.
            Map<String, Run> jobToLastSuccessfulRun = getLastSuccessfulRunsByJob(ctx, accountId);
            log.entry("dbt_cloud_found_job_with_successful_run").context(ctx)
                    .with("runs_number", jobToLastSuccessfulRun.size()).debug();

            for (Map.Entry<String, Run> entry : jobToLastSuccessfulRun.entrySet()) {
                String jobId = entry.getKey();
                Run lastSuccessfulRun = entry.getValue();

                Manifest runManifest = this.dbtCloudClient.retrieveManifest(ctx, accountId, lastSuccessfulRun.getId());
                // A missing manifest skips only this job; the other jobs and accounts are still
                // converted.
                if (runManifest == null) {
                    log.entry("dbt_cloud_could_not_retrieve_manifest").context(ctx).warn();
                    continue;
                }
                Map<String, Node> nodes = runManifest.getNodes();
                // Lookup map for the converter holding both nodes and sources. It is a copy, so
                // the manifest's own node map stays unchanged, and on a shared key the source
                // entry replaces the node.
                Map<String, Node> nodesWithSources = new HashMap<>(nodes);
                nodesWithSources.putAll(runManifest.getSources());
                String adapterType = runManifest.getMetadata().getAdapterType();
                // Only entries from getNodes are converted, not sources, and null results from the
                // converter are dropped by the filter.
                List<Item> convertedDataProcesses = nodes
                        .values()
                        .stream()
                        .map(node -> dbtManifestConverter.convertNode(node,
                                nodesWithSources,
                                adapterType,
                                datasource()))
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList());
                log.entry("dbt_cloud_converted_data_processes").context(ctx)
                        .with("job_id", jobId)
                        .with("last_successful_run", lastSuccessfulRun.getId())
                        .with("data_process_number", convertedDataProcesses.size())
                        .info();
                scannedItems.addAll(convertedDataProcesses);
            }
        }
        return scannedItems;
    }

    private Map<String, Run> getLastSuccessfulRunsByJob(TracingContext ctx, String accountId) {
        // The stream from listRuns is drained into a list before the selection loop runs.
        List<Run> runs = this.dbtCloudClient.listRuns(ctx, accountId)
                .collect(Collectors.toUnmodifiableList());
        Map<String, Run> jobToLastSuccessfulRun = new HashMap<>();
        for (Run run: runs) {
            // Only runs whose status equals 10 take part in the selection; all others are ignored.
            if (run.getStatus() == 10) {
                String jobId = run.getJobId();
                // The first matching run seen for a job is stored as it is, even if its creation
                // date cannot be parsed.
                if (!jobToLastSuccessfulRun.containsKey(jobId)) {
                    jobToLastSuccessfulRun.put(jobId, run);
                } else {
                    Run savedRun = jobToLastSuccessfulRun.get(jobId);
                    Date savedRunDate = toDate(savedRun.getCreatedAt());
                    Date currentRunDate = toDate(run.getCreatedAt());
                    // A stored run whose date failed to parse is replaced by a later-seen run
                    // whose date parses.
                    if (savedRunDate == null && currentRunDate != null) {
                        jobToLastSuccessfulRun.put(jobId, run);
                    }
                    // When both dates parse, the strictly newer run wins and on equal times the
                    // earlier-seen run stays. A run with an unparseable date never replaces one
                    // with a valid date.
                    if (savedRunDate != null && currentRunDate != null && currentRunDate.after(savedRunDate)) {
                        jobToLastSuccessfulRun.put(jobId, run);
                    }
                }
            }
        }
        return jobToLastSuccessfulRun;
    }

    /**
     * Converts a run's creation timestamp to a Date for comparison; the pattern needs exactly six
     * fraction digits and an offset such as +00:00.
     */
    private Date toDate(String dateString) {
        try {
            // The API writes microseconds, e.g. "2024-01-01 12:00:00.900000+00:00".
            return Date.from(OffsetDateTime.parse(dateString, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSSXXX", Locale.ROOT)).toInstant());
        } catch (Exception e) {
            // Any parse failure, including a null input, yields null, which the selection logic
            // treats as an unknown date.
            return null;
        }
    }
}
