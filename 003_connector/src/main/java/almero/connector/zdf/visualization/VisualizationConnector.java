/*
 * Collects visualizations described in JSON files that a FileFinder locates, and turns them into
 * catalog items. Inventory parses each file directly and lists, as distinct source paths, its
 * visualizations, their embedded datasets and the lineage processes whose outputs hit one of those
 * datasets. Item extraction instead goes through a ZdfDataHandler built on the first call,
 * resolving one path to a visualization and returning its datasets, the processes producing them
 * and the visualization itself. close releases the file finder.
 */
package almero.connector.zdf.visualization;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

import almero.connector.commons.json.JsonMapper;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.zeepath.ZeePathProcessor;
import almero.connector.commons.zeepath.ZeePaths;
import almero.connector.jdk.ConnectorBuilders;
import almero.connector.jdk.JVisualizationCollect;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.libs.time.TimeKeeper;
import almero.connector.source.SourceDataset;
import almero.connector.source.SourceItem;
import almero.connector.source.SourcePath;
import almero.connector.source.SourceProcess;
import almero.connector.source.SourceVisualization;
import almero.connector.source.ZeePath;
import almero.connector.zdf.FileFinder;
import almero.connector.zdf.ZdfConverter;
import almero.connector.zdf.ZdfDataHandler;
import almero.connector.zdf.ZdfMetadata;
import almero.connector.zdf.model.FileItem;
import almero.connector.zdf.model.FileRef;
import almero.connector.zdf.model.VisualizationRoot;
import almero.connector.zdf.model.ZdfDataset;
import almero.connector.zdf.model.ZdfItem;
import almero.connector.zdf.model.ZdfProcess;
import almero.connector.zdf.model.ZdfVisualization;

public class VisualizationConnector extends JVisualizationCollect {
    private static final SimpleLogger log = SimpleLogger.of(VisualizationConnector.class);

    @NotNull
    private final FileFinder fileFinder;
    private final String connectionCode;
    /**
     * Null until loadData runs on the first doExtractItems call, then reused; getVisualization and
     * getProcessByOutput may only be called after loadData.
     */
    private ZdfDataHandler dataHandler;


    public VisualizationConnector(@NotNull FileFinder fileFinder, String connectionCode) {
        this.fileFinder = fileFinder;
        this.connectionCode = connectionCode;
    }

    @Override
    public void close() {
        fileFinder.close();
    }

    @Override
    public Iterator<SourcePath> doInventory() {
        TracingContext ctx = TracingContext.inventory(connectionCode);
        log.entry("zdf_visualization_inventory_start")
                .context(ctx)
                .info();
        // Each found file is parsed on its own, so a file that fails contributes an empty stream
        // instead of aborting the whole inventory.
        List<SourcePath> visualizations = fileFinder.findAlmeroFiles(ctx).stream()
                .flatMap(path -> fileInventory(ctx, path))
                .collect(Collectors.toList());
        log.entry("zdf_visualization_inventory_success")
                .context(ctx)
                .with("item_count", visualizations.size())
                .info();
        return visualizations.iterator();
    }

    @Override
    public Iterable<SourceItem> doExtractItems(ZeePath path) {
        TracingContext ctx = TracingContext.extractItem(connectionCode, path);
        loadData(ctx);

        // The parser looks the path up among the loaded visualizations; a null lookup is dropped
        // by the filter, and defaultResult supplies an empty list when nothing is produced.
        return (Iterable) ZeePathProcessor.builder("zdf_visualization_extract_items")
                .parser(p -> dataHandler.getVisualization(p))
                .filter(Objects::nonNull)
                .processor(fileItem -> extractVisualization(ctx, path, fileItem))
                .defaultResult(List::of)
                .build()
                .process(ctx, path);
    }

    /**
     * The null check means files are found and loaded once per connector instance; later
     * extractions reuse that data even if the files change on disk.
     */
    private void loadData(TracingContext ctx) {
        if (dataHandler == null) {
            dataHandler = new ZdfDataHandler();
            List<FileRef> files = fileFinder.findAlmeroFiles(ctx);
            dataHandler.loadVisualizations(ctx, files);
        }
    }

