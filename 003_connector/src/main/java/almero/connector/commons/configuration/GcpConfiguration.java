/*
 * Connection settings of Google Cloud access, shown as one section of a connector's form.
 * Only local files are read so far (FsName.FILE), so no client uses these settings yet.
 */
package almero.connector.commons.configuration;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;
import almero.connector.source.SourceSection;

public final class GcpConfiguration {
    public static final PasswordSourceConnectionConfigurationProperty GCP_CREDENTIALS_JSON =
        ConnectorBuilders.passwordConfig(UUID.fromString("1a8a8bfd-d92c-4c10-a074-280cd2e12efb"), ConfigPropertyKey.of("gcp.credentials_json"), "GCP Service Account Key (JSON)");

    private GcpConfiguration() {
    }

    public static SourceSection section() {
        return ConnectorBuilders.sourceSection("Google Cloud")
            .property(GCP_CREDENTIALS_JSON)
            .build();
    }
}
