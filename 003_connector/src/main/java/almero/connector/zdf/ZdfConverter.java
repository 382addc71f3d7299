/*
 * Turns parsed descriptor objects into source items and computes the path keys that identify them.
 * Datasets and processes are mapped with their fields, keys, owners and technical metadata.
 * Dataset references in process inputs and outputs become item references built from a path and an
 * optional connection code. Path strings are split on unescaped slashes, so a segment can hold a
 * literal slash written as backslash-slash. Everything is static and stateless, and ZdfDataHandler
 * keys its maps with the same zeepath methods.
 */
package almero.connector.zdf;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

import scala.Option;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.zeepath.ZeePaths;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.jdk.JDataType;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.libs.time.TimeKeeper;
import almero.connector.source.ForeignKey;
import almero.connector.source.InternItemReference;
import almero.connector.source.SourceContactRelation;
import almero.connector.source.SourceDataset;
import almero.connector.source.SourceField;
import almero.connector.source.SourceProcess;
import almero.connector.source.ZeePath;
import almero.connector.zdf.model.FileRef;
import almero.connector.zdf.model.ZdfDataset;
import almero.connector.zdf.model.ZdfDatasetRef;
import almero.connector.zdf.model.ZdfField;
import almero.connector.zdf.model.ZdfForeignKey;
import almero.connector.zdf.model.ZdfItem;
import almero.connector.zdf.model.ZdfOwner;
import almero.connector.zdf.model.ZdfProcess;
import almero.connector.zdf.model.ZdfVisualization;

public class ZdfConverter {
    private static final SimpleLogger log = SimpleLogger.of(ZdfConverter.class);

    /**
     * An identification key takes precedence over the explicit connection code: its first segment
     * is the connection, e.g. "pg/public/orders" gives "pg". The result is null when the key
     * splits into no segments, or when neither value is set.
     */
    @Nullable
    public static String connectionCode(ZdfDatasetRef ref) {
        var identificationKey = ref.getIdentificationKey();
        if (identificationKey != null) {
            List<String> segments = splitPath(identificationKey);
            return !segments.isEmpty() ? segments.get(0) : null;
        }
        return ref.getConnectionCode();
    }

    /**
     * With an identification key, the first segment is dropped as the connection code, e.g.
     * "pg/public/orders" gives public/orders. Otherwise the explicit zeepath is split whole.
     * Returns null when neither is set.
     */
    @Nullable
    public static ZeePath zeepath(ZdfDatasetRef ref) {
        List<String> segments;
        var identificationKey = ref.getIdentificationKey();
        var zeepath = ref.getZeepath();
        if (identificationKey == null && zeepath == null) {
            return null;
        }
        if (identificationKey != null) {
            segments = splitPath(identificationKey);
            segments = segments.subList(1, segments.size());
        } else {
            segments = splitPath(zeepath);
        }

        return ZeePaths.zeePath(segments);
    }

    /**
     * Without an explicit path, the path is a type word followed by the item name, e.g. a process
     * named load gives transformation/load. Any other ZdfItem subclass is rejected with a logged
     * UnsupportedOperationException.
     */
    public static ZeePath zeepath(TracingContext ctx, ZdfItem item) {
        List<String> zeepath;
        String path = item.getPath();
        if (path == null || path.isEmpty()) {
            if (item instanceof ZdfDataset) {
                zeepath = List.of("dataset", item.getName());
            } else if (item instanceof ZdfProcess) {
                zeepath = List.of("transformation", item.getName());
            } else if (item instanceof ZdfVisualization) {
                zeepath = List.of("report", item.getName());
            } else {
                throw log.entry("zdf_zeepath_unsupported_item_type").context(ctx).with("item_type", item.getClass().getName()).exception(UnsupportedOperationException::new);
            }
        } else {
            // The empty case was handled above, so charAt(0) is in range here.
            if (path.charAt(0) == '/') {
                path = path.substring(1);
            }
            zeepath = splitPath(path);
        }
        return ZeePaths.zeePath(zeepath);
    }

