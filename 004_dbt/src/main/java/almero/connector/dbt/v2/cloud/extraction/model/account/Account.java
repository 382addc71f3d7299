/*
 * Holds one account record that Jackson reads from or writes to JSON, with each camel-case field
 * mapped to a snake_case property and every value optional.
 */
package almero.connector.dbt.v2.cloud.extraction.model.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Jackson builds the object through the no-argument constructor and the setters Lombok generates,
 * skips unknown JSON properties instead of failing, and leaves null fields out when writing.
 */
@Data
@NoArgsConstructor
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Account {
    private String id;
    private String name;
    private String plan;
    /**
     * Numeric and flag fields are boxed, so a missing property stays null rather than becoming
     * zero or false.
     */
    private Integer runSlots;
    private Integer developerSeats;
    private Integer itSeats;
    private Integer explorerSeats;
    private Integer readOnlySeats;
    private Boolean locked;
    private String lockReason;
    private String lockCause;
    /**
     * Timestamps and dates are kept as raw strings and are not parsed here.
     */
    private String unlockedAt;
    private Boolean pendingCancel;
    private String billingEmailAddress;
    private Integer podMemoryRequestMebibytes;
    private Integer developPodMemoryRequestMebibytes;
    private Integer runDurationLimitSeconds;
    private Integer queueLimit;
    private String enterpriseLoginSlug;
    private Boolean businessCritical;
    private String starterRepoUrl;
    private String gitAuthLevel;
    private String identifier;
    private String trialEndDate;
    private String staticSubdomain;
    private String runLockedUntil;
    private Integer state;
    private String docsJobId;
    private String freshnessJobId;
    /**
     * Both lists start empty, so they are not null when the property is missing from the input.
     */
    private List<MigrationEvent> accountMigrationEvents = new ArrayList<>();
    private List<Group> groups = new ArrayList<>();
    private String createdAt;
    private String updatedAt;
}
