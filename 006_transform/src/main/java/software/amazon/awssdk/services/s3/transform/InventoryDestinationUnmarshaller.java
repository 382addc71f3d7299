/*
 * Reads an InventoryDestination from a StAX XML event stream. Its only recognised child,
 * S3BucketDestination, is delegated to a nested unmarshaller that consumes that element's events
 * from the same context. This loop then resumes and returns once the enclosing element closes or
 * the document ends.
 */
package software.amazon.awssdk.services.s3.transform;

import javax.xml.stream.events.XMLEvent;

import software.amazon.awssdk.awscore.protocol.xml.StaxUnmarshallerContext;
import software.amazon.awssdk.core.runtime.transform.Unmarshaller;
import software.amazon.awssdk.services.s3.model.InventoryDestination;

public class InventoryDestinationUnmarshaller implements
                                              Unmarshaller<InventoryDestination, StaxUnmarshallerContext> {

    @Override
    public InventoryDestination unmarshall(StaxUnmarshallerContext context) throws Exception {
        InventoryDestination.Builder inventoryDestination = InventoryDestination.builder();

        int originalDepth = context.getCurrentDepth();
        // For a call made at depth 2, children are matched at depth 3. A call at document start
        // adds one more level to step past the root element.
        int targetDepth = originalDepth + 1;
        if (context.isStartOfDocument()) {
            targetDepth += 1;
        }


        while (true) {
            XMLEvent xmlEvent = context.nextEvent();

            if (xmlEvent.isEndDocument()) {
                return inventoryDestination.build();
            }

            if (xmlEvent.isAttribute() || xmlEvent.isStartElement()) {

                if (context.testExpression("S3BucketDestination", targetDepth)) {
                    inventoryDestination.s3BucketDestination(InventoryS3BucketDestinationUnmarshaller.getInstance().unmarshall(
                            context));
                    continue;
                }

            } else if (xmlEvent.isEndElement()) {
                // Returning only when the depth falls below the starting depth lets inner elements
                // close without ending the parse.
                if (context.getCurrentDepth() < originalDepth) {
                    return inventoryDestination.build();
                }
            }
        }
    }

    private static final InventoryDestinationUnmarshaller INSTANCE = new InventoryDestinationUnmarshaller();

    public static InventoryDestinationUnmarshaller getInstance() {
        return INSTANCE;
    }
}