    /**
     * Precondition: path is non-empty, since charAt(0) is read. The lookbehind means a slash
     * preceded by a backslash does not separate segments, and each segment then has
     * backslash-slash turned back into a slash. For example, a/b\/c/d gives a, b/c, d.
     * String.split drops trailing empty segments, so a/b/ gives a, b.
     */
    private static List<String> splitPath(String path) {
        if (path.charAt(0) == '/') {
            path = path.substring(1);
        }
        return Arrays.stream(path.split("(?<!\\\\)/")).map(s -> s.replace("\\/", "/")).collect(Collectors.toList());
    }


    /**
     * Copies the dataset's descriptive attributes into technical metadata keyed by ZdfMetadata
     * constants. The native path is the escaped form of zeepath(ctx, dataset), the same path
     * ZdfDataHandler stores the dataset under. Primary key columns are the fields whose primaryKey
     * flag is TRUE, with a null flag counting as false.
     */
    public static SourceDataset datasetToSourceItem(TracingContext ctx, ZdfDataset dataset) {
        var technicalMetaData = PropertyValueMap.create()
                .put(ZdfMetadata.TYPE, dataset.getType())
                .put(ZdfMetadata.FORMAT, dataset.getFormat())
                .put(ZdfMetadata.NUMBER_OF_ROWS, dataset.getNumberOfRows())
                .put(ZdfMetadata.DISK_USAGE, dataset.getDiskUsage())
                .put(ZdfMetadata.LOCATION, dataset.getLocation())
                .put(ZdfMetadata.TAGS, dataset.getTags())
                .put(ZdfMetadata.PROJECT, dataset.getProject())
                .put(ZdfMetadata.CATALOG, dataset.getCatalog())
                .put(ZdfMetadata.SCHEMA, dataset.getSchema())
                .put(ZdfMetadata.REPLICATION_FACTOR, dataset.getReplicationFactor())
                .put(ZdfMetadata.SOURCE_SYSTEM, dataset.getSourceSystem())
                .put(ZdfMetadata.ORIGIN, dataset.getOrigin())
                .put(ZdfMetadata.CREATED_BY, dataset.getCreatedBy())
                .put(ZdfMetadata.UPDATED_BY, dataset.getUpdatedBy())
                .put(ZdfMetadata.CREATION_DATE, dataset.getCreationDate())
                .put(ZdfMetadata.UPDATE_DATE, dataset.getUpdateDate())
                .put(ZdfMetadata.COMMENTS, dataset.getComments())
                .put(ZdfMetadata.DATABASE, dataset.getDatabase());

        List<SourceContactRelation> contactList = extractOwner(dataset.getOwner());

        return ConnectorBuilders.sourceDataset(dataset.getName())
                .nativePath(zeepath(ctx, dataset).escapedValue())
                .fields(fieldsToSourceFields(dataset.getFields()))
                .contactRelations(contactList)
                .markdownDescription(dataset.getDescription())
                .technicalMetadata(technicalMetaData)
                .primaryKey(dataset.getFields() == null ? List.<String>of() : dataset.getFields().stream().filter((field) -> Boolean.TRUE.equals(field.getPrimaryKey())).map(ZdfField::getName).collect(Collectors.toList()))
                .foreignKeys(foreignKeys(dataset.getForeignKeys()))
                .updateTime(TimeKeeper.now())
                .build();
    }


    /**
     * Null or empty input gives an empty immutable list. The native type falls back to the data
     * type and then to the literal unknown. The data type falls back to the resolved native type.
     * For example, a field with only nativeType VARCHAR is mapped through dataType("VARCHAR"),
     * which gives Unknown.
     */
    public static List<SourceField> fieldsToSourceFields(List<ZdfField> fields) {
        if (fields == null || fields.isEmpty()) {
            return List.of();
        }
        // A lambda can only capture effectively final variables, so the running index lives in an
        // AtomicInteger. On this sequential stream, fields are numbered 0, 1, 2 in list order.
        AtomicInteger index = new AtomicInteger();
        return fields.stream()
                .map((field) -> {
                    var nativeType = field.getNativeType();
                    if (nativeType == null) {
                        nativeType = field.getDataType();
                        if (nativeType == null) {
                            nativeType = "unknown";
                        }
                    }
                    var dataType = field.getDataType();
                    if (dataType == null) {
                        dataType = nativeType;
                    }
                    // The name doubles as the key, null nullable or multivalued flags count as
                    // false, and format, length and encoding go into the source properties.
                    return ConnectorBuilders.sourceField(field.getName())
                            .key(field.getName())
                            .nativeIndex(index.getAndIncrement())
                            .nativeType(nativeType)
                            .dataType(dataType(dataType))
                            .description(field.getDescription())
                            .nullable(Boolean.TRUE.equals(field.getNullable()))
                            .multivalued(Boolean.TRUE.equals(field.getMultivalued()))
                            .sourceProperties(PropertyValueMap.create()
                                    .put(ZdfMetadata.FORMAT, field.getFormat())
                                    .put(ZdfMetadata.LENGTH, field.getLength())
                                    .put(ZdfMetadata.ENCODING, field.getEncoding()))
                            .build();
                }).collect(Collectors.toList());
    }

