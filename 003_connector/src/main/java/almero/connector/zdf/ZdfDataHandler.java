/*
 * Reads descriptor files into in-memory indexes of datasets, visualizations and processes. Each
 * item is keyed by the path ZdfConverter computes for it and paired with its source file.
 * loadDatasets and loadVisualizations parse each file as JSON, and both also collect the file's
 * lineage processes, indexing each one under every dataset it outputs. The first item seen for a
 * path is kept and later duplicates are only logged, so file order and load-call order decide
 * which copy wins. Lookups see only what has been loaded so far, and the HashMaps have no
 * synchronization.
 */
package almero.connector.zdf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.json.JsonMapper;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.source.ZeePath;
import almero.connector.zdf.model.DatasetRoot;
import almero.connector.zdf.model.FileItem;
import almero.connector.zdf.model.FileRef;
import almero.connector.zdf.model.VisualizationRoot;
import almero.connector.zdf.model.ZdfDataset;
import almero.connector.zdf.model.ZdfDatasetRef;
import almero.connector.zdf.model.ZdfProcess;
import almero.connector.zdf.model.ZdfVisualization;

public class ZdfDataHandler {

    private static final SimpleLogger log = SimpleLogger.of(ZdfDataHandler.class);

    private final Map<ZeePath, FileItem<ZdfVisualization>> visualizationMap = new HashMap<>();
    private final Map<ZeePath, FileItem<ZdfDataset>> datasetMap = new HashMap<>();
    private final Map<ZeePath, FileItem<ZdfProcess>> processMap = new HashMap<>();
    /**
     * Reverse lineage index from an output dataset path to the processes producing it, in load
     * order. Only a process newly stored in processMap is added, so a duplicate process never
     * appears here.
     */
    private final Map<ZeePath, List<FileItem<ZdfProcess>>> processByOutput = new HashMap<>();

    @Nullable
    public FileItem<ZdfDataset> getDataset(ZeePath path) {
        return datasetMap.get(path);
    }

    @Nullable
    public FileItem<ZdfVisualization> getVisualization(ZeePath path) {
        return visualizationMap.get(path);
    }

    /**
     * An unknown path gives an empty list. The unmodifiable wrapper is a read-only view, so it
     * reflects processes later added to the same list.
     */
    public List<FileItem<ZdfProcess>> getProcessByOutput(ZeePath datasetPath) {
        return Collections.unmodifiableList(processByOutput.getOrDefault(datasetPath, List.of()));
    }

    /**
     * Files are handled one at a time. A file that fails to parse or convert is logged quietly as
     * an error and skipped, and items stored before the failure, from earlier files or from this
     * one, stay loaded.
     */
    public void loadDatasets(TracingContext ctx, List<FileRef> files) {
        log.entry("zdf_dataset_load_data").context(ctx).info();
        for (var fileRef : files) {
            try {
                DatasetRoot root = JsonMapper.of().readFromFile(fileRef.getPath(), DatasetRoot.class);
                // A null root is skipped without a log entry.
                if (root != null) {
                    // Datasets are indexed before lineage. The prefix only shapes log entry names,
                    // e.g. zdf_dataset_duplicate_process.
                    loadDataset(ctx, "dataset", fileRef, root.getDatasets());
                    loadLineage(ctx, "dataset", fileRef, root.getLineage());
                }
            } catch (Exception e) {
                log.entry("zdf_dataset_load_failed").context(ctx).with("file_path", fileRef).quiet().error(e);
            }
        }
    }

    public void loadVisualizations(TracingContext ctx, List<FileRef> files) {
        log.entry("zdf_visualization_load_data").context(ctx).info();
        // Shared by both loaders for this file type, so duplicate warnings read
        // zdf_visualization_duplicate_visualization and zdf_visualization_duplicate_process.
        String prefix = "visualization";
        for (var fileRef : files) {
            try {
                VisualizationRoot root = JsonMapper.of().readFromFile(fileRef.getPath(), VisualizationRoot.class);
                if (root != null) {
                    loadVisualization(ctx, prefix, fileRef, root.getVisualizations());
                    loadLineage(ctx, prefix, fileRef, root.getLineage());
                }
            } catch (Exception e) {
                log.entry("zdf_visualization_load_failed").context(ctx).with("file_path", fileRef).quiet().error(e);
            }
        }
    }

    private void loadDataset(TracingContext ctx, String prefix, FileRef fileRef, List<ZdfDataset> datasets) {
        for (var dataset : datasets) {
            var zeepath = ZdfConverter.zeepath(ctx, dataset);
            // putIfAbsent keeps the dataset already stored for this path and returns it, which
            // only triggers the warning; the new one is discarded.
            var old = datasetMap.putIfAbsent(zeepath, FileItem.of(dataset, fileRef));
            if (old != null) {
                log.entry("zdf_" + prefix + "_duplicate_dataset").context(ctx).with("item", dataset).warn();
            }
        }
    }

    private void loadLineage(TracingContext ctx, String prefix, FileRef fileRef, List<ZdfProcess> lineage) {
        for (var process : lineage) {
            var zeepath = ZdfConverter.zeepath(ctx, process);
            var fileItem = FileItem.of(process, fileRef);
            var old = processMap.putIfAbsent(zeepath, fileItem);
            if (old != null) {
                log.entry("zdf_" + prefix + "_duplicate_process").context(ctx).with("item", process).warn();
            } else {
                // A reference with neither identification key nor zeepath yields a null path,
                // which HashMap accepts as a key, so such outputs are grouped together.
                for (ZdfDatasetRef output : process.getOutputs()) {
                    var outputZeePath = ZdfConverter.zeepath(output);
                    processByOutput.computeIfAbsent(outputZeePath, k -> new ArrayList<>()).add(fileItem);
                }
            }
        }
    }

    private void loadVisualization(TracingContext ctx, String prefix, FileRef fileRef, List<ZdfVisualization> visualizations) {
        for (var visu : visualizations) {
            var zeepath = ZdfConverter.zeepath(ctx, visu);
            // As with datasets, the first visualization stored for a path is kept across all
            // files.
            var old = visualizationMap.putIfAbsent(zeepath, FileItem.of(visu, fileRef));
            if (old != null) {
                log.entry("zdf_" + prefix + "_duplicate_visualization").context(ctx).with("item", visu).warn();
            }
        }
    }
}
