/*
 * Reads an InventoryConfiguration from a StAX XML event stream by walking events until its
 * enclosing element closes or the document ends. Nested Destination, Filter and Schedule elements
 * are handed to their own unmarshallers, which consume events from the same context. Simple values
 * go through the string and boolean unmarshallers. Repeated Field entries under OptionalFields are
 * gathered in a local list that is passed to the builder just before either return.
 */
package software.amazon.awssdk.services.s3.transform;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.events.XMLEvent;

import software.amazon.awssdk.awscore.protocol.xml.SimpleTypeStaxUnmarshallers.*;
import software.amazon.awssdk.awscore.protocol.xml.StaxUnmarshallerContext;
import software.amazon.awssdk.core.runtime.transform.Unmarshaller;
import software.amazon.awssdk.services.s3.model.InventoryConfiguration;

public class InventoryConfigurationUnmarshaller implements
                                               Unmarshaller<InventoryConfiguration, StaxUnmarshallerContext> {

    @Override
    public InventoryConfiguration unmarshall(StaxUnmarshallerContext context) throws Exception {
        InventoryConfiguration.Builder inventoryConfiguration = InventoryConfiguration.builder();

        int originalDepth = context.getCurrentDepth();
        int targetDepth = originalDepth + 1;
        if (context.isStartOfDocument()) {
            targetDepth += 1;
        }

        // Stays null unless an OptionalFields element is seen, so a response without it passes
        // null rather than an empty list to the builder.
        List<String> optionalFields = null;

        while (true) {
            XMLEvent xmlEvent = context.nextEvent();

            if (xmlEvent.isEndDocument()) {
                inventoryConfiguration.optionalFieldsWithStrings(optionalFields);
                return inventoryConfiguration.build();
            }

            if (xmlEvent.isAttribute() || xmlEvent.isStartElement()) {

                if (context.testExpression("Destination", targetDepth)) {
                    inventoryConfiguration.destination(InventoryDestinationUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

                if (context.testExpression("IsEnabled", targetDepth)) {
                    inventoryConfiguration.isEnabled(BooleanUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

                if (context.testExpression("Filter", targetDepth)) {
                    inventoryConfiguration.filter(InventoryFilterUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

                if (context.testExpression("Id", targetDepth)) {
                    inventoryConfiguration.id(StringUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

                if (context.testExpression("IncludedObjectVersions", targetDepth)) {
                    inventoryConfiguration.includedObjectVersions(StringUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

                if (context.testExpression("OptionalFields", targetDepth)) {
                    // A new list is started at each OptionalFields element, and the Field entries
                    // that follow are appended to it.
                    optionalFields = new ArrayList<String>();
                    continue;
                }

                // Field values are matched by their path under OptionalFields relative to
                // targetDepth and appended in document order.
                if (context.testExpression("OptionalFields/Field", targetDepth)) {
                    optionalFields.add(StringUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

                if (context.testExpression("Schedule", targetDepth)) {
                    inventoryConfiguration.schedule(InventoryScheduleUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

            } else if (xmlEvent.isEndElement()) {
                if (context.getCurrentDepth() < originalDepth) {
                    // Both exits hand over the gathered optional fields, because the builder is
                    // only given the list at return time.
                    inventoryConfiguration.optionalFieldsWithStrings(optionalFields);
                    return inventoryConfiguration.build();
                }
            }
        }
    }

    /**
     * The unmarshaller keeps no fields, so one shared instance serves every call.
     */
    private static final InventoryConfigurationUnmarshaller INSTANCE = new InventoryConfigurationUnmarshaller();

    public static InventoryConfigurationUnmarshaller getInstance() {
        return INSTANCE;
    }
}
