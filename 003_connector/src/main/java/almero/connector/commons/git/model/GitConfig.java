/*
 * Immutable, Lombok-generated value that holds everything GitClient needs for one repository.
 * create builds it from connector properties: it requires a repository URL and some form of
 * authentication, fills in defaults for the branch, working directory and clean flag, and parses
 * the URL. credentials() then turns the stored secrets into the JGit provider used by both clone
 * and pull.
 */
package almero.connector.commons.git.model;

import static almero.connector.commons.git.GitConfiguration.GIT_BRANCH_CONF;
import static almero.connector.commons.git.GitConfiguration.GIT_CLEAN_WORK_DIR_CONF;
import static almero.connector.commons.git.GitConfiguration.GIT_PASSWORD_CONF;
import static almero.connector.commons.git.GitConfiguration.GIT_REPO_CONF;
import static almero.connector.commons.git.GitConfiguration.GIT_TOKEN_CONF;
import static almero.connector.commons.git.GitConfiguration.GIT_USERNAME_CONF;
import static almero.connector.commons.git.GitConfiguration.GIT_WORK_DIR_CONF;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.jetbrains.annotations.Nullable;

import almero.connector.ConnectorConfigurationException;
import almero.connector.jdk.PropertyValueMap;

@Getter
@EqualsAndHashCode
@Builder
@ToString
public final class GitConfig {
    /**
     * Used when no branch is configured; HEAD names the remote's current default branch.
     */
    public static final String DEFAULT_BRANCH = "HEAD";
    public static final Path DEFAULT_ROOT_WORK_DIR = Path.of(System.getProperty("almero.scanner.home", ""));

    private final URI repositoryUrl;

    private final String branch;

    @Nullable
    private final String token;

    @Nullable
    private final String username;

    @Nullable
    private final String password;

    private final Path workDir;

    private final boolean clean;

    /**
     * A token takes precedence over username and password, and it is sent as the user name with an
     * empty password. The default provider is reached only by instances made directly through
     * builder(), because create rejects a configuration with neither a token nor a complete pair.
     */
    public CredentialsProvider credentials() {
        if (token != null) {
            return new UsernamePasswordCredentialsProvider(token, "");
        } else if (username != null && password != null) {
            return new UsernamePasswordCredentialsProvider(username, password);
        } else {
            return CredentialsProvider.getDefault();
        }
    }

    public static GitConfig create(PropertyValueMap configuration, String defaultWorkDirName) {
        final var repositoryUrl = configuration.get(GIT_REPO_CONF).orElse(null);
        // With no URL, callers get null rather than an exception, which signals that Git is not
        // configured.
        if (repositoryUrl == null) return null;
        final var token = configuration.get(GIT_TOKEN_CONF).orElse(null);
        final var username = configuration.get(GIT_USERNAME_CONF).orElse(null);
        final var password = configuration.get(GIT_PASSWORD_CONF).orElse(null);
        // Example: a username with no password and no token fails here, while a token alone
        // passes.
        if (token == null && (username == null || password == null)) {
            throw new ConnectorConfigurationException("GIT authentication is required");
        }
        try {
            // Without an explicit workdir, the path is DEFAULT_ROOT_WORK_DIR resolved with
            // defaultWorkDirName; for example, the name repo gives the root followed by /repo.
            final Path workDir = configuration.get(GIT_WORK_DIR_CONF)
                    .map(Path::of)
                    .orElse(DEFAULT_ROOT_WORK_DIR.resolve(defaultWorkDirName));
            return builder()
                    .repositoryUrl(new URI(repositoryUrl))
                    .branch(configuration.get(GIT_BRANCH_CONF).orElse(DEFAULT_BRANCH))
                    .token(token)
                    .username(username)
                    .password(password)
                    .workDir(workDir)
                    .clean(configuration.get(GIT_CLEAN_WORK_DIR_CONF).map(Boolean::parseBoolean).orElse(false))
                    .build();
        } catch (URISyntaxException e) {
            // Only the URI syntax is checked here, not whether the repository can be reached.
            throw new ConnectorConfigurationException(GIT_REPO_CONF, "Invalid GIT repository URL", e);
        }
    }
}
