/*
 * Holds the BigQuery project and dataset of one output entry, on top of the type kept by
 * DbtOutput. Equality and hashing combine the parent's result with both fields.
 */
package almero.connector.dbt.v2.etl.json.profile;

import java.util.Objects;
import java.util.StringJoiner;

public final class BigQueryOutput extends DbtOutput {

  // -- ATTRIBUTES
  private String project;
  private String dataset;

  // -- GETTERS & SETTERS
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
   * Schema is an alias for the dataset: both setters write the same field, so whichever runs last
   * wins.
   */
  public void setSchema(String schema) {
    setDataset(schema);
  }

  // -- EQUALS & HASHCODE
  @Override
  public boolean equals(Object o) {
    // The cast below relies on super.equals returning false for any object that is not a
    // BigQueryOutput.
    if (!super.equals(o)) {
      return false;
    }
    BigQueryOutput that = (BigQueryOutput) o;
    return Objects.equals(project, that.project) && Objects.equals(dataset, that.dataset);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), project, dataset);
  }

  // -- METHODS
  @Override
  public String toString() {
    return new StringJoiner(
            ", ", BigQueryOutput.class.getSimpleName() + "[", "]")
        .add("type='" + getType() + "'")
        .add("project='" + project + "'")
        .add("dataset='" + dataset + "'")
        .toString();
  }
}