    /**
     * Precondition: the list is non-null. Each key keeps its target dataset, source and target
     * column lists and name as given in the descriptor.
     */
    private static List<ForeignKey> foreignKeys(List<ZdfForeignKey> foreignKeys) {
        return foreignKeys.stream().map(
                key ->
                        ConnectorBuilders.foreignKey(key.getDataset())
                                .sourceFields(key.getSourceFields())
                                .targetFields(key.getTargetFields())
                                .name(key.getName())
                                .build()).collect(Collectors.toList());
    }

    /**
     * Lower-cases with Locale.ROOT so matching does not depend on the default locale; under a
     * Turkish locale, "INTEGER" would otherwise lower-case to a dotless form and miss its case.
     */
    private static JDataType dataType(String type) {
        switch (type.toLowerCase(Locale.ROOT)) {
            case "boolean":
                return JDataType.Boolean;
            case "byte":
                return JDataType.Byte;
            case "short":
                return JDataType.Short;
            case "integer":
                return JDataType.Integer;
            case "long":
                return JDataType.Long;
            case "float":
                return JDataType.Float;
            case "double":
                return JDataType.Double;
            case "string":
                return JDataType.String;
            case "date":
                return JDataType.Date;
            case "timestamp":
                return JDataType.Timestamp;
            case "binary":
                return JDataType.Binary;
            case "struct":
                return JDataType.Struct;
            // Words not listed, such as int, varchar or decimal, are reported as Unknown rather
            // than rejected.
            default:
                return JDataType.Unknown;
        }
    }

    /**
     * Processes carry only the descriptor file's relative path as technical metadata. Inputs and
     * outputs become item references through toItemReferenceList.
     */
    public static SourceProcess processToSourceItem(TracingContext ctx, ZdfProcess process, FileRef fileRef) {
        PropertyValueMap technicalMetaData = PropertyValueMap.create().put(ZdfMetadata.FILE_PATH,fileRef.relativePath());

        return ConnectorBuilders.sourceProcess(process.getName())
                .nativePath(zeepath(ctx, process).escapedValue())
                .itemReferenceIn(toItemReferenceList(process.getInputs()))
                .itemReferenceOut(toItemReferenceList(process.getOutputs()))
                .contactRelations(extractOwner(process.getOwner()))
                .markdownDescription(process.getDescription())
                .technicalMetadata(technicalMetaData)
                .updateTime(TimeKeeper.now())
                .build();
    }


    /**
     * Returns at most one contact. An owner is dropped without a log entry when absent or when
     * ConnectorBuilders.isValidEmail rejects its email, so an owner given only by name is not
     * reported.
     */
    public static List<SourceContactRelation> extractOwner(ZdfOwner contact) {

        if (contact == null) {
            return List.of();
        }

        var email = contact.getEmail();
        if (!ConnectorBuilders.isValidEmail(email)) {
            return List.of();
        }

        return List.of(
                ConnectorBuilders.contact(contact.getRole())
                        .email(email)
                        .firstName(contact.getFirstname())
                        .lastName(contact.getLastname())
                        .build());
    }

    /**
     * Precondition: the list is non-null. Each path may be null when a reference has neither an
     * identification key nor a zeepath. The connection code is wrapped with Option.apply, which
     * turns null into None.
     */
    public static List<InternItemReference> toItemReferenceList(List<ZdfDatasetRef> refList) {
        return refList.stream()
                .map(ref -> new InternItemReference(zeepath(ref), Option.apply(connectionCode(ref))))
                .collect(Collectors.toList());
    }
}