    /**
     * Unlike extraction, inventory reads the file itself and never touches dataHandler.
     */
    private Stream<SourcePath> fileInventory(TracingContext ctx, FileRef fileRef) {
        try {
            VisualizationRoot root = JsonMapper.of().readFromFile(fileRef.getPath(), VisualizationRoot.class);
            if (root == null) {
                return Stream.empty();
            }
            List<ZdfDataset> datasets = root.getVisualizations()
                    .stream()
                    .flatMap(v -> v.getDatasets().stream())
                    .collect(Collectors.toList());
            // Dataset zeepaths go into a set so each process output is matched by lookup. Example:
            // datasets A and B; a process with outputs [B, C] is kept because B is in the set, one
            // with outputs [C] is dropped.
            Set<ZeePath> datasetZeePaths = datasets.stream()
                    .map(ds -> ZdfConverter.zeepath(ctx, ds))
                    .collect(Collectors.toSet());
            Stream<ZdfProcess> processes = root.getLineage()
                    .stream()
                    .filter(p -> p.getOutputs().stream()
                            .map(ZdfConverter::zeepath)
                            .anyMatch(datasetZeePaths::contains));

            // Visualizations, then datasets, then processes are concatenated; distinct removes
            // repeats such as one dataset embedded in two visualizations of the same file.
            return Stream.of(
                    root.getVisualizations().stream().map(v -> sourcePath(ctx, v)),
                    datasets.stream().map(ds -> sourcePath(ctx, ds)),
                    processes.map(p -> sourcePath(ctx, p))
            ).flatMap(s -> s).distinct();
        } catch (Exception e) {
            // Any read or conversion failure is logged quietly with the file reference, and the
            // file then yields no paths.
            log.entry("zdf_visualization_json_conversion_failed")
                    .context(ctx)
                    .with("file_path", fileRef)
                    .quiet()
                    .error(e);
        }
        return Stream.empty();
    }

    /**
     * The zeepath identifies the item and its name becomes the display name.
     */
    private SourcePath sourcePath(TracingContext ctx, ZdfItem item) {
        ZeePath zeepath = ZdfConverter.zeepath(ctx, item);
        return ZeePaths.sourcePath(zeepath, item.getName());
    }

    private List<SourceItem> extractVisualization(TracingContext ctx, ZeePath path, FileItem<ZdfVisualization> fileItem) {
        ZdfVisualization item = fileItem.getItem();

        // Datasets are converted first because their native paths are the keys used to look up
        // producing processes.
        List<SourceDataset> embeddedDatasets = item.getDatasets()
                .stream()
                .map(ds -> ZdfConverter.datasetToSourceItem(ctx, ds))
                .collect(Collectors.toList());

        // Each process found by output carries the file it came from, which is passed on to the
        // converter.
        Stream<SourceProcess> processes = embeddedDatasets.stream()
                .map(SourceDataset::nativePath)
                .flatMap(p -> dataHandler.getProcessByOutput(p).stream())
                .map(process -> ZdfConverter.processToSourceItem(ctx, process.getItem(), process.getFileRef()));

        PropertyValueMap technicalMetadata = PropertyValueMap.create()
                .put(ZdfMetadata.TYPE, item.getType())
                .put(ZdfMetadata.FORMAT, item.getFormat())
                .put(ZdfMetadata.DISK_USAGE, item.getDiskUsage())
                .put(ZdfMetadata.LOCATION, item.getLocation())
                .put(ZdfMetadata.TAGS, item.getTags())
                .put(ZdfMetadata.PROJECT, item.getProject())
                .put(ZdfMetadata.SOURCE_SYSTEM, item.getSourceSystem())
                .put(ZdfMetadata.ORIGIN, item.getOrigin())
                .put(ZdfMetadata.CREATED_BY, item.getCreatedBy())
                .put(ZdfMetadata.UPDATED_BY, item.getUpdatedBy())
                .put(ZdfMetadata.CREATION_DATE, item.getCreationDate())
                .put(ZdfMetadata.UPDATE_DATE, item.getUpdateDate())
                .put(ZdfMetadata.COMMENTS, item.getComments());

        // The visualization's native path is the requested path, and embedded datasets are
        // referenced by the same escaped native paths as the dataset items returned with it;
        // updateTime is the extraction time, not a file time.
        SourceVisualization visualization = ConnectorBuilders.sourceVisualization(item.getName())
                .nativePath(path.escapedValue())
                .embeddedDataset(
                        embeddedDatasets.stream()
                                .map(d -> d.nativePath().escapedValue())
                                .collect(Collectors.toList()))
                .markdownDescription(item.getDescription())
                .contactRelations(ZdfConverter.extractOwner(item.getOwner()))
                .technicalMetadata(technicalMetadata)
                .updateTime(TimeKeeper.now())
                .build();

        // Datasets come first, then processes, with the visualization last.
        return Stream.concat(
                Stream.concat(embeddedDatasets.stream(), processes),
                Stream.of(visualization)
        ).collect(Collectors.toList());
    }

}
