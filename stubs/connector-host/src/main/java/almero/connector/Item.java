/*
 * Stand-in for the catalog host's connector SDK (v2 API): anything a synchronization yields.
 */
package almero.connector;

public interface Item {
}
