/*
 * Stand-in for the catalog host SDK's ItemCode: the code of the item kind a connector declares.
 */
package almero.connector.spi;

public record ItemCode(String code) {

    public static ItemCode dataProcessCode() {
        return new ItemCode("dataprocess");
    }
}
