/*
 * Locates the descriptor files to read, either under a local folder or inside a git working
 * directory. Callers use create to choose the variant from configuration, then call
 * findAlmeroFiles. findAlmeroFiles asks rootPath for the starting location and returns either that
 * single file or every matching regular file beneath it, each paired with the base it is relative
 * to. The git variant prepares its working directory lazily on the first rootPath call. It cleans
 * up on close only if it was prepared, so close belongs after any search.
 */
package almero.connector.zdf;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

import almero.connector.ConnectorConfigurationException;
import almero.connector.commons.git.GitClient;
import almero.connector.commons.git.model.GitConfig;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.zdf.model.FileRef;

public abstract class FileFinder implements AutoCloseable {

    /**
     * Matched with a case-sensitive endsWith, so a name ending in an upper-case form of the
     * extension is not picked up.
     */
    private static final String FILE_EXTENSION = ".almero";
    private static final SimpleLogger log = SimpleLogger.of(FileFinder.class);

    /**
     * Calls may do work: in the git variant the first call prepares the working directory, so
     * findAlmeroFiles reads it once and reuses the value.
     */
    public abstract Path rootPath(TracingContext ctx);

    @Override
    public abstract void close();

    public List<FileRef> findAlmeroFiles(TracingContext ctx) {

        // Does the configured path point to a almero file
        Path rootPath = rootPath(ctx);
        // getFileName is null for a filesystem root or an empty path; the null check sends those
        // to the directory walk below.
        var fileName = rootPath.getFileName();
        if (fileName != null && fileName.toString().endsWith(FILE_EXTENSION) && Files.isRegularFile(rootPath)) {
            // A relative path with one name element, such as a bare file name, has no parent, so
            // the empty path is used as the base.
            Path parent = rootPath.getParent();
            if (parent == null) {
                parent = Path.of("");
            }
            return List.of(FileRef.of(rootPath, parent));
        }

        // List file recursively from the given folder
        try (Stream<Path> files = Files.walk(rootPath)) {
            // Files.walk includes rootPath itself and recurses into subfolders, and
            // try-with-resources closes the stream to release directory handles. A missing
            // rootPath surfaces as an IOException, and the returned list is unmodifiable.
            return files.filter(file -> Files.isRegularFile(file))
                    .filter(p -> getFileName(p).endsWith(FILE_EXTENSION))
                    .map(p -> FileRef.of(p, rootPath))
                    .collect(Collectors.toUnmodifiableList());
        } catch (IOException e) {
            // The IOException is logged with the path and rethrown as the unchecked
            // FindFileException produced from the log entry.
            throw log.entry("zdf_find_almero_files_failure").context(ctx).with("path", rootPath).exception(e, FindFileException::new);
        }
    }

    /**
     * Tolerates null: a null path or one without a name element yields an empty name, which never
     * matches the extension.
     */
    private static @NotNull String getFileName(Path p) {
        return Optional.ofNullable(p).map(Path::getFileName).map(Path::toString).orElse("");
    }

    /**
     * Git settings take precedence. When GitConfig.create returns non-null, the folder path names
     * a subfolder of the clone and must be relative. Without git, the folder path is mandatory.
     */
    public static FileFinder create(PropertyValueMap configuration, String connectorId) {
        // Abstraction over local/git
        GitConfig gitConfig = GitConfig.create(configuration, connectorId);
        // An absent folder property becomes null so that both branches below can test for it.
        var path = configuration.get(ZdfConfiguration.FOLDER_PATH_CONF).map(value -> Path.of(value)).orElse(null);
        if (gitConfig == null) {
            if (path == null) {
                throw new ConnectorConfigurationException("Git repo or filepath is required");
            }
            return FileFinder.ofLocal(path);
        }
        var client = new GitClient(Objects.requireNonNull(gitConfig));
        if (path == null) {
            // With git and no folder, the empty path resolves against the work dir to the work dir
            // itself, so the whole repository is searched.
            path = Path.of("");
        } else if (path.isAbsolute()) {
            // Path.resolve returns an absolute argument unchanged, which would ignore the work
            // dir, so absolute paths are rejected.
            throw new ConnectorConfigurationException(ZdfConfiguration.FOLDER_PATH_CONF, "Should be relative to the git repository");
        }
        return FileFinder.ofGit(client, path);
    }

    public static FileFinder ofLocal(Path folder) {
        return new LocalFileFinder(folder);
    }

    public static FileFinder ofGit(GitClient client, Path folder) {
        return new GitFileFinder(Objects.requireNonNull(folder), Objects.requireNonNull(client));
    }

    private static class LocalFileFinder extends FileFinder {
        private final Path folder;

        private LocalFileFinder(Path folder) {
            this.folder = folder;
        }

        @Override
        public Path rootPath(TracingContext ctx) {
            return folder;
        }

        @Override
        public void close() {
            // do nothing
        }
    }

    private static class GitFileFinder extends FileFinder {
        private final Path folder;
        private final GitClient client;
        /**
         * Set only after prepareWorkingDirectory returns. If that call throws, the flag stays
         * false and the next rootPath call tries again. The field has no synchronization.
         */
        private boolean prepared;

        private GitFileFinder(@NotNull Path folder, @NotNull GitClient client) {
            this.folder = folder;
            this.client = client;
        }

        @Override
        public Path rootPath(TracingContext ctx) {
            if (!prepared) {
                client.prepareWorkingDirectory(ctx);
                prepared = true;
            }
            // Resolved on every call, e.g. work dir /tmp/repo and folder docs give /tmp/repo/docs.
            return client.config().getWorkDir().resolve(folder);
        }

        @Override
        public void close() {
            // Cleanup needs both a prepared directory and the clean flag in the git config, so
            // closing a finder that never searched does nothing.
            if (prepared && client.config().isClean()) {
                client.cleanWorkingDirectory();
            }
        }
    }
}
