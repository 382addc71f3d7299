/*
 * Profile output with no fields of its own; toString yields just "OtherOutput[]".
 */
package almero.connector.dbt.v1.etl.json.profile;

import java.util.StringJoiner;

public class OtherOutput extends DbtOutput {
    @Override
    public String toString() {
        return new StringJoiner(", ", OtherOutput.class.getSimpleName() + "[", "]")
            .toString();
    }
}
