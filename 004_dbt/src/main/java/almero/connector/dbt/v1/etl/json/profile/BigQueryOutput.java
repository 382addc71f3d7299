/*
 * Profile output carrying a project and a dataset, extending the DbtOutput equality, hashing and
 * string form with both fields.
 */
package almero.connector.dbt.v1.etl.json.profile;

import java.util.Objects;
import java.util.StringJoiner;

public final class BigQueryOutput extends DbtOutput {

    private String project;
    private String dataset;

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getDataset() {
        return dataset;
    }

    public void setDataset(String dataset) {
        this.dataset = dataset;
    }

    /**
     * Routes a schema value into dataset, so a profile that gives schema instead of dataset fills
     * the same field; there is no schema getter.
     */
    public void setSchema(String schema) {
        setDataset(schema);
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        BigQueryOutput that = (BigQueryOutput) o;
        return Objects.equals(project, that.project) && Objects.equals(dataset, that.dataset);
    }

    @Override
    public int hashCode() {
        // Mixes the superclass hash with both fields so that objects equal under equals also hash
        // alike.
        return Objects.hash(super.hashCode(), project, dataset);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", BigQueryOutput.class.getSimpleName() + "[", "]")
            .add("type='" + getType() + "'")
            .add("project='" + project + "'")
            .add("dataset='" + dataset + "'")
            .toString();
    }
}
