/*
 * Wraps DbtCloudApi so that API failures and empty replies become empty results with a log entry,
 * not exceptions. Accounts come back from a single call. Runs come back as a stream built by
 * PaginatedIterable.byOffset, which calls getRuns with the offsets it generates. Each page
 * requests fetchOffsetSize runs. A manifest is fetched per account and run and is null when the
 * fetch fails.
 */
package almero.connector.dbt.v2.cloud.extraction;

import feign.FeignException;

import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.collection.PaginatedIterable;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.dbt.v2.cloud.extraction.model.account.Account;
import almero.connector.dbt.v2.cloud.extraction.model.artifacts.manifest.Manifest;
import almero.connector.dbt.v2.cloud.extraction.model.response.SingleResponse;
import almero.connector.dbt.v2.cloud.extraction.model.run.Run;

public class DbtCloudClient {

  private static final SimpleLogger log = SimpleLogger.of(DbtCloudClient.class);
  @NotNull private final DbtCloudApi api;
  @NotNull private final String hostname;
  /**
   * Page size for run listing, sent as the limit query parameter on each getRuns call.
   */
  private final long fetchOffsetSize;

  public DbtCloudClient(
      @NotNull DbtCloudApi api, @NotNull String hostname, long fetchOffsetSize) {
    this.api = api;
    this.hostname = hostname;
    this.fetchOffsetSize = fetchOffsetSize;
  }

  @NotNull
  public String getHostname() {
    return hostname;
  }

  @NotNull
  public List<Account> listAccounts(@NotNull final TracingContext ctx) {
    log.entry("dbt_cloud_get_accounts_start").context(ctx).debug();
    try {
      SingleResponse<List<Account>> response = api.listAccounts();
      if (response != null) {
        List<Account> accounts = response.getData();
        if (accounts != null && !accounts.isEmpty()) {
          log.entry("dbt_cloud_get_accounts_success")
              .context(ctx)
              .with("accounts_number", accounts.size())
              .debug();
          return accounts;
        }
      }
      log.entry("dbt_cloud_get_accounts_empty").context(ctx).debug();
    } catch (FeignException e) {
      log.entry("dbt_cloud_get_accounts_failed").context(ctx).error(e);
    }
    return List.of();
  }

  @NotNull
  public Stream<Run> listRuns(TracingContext ctx, String accountId) {
    // Each offset comes from PaginatedIterable. getRuns never throws FeignException, so a failed
    // page appears as an empty page.
    return PaginatedIterable.byOffset(offset -> getRuns(ctx, accountId, offset)).stream();
  }

  @NotNull
  private List<Run> getRuns(
      @NotNull final TracingContext ctx, String accountId, int offset) {
    log.entry("dbt_cloud_get_runs_start")
        .context(ctx)
        .with("offset", offset)
        .with("limit", fetchOffsetSize)
        .info();
    try {
      SingleResponse<List<Run>> response = api.listRuns(accountId, fetchOffsetSize, offset);
      if (response != null) {
        List<Run> runs = response.getData();
        if (runs != null && !runs.isEmpty()) {
          log.entry("dbt_cloud_get_runs_success")
              .context(ctx)
              .with("offset", offset)
              .with("runs_count", runs.size())
              .info();
          return runs;
        }
      }
      log.entry("dbt_cloud_get_runs_empty").context(ctx).with("offset", offset).info();
    } catch (FeignException e) {
      log.entry("dbt_cloud_get_runs_failed").context(ctx).with("offset", offset).error(e);
    }
    return List.of();
  }

  @Nullable
  public Manifest retrieveManifest(TracingContext ctx, String accountId, String runId) {
    try {
      Manifest manifest = api.retrieveManifest(accountId, runId);
      return manifest;
    } catch (FeignException e) {
      log.entry("dbt_cloud_get_manifest_failed")
          .with("account_id", accountId)
          .with("run_id", runId)
          .error(e);
    }
    return null;
  }
}
