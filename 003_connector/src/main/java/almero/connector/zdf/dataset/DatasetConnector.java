/*
 * Collects dataset items from JSON files located by a FileFinder. Inventory reads each file the
 * finder returns as a DatasetRoot and turns every dataset in it into a SourcePath named after the
 * dataset. Extraction resolves a ZeePath against a ZdfDataHandler that is loaded once, on first
 * use, and returns the dataset item followed by every process recorded with that path as its
 * output. The same finder serves both inventory and extraction, and it is closed together with the
 * connector.
 */
package almero.connector.zdf.dataset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

import almero.connector.commons.json.JsonMapper;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.zeepath.ZeePathProcessor;
import almero.connector.commons.zeepath.ZeePaths;
import almero.connector.jdk.JDatasetCollect;
import almero.connector.source.SourceItem;
import almero.connector.source.SourcePath;
import almero.connector.source.ZeePath;
import almero.connector.zdf.FileFinder;
import almero.connector.zdf.ZdfConverter;
import almero.connector.zdf.ZdfDataHandler;
import almero.connector.zdf.model.DatasetRoot;
import almero.connector.zdf.model.FileItem;
import almero.connector.zdf.model.FileRef;
import almero.connector.zdf.model.ZdfDataset;
import almero.connector.zdf.model.ZdfProcess;

public class DatasetConnector extends JDatasetCollect {

    private static final SimpleLogger log = SimpleLogger.of(DatasetConnector.class);


    @NotNull
    private final FileFinder fileFinder;

    @NotNull
    private final String connectionCode;

    /**
     * Built lazily by loadData on the first extraction and then kept for the connector's lifetime.
     * It stays null until then, so every use must come after a loadData call.
     */
    private ZdfDataHandler dataHandler;


    public DatasetConnector(@NotNull FileFinder fileFinder, @NotNull String connectionCode) {
        this.fileFinder = fileFinder;
        this.connectionCode = connectionCode;
    }

    @Override
    public void close() {
        fileFinder.close();
    }


    @Override
    public Iterator<SourcePath> doInventory() {
        // Each inventory rescans the finder's files and parses them again, while extraction reuses
        // the cached handler. The result is collected into a list before returning so that the
        // item count can be logged.
        final TracingContext ctx = TracingContext.inventory(connectionCode);
        log.entry("zdf_dataset_inventory_start").context(ctx).info();

        final List<SourcePath> inventoryList = fileFinder.
                findAlmeroFiles(ctx)
                .stream().flatMap(path -> fileInventory(ctx, path))
                .collect(Collectors.toList());

        log.entry("zdf_dataset_inventory_success")
                .context(ctx)
                .with("item_count", inventoryList.size())
                .info();
        return inventoryList.iterator();

    }

    @Override
    public Iterable<SourceItem> doExtractItems(final ZeePath path) {
        final TracingContext ctx = TracingContext.extractItem(connectionCode, path);
        // Must run before the processor is built, because its parser and its processor both
        // dereference dataHandler.
        loadData(ctx);
        // The path is parsed into a dataset through the handler, and a null lookup is filtered out
        // before the processor builds the items. List::of supplies an empty list as the default
        // result.
        return ZeePathProcessor.builder("zdf_dataset_extract_item")
                .parser(p -> dataHandler.getDataset(p))
                .filter(java.util.Objects::nonNull)
                .processor(fileItem -> extractDataset(ctx, path, fileItem))
                .defaultResult(List::of)
                .build().process(ctx, path);
    }

    /**
     * Loads only once: later calls reuse the handler, so files added or changed afterwards are not
     * seen by extraction on this instance, although a new inventory would still list them.
     */
    private void loadData(final TracingContext ctx) {
        if (dataHandler == null) {
            dataHandler = new ZdfDataHandler();
            List<FileRef> files = fileFinder.findAlmeroFiles(ctx);
            dataHandler.loadDatasets(ctx, files);
        }
    }

    /**
     * Parses one file as a DatasetRoot and yields one SourcePath per dataset. A null parse gives
     * an empty stream. An exception while reading the file is logged and the file is skipped, so
     * one unreadable file does not abort the whole inventory.
     */
    private Stream<SourcePath> fileInventory(final TracingContext ctx, final FileRef fileRef) {
        try {
            DatasetRoot root = JsonMapper.of().readFromFile(fileRef.getPath(), DatasetRoot.class);
            if (root == null) {
                return Stream.empty();
            }
            return root.getDatasets()
                    .stream().map(d -> sourcePath(ctx, d));
        } catch (Exception e) {
            log.entry("zdf_dataset_json_conversion_failed")
                    .context(ctx).with("file_path", fileRef).quiet().error(e);
            return Stream.empty();
        }
    }

    /**
     * The ZeePath comes from ZdfConverter, and the dataset name becomes the SourcePath's display
     * name.
     */
    private SourcePath sourcePath(final TracingContext ctx, final ZdfDataset dataset) {
        final ZeePath zeepath = ZdfConverter.zeepath(ctx, dataset);
        return ZeePaths.sourcePath(zeepath, dataset.getName());
    }

    /**
     * The dataset item always comes first in the list. It is followed by one process item for each
     * process the handler indexes with this path as output, each converted together with the file
     * reference it came from.
     */
    private List<SourceItem> extractDataset(final TracingContext ctx, final ZeePath path, final FileItem<ZdfDataset> fileItem) {
        ArrayList<SourceItem> result = new ArrayList<>();
        final ZdfDataset item = fileItem.getItem();
        result.add(ZdfConverter.datasetToSourceItem(ctx, item));

        for (final FileItem<ZdfProcess> process : dataHandler.getProcessByOutput(path)) {
            result.add(ZdfConverter.processToSourceItem(ctx, process.getItem(), process.getFileRef()));
        }
        return result;
    }


}
