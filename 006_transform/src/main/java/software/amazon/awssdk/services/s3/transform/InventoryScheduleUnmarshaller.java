/*
 * Reads an InventorySchedule from a StAX XML event stream, taking the Frequency child as a string
 * into a builder. The loop pulls one event at a time from the shared context. It ends when the
 * enclosing element closes or the document ends, building whatever was set by then.
 */
package software.amazon.awssdk.services.s3.transform;

import javax.xml.stream.events.XMLEvent;

import software.amazon.awssdk.awscore.protocol.xml.SimpleTypeStaxUnmarshallers.*;
import software.amazon.awssdk.awscore.protocol.xml.StaxUnmarshallerContext;
import software.amazon.awssdk.core.runtime.transform.Unmarshaller;
import software.amazon.awssdk.services.s3.model.InventorySchedule;

public class InventoryScheduleUnmarshaller implements Unmarshaller<InventorySchedule, StaxUnmarshallerContext> {

    @Override
    public InventorySchedule unmarshall(StaxUnmarshallerContext context) throws Exception {
        InventorySchedule.Builder inventorySchedule = InventorySchedule.builder();

        int originalDepth = context.getCurrentDepth();
        int targetDepth = originalDepth + 1;
        if (context.isStartOfDocument()) {
            targetDepth += 1;
        }


        while (true) {
            XMLEvent xmlEvent = context.nextEvent();

            if (xmlEvent.isEndDocument()) {
                return inventorySchedule.build();
            }

            if (xmlEvent.isAttribute() || xmlEvent.isStartElement()) {

                // Only a Frequency element matched at targetDepth is read, so the value must sit
                // directly under the schedule element.
                if (context.testExpression("Frequency", targetDepth)) {
                    inventorySchedule.frequency(StringUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

            } else if (xmlEvent.isEndElement()) {
                // An end element that leaves the depth below the starting depth means this
                // schedule's element has closed.
                if (context.getCurrentDepth() < originalDepth) {
                    return inventorySchedule.build();
                }
            }
        }
    }

    private static final InventoryScheduleUnmarshaller INSTANCE = new InventoryScheduleUnmarshaller();

    public static InventoryScheduleUnmarshaller getInstance() {
        return INSTANCE;
    }
}
