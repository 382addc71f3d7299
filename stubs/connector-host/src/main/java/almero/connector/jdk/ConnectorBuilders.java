/*
 * Stand-in for the catalog host SDK's ConnectorBuilders: static factories for the setting and
 * metadata definitions and builders for connector descriptions and items. Lists given to a builder
 * are copied; a list never given is empty.
 */
package almero.connector.jdk;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import almero.connector.config.ConfigPropertyKey;
import almero.connector.source.ConnectorId;
import almero.connector.source.ConnectorType;
import almero.connector.source.ForeignKey;
import almero.connector.source.InstantSourceTechnicalMetadata;
import almero.connector.source.InternItemReference;
import almero.connector.source.LongTextSourceTechnicalMetadata;
import almero.connector.source.PasswordSourceConnectionConfigurationProperty;
import almero.connector.source.SourceConnectionConfigurationProperty;
import almero.connector.source.SourceContactRelation;
import almero.connector.source.SourceDataset;
import almero.connector.source.SourceField;
import almero.connector.source.SourceProcess;
import almero.connector.source.SourcePropertyForm;
import almero.connector.source.SourceSection;
import almero.connector.source.SourceTechnicalMetadata;
import almero.connector.source.SourceVisualization;
import almero.connector.source.StringSourceConnectionConfigurationProperty;
import almero.connector.source.StringSourceTechnicalMetadata;
import almero.connector.source.TagsSourceTechnicalMetadata;
import almero.connector.source.ZeePath;
import almero.connector.spi.SourceConnectorConfiguration;

public final class ConnectorBuilders {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+");

    private ConnectorBuilders() {
    }

    public static StringSourceConnectionConfigurationProperty stringConfig(UUID id, ConfigPropertyKey key, String label) {
        return new StringSourceConnectionConfigurationProperty(id, key, label);
    }

    public static PasswordSourceConnectionConfigurationProperty passwordConfig(UUID id, ConfigPropertyKey key, String label) {
        return new PasswordSourceConnectionConfigurationProperty(id, key, label);
    }

    public static StringSourceTechnicalMetadata stringData(UUID id, String label) {
        return new StringSourceTechnicalMetadata(id, label);
    }

    public static InstantSourceTechnicalMetadata instantData(UUID id, String label) {
        return new InstantSourceTechnicalMetadata(id, label);
    }

    public static LongTextSourceTechnicalMetadata longTextData(UUID id, String label) {
        return new LongTextSourceTechnicalMetadata(id, label);
    }

