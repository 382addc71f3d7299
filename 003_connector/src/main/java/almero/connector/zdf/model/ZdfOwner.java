/*
 * The owner of a descriptor item, reported as a contact when the email is valid.
 */
package almero.connector.zdf.model;

import lombok.Data;

@Data
public class ZdfOwner {
    private String email;
    private String role;
    private String firstname;
    private String lastname;
}
