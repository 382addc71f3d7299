/*
 * Output subtype that adds no fields; its string form is just OtherOutput[], showing no inherited
 * values.
 */
package almero.connector.dbt.v2.etl.json.profile;

import java.util.StringJoiner;

public class OtherOutput extends DbtOutput {
  @Override
  public String toString() {
    return new StringJoiner(", ", OtherOutput.class.getSimpleName() + "[", "]")
        .toString();
  }
}