    public static TagsSourceTechnicalMetadata tagsData(UUID id, String label) {
        return new TagsSourceTechnicalMetadata(id, label);
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static SectionBuilder sourceSection(String name) {
        return new SectionBuilder(name);
    }

    public static FormBuilder sourcePropertyForm(UUID id) {
        return new FormBuilder(id);
    }

    public static ConfigurationBuilder sourceConnectorConfiguration(ConnectorId connectorId) {
        return new ConfigurationBuilder(connectorId);
    }

    public static DatasetBuilder sourceDataset(String name) {
        return new DatasetBuilder(name);
    }

    public static FieldBuilder sourceField(String name) {
        return new FieldBuilder(name);
    }

    public static ForeignKeyBuilder foreignKey(String dataset) {
        return new ForeignKeyBuilder(dataset);
    }

    public static ProcessBuilder sourceProcess(String name) {
        return new ProcessBuilder(name);
    }

    public static VisualizationBuilder sourceVisualization(String name) {
        return new VisualizationBuilder(name);
    }

    public static ContactBuilder contact(String role) {
        return new ContactBuilder(role);
    }

    private static <T> List<T> copy(List<T> list) {
        return list == null ? List.of() : List.copyOf(list);
    }

    private static PropertyValueMap orEmpty(PropertyValueMap map) {
        return map == null ? PropertyValueMap.create() : map;
    }

    public static final class SectionBuilder {
        private final String name;
        private final List<SourceConnectionConfigurationProperty> properties = new ArrayList<>();

        private SectionBuilder(String name) {
            this.name = name;
        }

        public SectionBuilder property(SourceConnectionConfigurationProperty property) {
            properties.add(property);
            return this;
        }

        public SourceSection build() {
            return new SourceSection(name, List.copyOf(properties));
        }
    }

    public static final class FormBuilder {
        private final UUID id;
        private String label;
        private final List<SourceSection> sections = new ArrayList<>();

        private FormBuilder(UUID id) {
            this.id = id;
        }

        public FormBuilder label(String label) {
            this.label = label;
            return this;
        }

        public FormBuilder section(SourceSection section) {
            sections.add(section);
            return this;
        }

        public SourcePropertyForm build() {
            return new SourcePropertyForm(id, label, List.copyOf(sections));
        }
    }

    public static final class ConfigurationBuilder {
        private final ConnectorId connectorId;
        private ConnectorType connectorType;
        private Class<?> connectorClass;
        private SourcePropertyForm dataStorageForm;
        private final List<SourceTechnicalMetadata> technicalMetadata = new ArrayList<>();
        private String itemCode;

        private ConfigurationBuilder(ConnectorId connectorId) {
            this.connectorId = connectorId;
        }

        public ConfigurationBuilder connectorType(ConnectorType connectorType) {
            this.connectorType = connectorType;
            return this;
        }

        public ConfigurationBuilder connectorClass(Class<?> connectorClass) {
            this.connectorClass = connectorClass;
            return this;
        }

        public ConfigurationBuilder dataStorageForm(SourcePropertyForm dataStorageForm) {
            this.dataStorageForm = dataStorageForm;
            return this;
        }

        public ConfigurationBuilder technicalMetadata(SourceTechnicalMetadata metadata) {
            technicalMetadata.add(metadata);
            return this;
        }

        public ConfigurationBuilder itemCode(String itemCode) {
            this.itemCode = itemCode;
            return this;
        }

        public SourceConnectorConfiguration build() {
            return new SourceConnectorConfiguration(connectorId, connectorType, connectorClass, dataStorageForm,
                    List.copyOf(technicalMetadata), itemCode);
        }
    }

    public static final class DatasetBuilder {
        private final String name;
        private ZeePath nativePath;
        private List<SourceField> fields;
        private List<SourceContactRelation> contactRelations;
        private String markdownDescription;
        private PropertyValueMap technicalMetadata;
        private List<String> primaryKey;
        private List<ForeignKey> foreignKeys;
        private Instant updateTime;

        private DatasetBuilder(String name) {
            this.name = name;
        }

        public DatasetBuilder nativePath(String escapedPath) {
            this.nativePath = ZeePath.parse(escapedPath);
            return this;
        }

        public DatasetBuilder fields(List<SourceField> fields) {
            this.fields = fields;
            return this;
        }

        public DatasetBuilder contactRelations(List<SourceContactRelation> contactRelations) {
            this.contactRelations = contactRelations;
            return this;
        }

        public DatasetBuilder markdownDescription(String markdownDescription) {
            this.markdownDescription = markdownDescription;
            return this;
        }

        public DatasetBuilder technicalMetadata(PropertyValueMap technicalMetadata) {
            this.technicalMetadata = technicalMetadata;
            return this;
        }

        public DatasetBuilder primaryKey(List<String> primaryKey) {
            this.primaryKey = primaryKey;
            return this;
        }

        public DatasetBuilder foreignKeys(List<ForeignKey> foreignKeys) {
            this.foreignKeys = foreignKeys;
            return this;
        }

        public DatasetBuilder updateTime(Instant updateTime) {
            this.updateTime = updateTime;
            return this;
        }

        public SourceDataset build() {
            return new SourceDataset(name, nativePath, copy(fields), copy(contactRelations), markdownDescription,
                    orEmpty(technicalMetadata), copy(primaryKey), copy(foreignKeys), updateTime);
        }
    }

    public static final class FieldBuilder {
        private final String name;
        private String key;
        private int nativeIndex;
        private String nativeType;
        private JDataType dataType;
        private String description;
        private boolean nullable;
        private boolean multivalued;
        private PropertyValueMap sourceProperties;

        private FieldBuilder(String name) {
            this.name = name;
        }

        public FieldBuilder key(String key) {
            this.key = key;
            return this;
        }

        public FieldBuilder nativeIndex(int nativeIndex) {
            this.nativeIndex = nativeIndex;
            return this;
        }

        public FieldBuilder nativeType(String nativeType) {
            this.nativeType = nativeType;
            return this;
        }

        public FieldBuilder dataType(JDataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public FieldBuilder description(String description) {
            this.description = description;
            return this;
        }

        public FieldBuilder nullable(boolean nullable) {
            this.nullable = nullable;
            return this;
        }

        public FieldBuilder multivalued(boolean multivalued) {
            this.multivalued = multivalued;
            return this;
        }

        public FieldBuilder sourceProperties(PropertyValueMap sourceProperties) {
            this.sourceProperties = sourceProperties;
            return this;
        }

        public SourceField build() {
            return new SourceField(name, key, nativeIndex, nativeType, dataType, description, nullable, multivalued,
                    orEmpty(sourceProperties));
        }
    }

    public static final class ForeignKeyBuilder {
        private final String dataset;
        private List<String> sourceFields;
        private List<String> targetFields;
        private String name;

        private ForeignKeyBuilder(String dataset) {
            this.dataset = dataset;
        }

        public ForeignKeyBuilder sourceFields(List<String> sourceFields) {
            this.sourceFields = sourceFields;
            return this;
        }

        public ForeignKeyBuilder targetFields(List<String> targetFields) {
            this.targetFields = targetFields;
            return this;
        }

        public ForeignKeyBuilder name(String name) {
            this.name = name;
            return this;
        }

        public ForeignKey build() {
            return new ForeignKey(dataset, copy(sourceFields), copy(targetFields), name);
        }
    }

    public static final class ProcessBuilder {
        private final String name;
        private ZeePath nativePath;
        private List<InternItemReference> itemReferenceIn;
        private List<InternItemReference> itemReferenceOut;
        private List<SourceContactRelation> contactRelations;
        private String markdownDescription;
        private PropertyValueMap technicalMetadata;
        private Instant updateTime;

        private ProcessBuilder(String name) {
            this.name = name;
        }

        public ProcessBuilder nativePath(String escapedPath) {
            this.nativePath = ZeePath.parse(escapedPath);
            return this;
        }

        public ProcessBuilder itemReferenceIn(List<InternItemReference> itemReferenceIn) {
            this.itemReferenceIn = itemReferenceIn;
            return this;
        }

        public ProcessBuilder itemReferenceOut(List<InternItemReference> itemReferenceOut) {
            this.itemReferenceOut = itemReferenceOut;
            return this;
        }

        public ProcessBuilder contactRelations(List<SourceContactRelation> contactRelations) {
            this.contactRelations = contactRelations;
            return this;
        }

        public ProcessBuilder markdownDescription(String markdownDescription) {
            this.markdownDescription = markdownDescription;
            return this;
        }

        public ProcessBuilder technicalMetadata(PropertyValueMap technicalMetadata) {
            this.technicalMetadata = technicalMetadata;
            return this;
        }

        public ProcessBuilder updateTime(Instant updateTime) {
            this.updateTime = updateTime;
            return this;
        }

        public SourceProcess build() {
            return new SourceProcess(name, nativePath, copy(itemReferenceIn), copy(itemReferenceOut),
                    copy(contactRelations), markdownDescription, orEmpty(technicalMetadata), updateTime);
        }
    }

    public static final class VisualizationBuilder {
        private final String name;
        private ZeePath nativePath;
        private List<String> embeddedDataset;
        private List<SourceContactRelation> contactRelations;
        private String markdownDescription;
        private PropertyValueMap technicalMetadata;
        private Instant updateTime;

        private VisualizationBuilder(String name) {
            this.name = name;
        }

        public VisualizationBuilder nativePath(String escapedPath) {
            this.nativePath = ZeePath.parse(escapedPath);
            return this;
        }

        public VisualizationBuilder embeddedDataset(List<String> embeddedDataset) {
            this.embeddedDataset = embeddedDataset;
            return this;
        }

        public VisualizationBuilder contactRelations(List<SourceContactRelation> contactRelations) {
            this.contactRelations = contactRelations;
            return this;
        }

        public VisualizationBuilder markdownDescription(String markdownDescription) {
            this.markdownDescription = markdownDescription;
            return this;
        }

        public VisualizationBuilder technicalMetadata(PropertyValueMap technicalMetadata) {
            this.technicalMetadata = technicalMetadata;
            return this;
        }

        public VisualizationBuilder updateTime(Instant updateTime) {
            this.updateTime = updateTime;
            return this;
        }

        public SourceVisualization build() {
            return new SourceVisualization(name, nativePath, copy(embeddedDataset), copy(contactRelations),
                    markdownDescription, orEmpty(technicalMetadata), updateTime);
        }
    }

    public static final class ContactBuilder {
        private final String role;
        private String email;
        private String firstName;
        private String lastName;

        private ContactBuilder(String role) {
            this.role = role;
        }

        public ContactBuilder email(String email) {
            this.email = email;
            return this;
        }

        public ContactBuilder firstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public ContactBuilder lastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public SourceContactRelation build() {
            return new SourceContactRelation(role, email, firstName, lastName);
        }
    }
}
