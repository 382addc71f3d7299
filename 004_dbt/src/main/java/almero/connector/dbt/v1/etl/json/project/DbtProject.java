/*
 * Jackson-bound holder for a project's name, profile and target path, exposed only through
 * getters, with toString rendering "DbtProject[name='…', profile='…', targetPath='…']".
 */
package almero.connector.dbt.v1.etl.json.project;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.StringJoiner;

public class DbtProject {
    private String name;
    private String profile;

    /**
     * The hyphenated JSON key cannot be a Java field name, so it is mapped explicitly.
     */
    @JsonProperty("target-path")
    private String targetPath;

    public String getName() {
        return name;
    }

    public String getProfile() {
        return profile;
    }

    public String getTargetPath() {
        return targetPath;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", DbtProject.class.getSimpleName() + "[", "]")
                .add("name='" + name + "'")
                .add("profile='" + profile + "'")
                .add("targetPath='" + targetPath + "'")
                .toString();
    }
}
