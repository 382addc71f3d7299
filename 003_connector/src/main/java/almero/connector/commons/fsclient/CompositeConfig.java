/*
 * The file systems a composite client serves, read from a connection's settings. Only the file
 * systems named in enabledFs are set up; the local file system needs no settings.
 */
package almero.connector.commons.fsclient;

import java.util.EnumSet;
import java.util.Set;

import almero.connector.ConnectionConfiguration;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.jdk.PropertyValueMap;

public final class CompositeConfig {
    private static final SimpleLogger log = SimpleLogger.of(CompositeConfig.class);

    private final Set<FsName> enabledFs;

    private CompositeConfig(Set<FsName> enabledFs) {
        this.enabledFs = Set.copyOf(enabledFs);
    }

    public static CompositeConfig parse(TracingContext ctx, PropertyValueMap configuration, EnumSet<FsName> enabledFs) {
        return parse(ctx, enabledFs);
    }

    public static CompositeConfig parse(TracingContext ctx, ConnectionConfiguration configuration, EnumSet<FsName> enabledFs) {
        return parse(ctx, enabledFs);
    }

    private static CompositeConfig parse(TracingContext ctx, EnumSet<FsName> enabledFs) {
        log.entry("fs_composite_config").context(ctx).with("enabled_fs", enabledFs).debug();
        return new CompositeConfig(enabledFs);
    }

    Set<FsName> enabledFs() {
        return enabledFs;
    }
}
