/*
 * Builds an InventoryS3BucketDestination from the StAX events of one element. It reads events
 * until that element closes or the document ends, hands each recognised child to the shared string
 * unmarshaller and sets the matching builder field. It keeps no per-call state in fields, so the
 * one instance from getInstance serves every caller.
 */
package software.amazon.awssdk.services.s3.transform;

import javax.xml.stream.events.XMLEvent;

import software.amazon.awssdk.awscore.protocol.xml.SimpleTypeStaxUnmarshallers.*;
import software.amazon.awssdk.awscore.protocol.xml.StaxUnmarshallerContext;
import software.amazon.awssdk.core.runtime.transform.Unmarshaller;
import software.amazon.awssdk.services.s3.model.InventoryS3BucketDestination;

/**
 * Reads AccountId, Bucket, Format and Prefix as strings. Other children, such as Encryption, are
 * skipped.
 */
public class InventoryS3BucketDestinationUnmarshaller implements
                                                      Unmarshaller<InventoryS3BucketDestination, StaxUnmarshallerContext> {

    @Override
    public InventoryS3BucketDestination unmarshall(StaxUnmarshallerContext context) throws Exception {
        InventoryS3BucketDestination.Builder inventoryS3BucketDestination = InventoryS3BucketDestination.builder();

        // Children are one level deeper, or two at the start of a document: depth 0 gives a target
        // of 2.
        int originalDepth = context.getCurrentDepth();
        // If the context stands at depth 2 when this is called, targetDepth is 3, so Bucket is
        // matched only at depth 3.
        int targetDepth = originalDepth + 1;
        if (context.isStartOfDocument()) {
            targetDepth += 1;
        }


        // The loop ends only by returning. An exception from nextEvent or from a child
        // unmarshaller goes to the caller, and the builder is dropped.
        while (true) {
            XMLEvent xmlEvent = context.nextEvent();

            if (xmlEvent.isEndDocument()) {
                return inventoryS3BucketDestination.build();
            }

            // A child that never appears leaves its field unset in the builder. A child that
            // appears twice calls its setter twice.
            if (xmlEvent.isAttribute() || xmlEvent.isStartElement()) {

                if (context.testExpression("AccountId", targetDepth)) {
                    inventoryS3BucketDestination.accountId(StringUnmarshaller.getInstance().unmarshall(context));
                    // continue skips the end-element branch for this event and goes on to fetch
                    // the next one.
                    continue;
                }

                if (context.testExpression("Bucket", targetDepth)) {
                    inventoryS3BucketDestination.bucket(StringUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

                if (context.testExpression("Format", targetDepth)) {
                    inventoryS3BucketDestination.format(StringUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

                if (context.testExpression("Prefix", targetDepth)) {
                    inventoryS3BucketDestination.prefix(StringUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

            } else if (xmlEvent.isEndElement()) {
                // Below the starting depth, this element has closed.
                if (context.getCurrentDepth() < originalDepth) {
                    return inventoryS3BucketDestination.build();
                }
            }
        }
    }

    /**
     * The class has no instance fields, so this one object is what getInstance hands to every
     * caller.
     */
    private static final InventoryS3BucketDestinationUnmarshaller INSTANCE = new InventoryS3BucketDestinationUnmarshaller();

    public static InventoryS3BucketDestinationUnmarshaller getInstance() {
        return INSTANCE;
    }
}
