/*
 * Jackson model of the profile config block with four optional settings, plus value equality,
 * hashing and a readable toString.
 */
package almero.connector.dbt.v1.etl.json.profile;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * Snake-case naming maps partialParse to partial_parse, useColors to use_colors, printerWidth to
 * printer_width and sendAnonymousUsageStats to send_anonymous_usage_stats without per-field
 * annotations.
 */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class DbtConfig {

    /**
     * Boxed types keep a missing key as null, distinct from an explicit false or zero, and equals
     * treats a null field as equal only to null.
     */
    Boolean partialParse;
    Boolean useColors;
    Integer printerWidth;
    Boolean sendAnonymousUsageStats;

    public Boolean getPartialParse() {
        return partialParse;
    }

    public void setPartialParse(Boolean partialParse) {
        this.partialParse = partialParse;
    }

    public Boolean getUseColors() {
        return useColors;
    }

    public void setUseColors(Boolean useColors) {
        this.useColors = useColors;
    }

    public Integer getPrinterWidth() {
        return printerWidth;
    }

    public void setPrinterWidth(Integer printerWidth) {
        this.printerWidth = printerWidth;
    }

    public Boolean getSendAnonymousUsageStats() {
        return sendAnonymousUsageStats;
    }

    public void setSendAnonymousUsageStats(Boolean sendAnonymousUsageStats) {
        this.sendAnonymousUsageStats = sendAnonymousUsageStats;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance is never equal
        // to a plain DbtConfig.
        if (o == null || getClass() != o.getClass()) return false;
        DbtConfig dbtConfig = (DbtConfig) o;
        return Objects.equals(partialParse, dbtConfig.partialParse) && Objects.equals(useColors, dbtConfig.useColors) && Objects.equals(printerWidth, dbtConfig.printerWidth) && Objects.equals(sendAnonymousUsageStats, dbtConfig.sendAnonymousUsageStats);
    }

    @Override
    public int hashCode() {
        return Objects.hash(partialParse, useColors, printerWidth, sendAnonymousUsageStats);
    }

    @Override
    public String toString() {
        // Prints the raw field values, so unset settings appear as null, for example
        // DbtConfig[partialParse=true, useColors=null, printerWidth=80,
        // sendAnonymousUsageStats=false].
        return new StringJoiner(", ", DbtConfig.class.getSimpleName() + "[", "]")
            .add("partialParse=" + partialParse)
            .add("useColors=" + useColors)
            .add("printerWidth=" + printerWidth)
            .add("sendAnonymousUsageStats=" + sendAnonymousUsageStats)
            .toString();
    }
}
