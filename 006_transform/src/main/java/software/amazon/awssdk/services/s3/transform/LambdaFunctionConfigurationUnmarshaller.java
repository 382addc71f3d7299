/*
 * Reads a LambdaFunctionConfiguration from a StAX XML event stream. Id and CloudFunction strings
 * go straight into the builder, and a Filter child is handed to the notification filter
 * unmarshaller on the same context. Each repeated Event element is collected in a local list. The
 * list is passed to the builder as strings at either exit, when the enclosing element closes or
 * the document ends.
 */
package software.amazon.awssdk.services.s3.transform;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.events.XMLEvent;

import software.amazon.awssdk.awscore.protocol.xml.SimpleTypeStaxUnmarshallers.*;
import software.amazon.awssdk.awscore.protocol.xml.StaxUnmarshallerContext;
import software.amazon.awssdk.core.runtime.transform.Unmarshaller;
import software.amazon.awssdk.services.s3.model.LambdaFunctionConfiguration;

public class LambdaFunctionConfigurationUnmarshaller implements
                                                     Unmarshaller<LambdaFunctionConfiguration, StaxUnmarshallerContext> {

    @Override
    public LambdaFunctionConfiguration unmarshall(StaxUnmarshallerContext context) throws Exception {
        LambdaFunctionConfiguration.Builder lambdaFunctionConfiguration = LambdaFunctionConfiguration.builder();

        int originalDepth = context.getCurrentDepth();
        int targetDepth = originalDepth + 1;
        if (context.isStartOfDocument()) {
            targetDepth += 1;
        }

        // Created lazily on the first Event, so with no Event elements the builder receives null.
        List<String> events = null;

        while (true) {
            XMLEvent xmlEvent = context.nextEvent();

            if (xmlEvent.isEndDocument()) {
                lambdaFunctionConfiguration.eventsWithStrings(events);
                return lambdaFunctionConfiguration.build();
            }

            if (xmlEvent.isAttribute() || xmlEvent.isStartElement()) {

                if (context.testExpression("Id", targetDepth)) {
                    lambdaFunctionConfiguration.id(StringUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

                if (context.testExpression("CloudFunction", targetDepth)) {
                    // The CloudFunction element's text becomes the lambda function ARN, because
                    // the XML name and the builder property differ.
                    lambdaFunctionConfiguration.lambdaFunctionArn(StringUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

                // Events are not wrapped in a container element, so each Event sibling at
                // targetDepth adds one entry. Two Event elements yield a two-entry list in
                // document order.
                if (context.testExpression("Event", targetDepth)) {
                    if (events == null) {
                        events = new ArrayList<>();
                    }

                    events.add(StringUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

                if (context.testExpression("Filter", targetDepth)) {
                    lambdaFunctionConfiguration.filter(NotificationConfigurationFilterUnmarshaller.getInstance().unmarshall(
                            context));
                    continue;
                }

            } else if (xmlEvent.isEndElement()) {
                if (context.getCurrentDepth() < originalDepth) {
                    // The events list is only given to the builder here and at document end, so it
                    // must be set before build.
                    lambdaFunctionConfiguration.eventsWithStrings(events);
                    return lambdaFunctionConfiguration.build();
                }
            }
        }
    }

    private static final LambdaFunctionConfigurationUnmarshaller INSTANCE = new LambdaFunctionConfigurationUnmarshaller();

    public static LambdaFunctionConfigurationUnmarshaller getInstance() {
        return INSTANCE;
    }
}
