/*
 * Jackson bean for an external table block of four optional strings, with the snake_case keys
 * file_format, row_format and tbl_properties mapped onto camelCase fields.
 */
package almero.connector.dbt.v1.etl.json.manifest;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.Nullable;

public class DbtExternalTable {

    @Nullable
    private String location;
    @JsonProperty("file_format")
    @Nullable
    private String fileFormat;
    @JsonProperty("row_format")
    @Nullable
    private String rowFormat;
    @JsonProperty("tbl_properties")
    @Nullable
    private String tblProperties;

    @Nullable
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Nullable
    public String getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    @Nullable
    public String getRowFormat() {
        return rowFormat;
    }

    public void setRowFormat(String rowFormat) {
        this.rowFormat = rowFormat;
    }

    @Nullable
    public String getTblProperties() {
        return tblProperties;
    }

    public void setTblProperties(@Nullable String tblProperties) {
        this.tblProperties = tblProperties;
    }

}
