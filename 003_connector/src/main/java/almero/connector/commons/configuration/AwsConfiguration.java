/*
 * Connection settings of Amazon Web Services access, shown as one section of a connector's form.
 * Only local files are read so far (FsName.FILE), so no client uses these settings yet.
 */
package almero.connector.commons.configuration;

import java.util.UUID;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;
import almero.connector.source.SourceSection;
import almero.connector.source.StringSourceConnectionConfigurationProperty;

public final class AwsConfiguration {
    public static final StringSourceConnectionConfigurationProperty AWS_ACCESS_KEY_ID =
        ConnectorBuilders.stringConfig(UUID.fromString("d74713fe-10c8-4cf2-9a08-b1c47b92c8d6"), ConfigPropertyKey.of("aws.access_key_id"), "AWS Access Key Id");
    public static final PasswordSourceConnectionConfigurationProperty AWS_SECRET_ACCESS_KEY =
        ConnectorBuilders.passwordConfig(UUID.fromString("e5c8bbf1-b212-4f35-b86d-bb55ee1cc31f"), ConfigPropertyKey.of("aws.secret_access_key"), "AWS Secret Access Key");
    public static final StringSourceConnectionConfigurationProperty AWS_REGION =
        ConnectorBuilders.stringConfig(UUID.fromString("55f19e5f-abb1-4816-ac0f-615fdc0affc3"), ConfigPropertyKey.of("aws.region"), "AWS Region");

    private AwsConfiguration() {
    }

    public static SourceSection awsSection() {
        return ConnectorBuilders.sourceSection("AWS")
            .property(AWS_ACCESS_KEY_ID)
            .property(AWS_SECRET_ACCESS_KEY)
            .property(AWS_REGION)
            .build();
    }
}
