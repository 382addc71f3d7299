/*
 * Stand-in for the S3 SDK's generic unmarshaller interface (early XML API): one call that turns an
 * input context into a model object.
 */
package software.amazon.awssdk.core.runtime.transform;

public interface Unmarshaller<T, C> {

    T unmarshall(C in) throws Exception;
}
