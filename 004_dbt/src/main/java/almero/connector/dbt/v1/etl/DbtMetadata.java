/*
 * Declares the technical metadata fields dbt items can carry, each with a fixed UUID and a display
 * label; DbtConnectorFactory registers all ten in its configuration.
 */
package almero.connector.dbt.v1.etl;

import java.util.UUID;

import almero.connector.jdk.ConnectorBuilders;
import almero.connector.source.InstantSourceTechnicalMetadata;
import almero.connector.source.LongTextSourceTechnicalMetadata;
import almero.connector.source.StringSourceTechnicalMetadata;
import almero.connector.source.TagsSourceTechnicalMetadata;

/**
 * Constants only; a new field here is reported only once it is also listed in
 * DbtConnectorFactory.configuration().
 */
public final class DbtMetadata {

    /**
     * The name of the DBT project.
     */
    public static final StringSourceTechnicalMetadata DBT_PROJECT_MD = ConnectorBuilders.stringData(UUID.fromString("50f5b895-fc39-4045-9e6d-4b26d2fbbadf"), "Project");

    /**
     * The type of the dbt resource.
     */
    public static final StringSourceTechnicalMetadata DBT_TYPE_MD = ConnectorBuilders.stringData(UUID.fromString("afe00bd0-0c8a-40e1-891d-6698fd3e503c"), "Type");

    /**
     * Database and Schema are plain string fields, like Project and Type.
     */
    public static final StringSourceTechnicalMetadata DBT_DATABASE_MD = ConnectorBuilders.stringData(UUID.fromString("5013de14-09c4-49a3-b3c9-13cfb623031a"), "Database");

    public static final StringSourceTechnicalMetadata DBT_SCHEMA_MD = ConnectorBuilders.stringData(UUID.fromString("74283f47-aa3b-4dcb-b41b-c49dce8433cb"), "Schema");

    public static final StringSourceTechnicalMetadata DBT_PACKAGE_MD = ConnectorBuilders.stringData(UUID.fromString("70c7644e-3459-419d-837e-174d4a88a31d"), "Package");

    public static final StringSourceTechnicalMetadata DBT_OWNER_MD = ConnectorBuilders.stringData(UUID.fromString("ff71af52-8732-4140-93f5-f6870dc1c87e"), "Owner");

    /**
     * Both time fields are instant-typed, so they take points in time rather than formatted
     * strings.
     */
    public static final InstantSourceTechnicalMetadata DBT_LAST_MODIFIED_MD = ConnectorBuilders.instantData(UUID.fromString("0591909e-7c85-48e6-9cc9-16c2b6ef882b"), "Last Modified");

    public static final InstantSourceTechnicalMetadata DBT_DOC_GENERATION_TIME_MD = ConnectorBuilders.instantData(UUID.fromString("053b1f39-f234-4803-b973-b70dd2b290b1"), "Doc Generation Time");

    /**
     * Built with longTextData, unlike the string fields above, to hold a whole SQL statement.
     */
    public static final LongTextSourceTechnicalMetadata SQL_QUERY = ConnectorBuilders.longTextData(UUID.fromString("18c61716-e110-40c1-8ca2-3a1468842a4a"), "SQL Query");

    /**
     * Tags-typed, so the dialect is stored as tags rather than a single string.
     */
    public static final TagsSourceTechnicalMetadata SQL_QUERY_DIALECT = ConnectorBuilders.tagsData(UUID.fromString("b94ab627-9b06-4866-b304-47028baf5608"), "SQL Query dialect");
}
