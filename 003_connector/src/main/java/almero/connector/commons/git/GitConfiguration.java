/*
 * Declares the Git connection properties a connector exposes and groups them into one "Git
 * Repository" source section. Each property pairs a fixed UUID with a configuration key and a
 * label. GitConfig.create reads the values back through these same constants, which makes them the
 * link between the section shown to users and the parsed configuration.
 */
package almero.connector.commons.git;

import static almero.connector.jdk.ConnectorBuilders.passwordConfig;
import static almero.connector.jdk.ConnectorBuilders.sourceSection;
import static almero.connector.jdk.ConnectorBuilders.stringConfig;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;
import almero.connector.source.SourceSection;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

public class GitConfiguration {
    /**
     * GitConfig.create returns null when this key has no value, so an empty repository URL means
     * no Git source is configured.
     */
    public static final StringSourceConnectionConfigurationProperty GIT_REPO_CONF = stringConfig(UUID.fromString("3f6815e4-88b1-4c3e-a345-45612310b1e5"), ConfigPropertyKey.of("connection.git.repository"), "Git repository URL");
    public static final StringSourceConnectionConfigurationProperty GIT_BRANCH_CONF = stringConfig(UUID.fromString("0f97d71a-edaa-4e52-b646-c411c499495b"), ConfigPropertyKey.of("connection.git.branch"), "Git branch");
    /**
     * Token and password are declared with passwordConfig rather than stringConfig. create accepts
     * either a token alone or a complete username and password pair.
     */
    public static final PasswordSourceConnectionConfigurationProperty GIT_TOKEN_CONF = passwordConfig(UUID.fromString("48d563b6-ceb5-43df-aeb2-e70b26b9dae0"), ConfigPropertyKey.of("connection.git.token"), "Git token");
    public static final StringSourceConnectionConfigurationProperty GIT_USERNAME_CONF = stringConfig(UUID.fromString("01e3d0b2-d4a2-40ea-9ba1-ecbf28145bec"), ConfigPropertyKey.of("connection.git.username"), "Git username");
    public static final PasswordSourceConnectionConfigurationProperty GIT_PASSWORD_CONF = passwordConfig(UUID.fromString("343d4045-cc61-4fd0-bb2d-f87cfd12dfbe"), ConfigPropertyKey.of("connection.git.password"), "Git password");
    public static final StringSourceConnectionConfigurationProperty GIT_WORK_DIR_CONF = stringConfig(UUID.fromString("c975be2c-18ec-4eb2-88ea-5c4bbe303e57"), ConfigPropertyKey.of("connection.git.workdir"), "Git clone working directory");
    /**
     * Declared as a string although it holds a flag; create parses it with Boolean.parseBoolean,
     * so only a case-insensitive "true" turns it on and anything else is false.
     */
    public static final StringSourceConnectionConfigurationProperty GIT_CLEAN_WORK_DIR_CONF = stringConfig(UUID.fromString("05936dff-9f51-4a86-a142-b3a3028d8fed"), ConfigPropertyKey.of("connection.git.cleandir"), "Git clone clean working directory");

    public static SourceSection section() {
        return sourceSection("Git Repository")
                .property(GIT_REPO_CONF)
                .property(GIT_BRANCH_CONF)
                .property(GIT_TOKEN_CONF)
                .property(GIT_USERNAME_CONF)
                .property(GIT_PASSWORD_CONF)
                .property(GIT_WORK_DIR_CONF)
                .property(GIT_CLEAN_WORK_DIR_CONF)
                .build();
    }
}
