/*
 * Reads an InventoryFilter from a StAX XML event stream, setting the Prefix string from the
 * matching child element and ignoring every other element. It stops and builds the filter once the
 * element it was entered on closes or the document ends, so an absent Prefix yields a filter with
 * no prefix set.
 */
package software.amazon.awssdk.services.s3.transform;

import javax.xml.stream.events.XMLEvent;

import software.amazon.awssdk.awscore.protocol.xml.SimpleTypeStaxUnmarshallers.*;
import software.amazon.awssdk.awscore.protocol.xml.StaxUnmarshallerContext;
import software.amazon.awssdk.core.runtime.transform.Unmarshaller;
import software.amazon.awssdk.services.s3.model.InventoryFilter;

public class InventoryFilterUnmarshaller implements
                                        Unmarshaller<InventoryFilter, StaxUnmarshallerContext> {

    @Override
    public InventoryFilter unmarshall(StaxUnmarshallerContext context) throws Exception {
        InventoryFilter.Builder inventoryFilter = InventoryFilter.builder();

        int originalDepth = context.getCurrentDepth();
        // The target depth is one below the current element, plus one more at document start
        // because the root element is still ahead in the stream.
        int targetDepth = originalDepth + 1;
        if (context.isStartOfDocument()) {
            targetDepth += 1;
        }


        while (true) {
            XMLEvent xmlEvent = context.nextEvent();

            if (xmlEvent.isEndDocument()) {
                return inventoryFilter.build();
            }

            if (xmlEvent.isAttribute() || xmlEvent.isStartElement()) {

                if (context.testExpression("Prefix", targetDepth)) {
                    inventoryFilter.prefix(StringUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

            } else if (xmlEvent.isEndElement()) {
                if (context.getCurrentDepth() < originalDepth) {
                    return inventoryFilter.build();
                }
            }
        }
    }

    /**
     * Shared stateless instance returned by getInstance.
     */
    private static final InventoryFilterUnmarshaller INSTANCE = new InventoryFilterUnmarshaller();

    public static InventoryFilterUnmarshaller getInstance() {
        return INSTANCE;
    }
}
