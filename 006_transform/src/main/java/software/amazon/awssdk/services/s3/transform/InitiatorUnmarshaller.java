/*
 * Reads an Initiator from a StAX XML event stream, pulling events from the shared context until
 * the element it started in closes or the document ends. Child ID and DisplayName elements one
 * level below the starting depth are read as strings into a builder, and any other element is
 * passed over by the loop.
 */
package software.amazon.awssdk.services.s3.transform;

import javax.xml.stream.events.XMLEvent;

import software.amazon.awssdk.awscore.protocol.xml.SimpleTypeStaxUnmarshallers.*;
import software.amazon.awssdk.awscore.protocol.xml.StaxUnmarshallerContext;
import software.amazon.awssdk.core.runtime.transform.Unmarshaller;
import software.amazon.awssdk.services.s3.model.Initiator;

public class InitiatorUnmarshaller implements Unmarshaller<Initiator, StaxUnmarshallerContext> {

    @Override
    public Initiator unmarshall(StaxUnmarshallerContext context) throws Exception {
        Initiator.Builder initiator = Initiator.builder();

        int originalDepth = context.getCurrentDepth();
        // Children are expected one level below the current element. At document start the root
        // element is still unread, so from depth 0 the target becomes 2.
        int targetDepth = originalDepth + 1;
        if (context.isStartOfDocument()) {
            targetDepth += 1;
        }


        while (true) {
            XMLEvent xmlEvent = context.nextEvent();

            if (xmlEvent.isEndDocument()) {
                return initiator.build();
            }

            if (xmlEvent.isAttribute() || xmlEvent.isStartElement()) {

                if (context.testExpression("ID", targetDepth)) {
                    initiator.id(StringUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

                if (context.testExpression("DisplayName", targetDepth)) {
                    initiator.displayName(StringUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

            } else if (xmlEvent.isEndElement()) {
                // A depth below the starting depth means the enclosing element has closed, so the
                // builder is finished here.
                if (context.getCurrentDepth() < originalDepth) {
                    return initiator.build();
                }
            }
        }
    }

    private static final InitiatorUnmarshaller INSTANCE = new InitiatorUnmarshaller();

    public static InitiatorUnmarshaller getInstance() {
        return INSTANCE;
    }
}
