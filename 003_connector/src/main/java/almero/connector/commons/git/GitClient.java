/*
 * Keeps a local checkout of the configured Git repository up to date using JGit.
 * prepareWorkingDirectory pulls when the working directory already holds a .git folder and clones
 * into it otherwise. Every operation reads the URL, branch, credentials and directory from the one
 * immutable GitConfig given at construction, so one client serves one repository. Clone and pull
 * log a start entry and a success entry, and any failure becomes an unchecked GitException built
 * by the logger. cleanWorkingDirectory deletes the whole directory and only logs its own failures.
 */
package almero.connector.commons.git;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.jetbrains.annotations.NotNull;

import almero.connector.commons.git.model.GitConfig;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;

public class GitClient {
    @NotNull
    private final GitConfig config;
    private static final SimpleLogger log = SimpleLogger.of(GitClient.class);

    public GitClient(@NotNull GitConfig config) {
        this.config = config;
    }

    @NotNull
    public GitConfig config() {
        return config;
    }

    public void prepareWorkingDirectory(TracingContext ctx) {
        final Path workDir = config.getWorkDir();
        // Only the presence of .git is checked, so any directory without it, even a non-empty one,
        // goes to clone.
        if (Files.exists(workDir.resolve(".git"))) {
            pullRepository(ctx);
        } else {
            cloneRepository(ctx);
        }
    }

    public void cloneRepository(TracingContext ctx) {
        log.entry("git_clone_repository")
                .context(ctx)
                .with("repository_url", config.getRepositoryUrl().toASCIIString())
                .with("branch", config.getBranch())
                .with("work_dir", config.getWorkDir())
                .info();
        try {
            // The Git handle from call() holds an open repository; try-with-resources closes it at
            // once because only the files left on disk are needed.
            try (Git ignored = Git.cloneRepository()
                    .setURI(config.getRepositoryUrl().toASCIIString())
                    .setDirectory(config.getWorkDir().toFile())
                    .setBranch(config.getBranch())
                    .setCredentialsProvider(config.credentials())
                    .call()) {
                // the cloned repository is only closed
            }
            log.entry("git_clone_success")
                    .context(ctx)
                    .with("repository_url", config.getRepositoryUrl().toASCIIString())
                    .with("branch", config.getBranch())
                    .with("work_dir", config.getWorkDir())
                    .info();
        } catch (GitAPIException e) {
            // The logger's exception method builds a GitException through its (message, cause)
            // constructor and returns it for this throw, so the failure is both logged and raised.
            throw log.entry("git_clone_failed")
                    .context(ctx)
                    .with("repositoryUrl", config.getRepositoryUrl().toASCIIString())
                    .with("branch", config.getBranch())
                    .with("work_dir", config.getWorkDir())
                    .exception(e, GitException::new);
        }
    }

    public void pullRepository(TracingContext ctx) {
        log.entry("git_pull_repository")
                .context(ctx)
                .with("repository_url", config.getRepositoryUrl().toASCIIString())
                .with("branch", config.getBranch())
                .with("work_dir", config.getWorkDir())
                .info();
        try (Git git = Git.open(config.getWorkDir().toFile())) {
            // Rebase replays local commits on top of the fetched ones instead of making a merge
            // commit. The configured branch is not passed to the pull; it appears only in the log
            // entries.
            git.pull()
                    .setRebase(true)
                    .setCredentialsProvider(config.credentials())
                    .call();
            log.entry("git_pull_success")
                    .context(ctx)
                    .with("repository_url", config.getRepositoryUrl().toASCIIString())
                    .with("branch", config.getBranch())
                    .with("work_dir", config.getWorkDir())
                    .info();
        } catch (IOException | GitAPIException e) {
            // Git.open can fail with an IOException before any network call, and that case is
            // wrapped the same way as Git errors.
            throw log.entry("git_pull_failed")
                    .context(ctx)
                    .with("repository_url", config.getRepositoryUrl().toASCIIString())
                    .with("branch", config.getBranch())
                    .with("work_dir", config.getWorkDir())
                    .exception(e, GitException::new);
        }
    }

    public void cleanWorkingDirectory() {
        try {
            // A missing directory is a no-op and writes no log entry.
            if (Files.exists(config.getWorkDir())) {
                FileUtils.deleteDirectory(config.getWorkDir().toFile());
                log.entry("git_directory_clean_success")
                        .with("work_dir", config.getWorkDir())
                        .info();
            }
        } catch (IOException e) {
            // Deletion errors are logged and swallowed, so the caller carries on even if part of
            // the directory remains.
            log.entry("git_directory_clean_failed")
                    .error(e);
        }
    }
}
