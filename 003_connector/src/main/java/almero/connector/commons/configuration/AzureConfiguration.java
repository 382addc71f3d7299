/*
 * Connection settings of Azure storage access, shown as one section of a connector's form.
 * Only local files are read so far (FsName.FILE), so no client uses these settings yet.
 */
package almero.connector.commons.configuration;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;
import almero.connector.source.SourceSection;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

public final class AzureConfiguration {
    public static final StringSourceConnectionConfigurationProperty AZURE_ACCOUNT_NAME =
        ConnectorBuilders.stringConfig(UUID.fromString("4cc6b95d-6b95-4b38-992f-19b231589479"), ConfigPropertyKey.of("azure.account_name"), "Azure Storage Account Name");
    public static final PasswordSourceConnectionConfigurationProperty AZURE_ACCOUNT_KEY =
        ConnectorBuilders.passwordConfig(UUID.fromString("481a2a6b-67ef-4041-a0b6-7e74ebe0dff8"), ConfigPropertyKey.of("azure.account_key"), "Azure Storage Account Key");

    private AzureConfiguration() {
    }

    public static SourceSection section() {
        return ConnectorBuilders.sourceSection("Azure")
            .property(AZURE_ACCOUNT_NAME)
            .property(AZURE_ACCOUNT_KEY)
            .build();
    }
}
