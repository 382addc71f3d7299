/*
 * Reads a LifecycleExpiration from a StAX XML event stream, filling a builder from Date, Days and
 * ExpiredObjectDeleteMarker children as an Instant, an Integer and a Boolean. Events are pulled
 * one at a time from the shared context, and unrecognised elements are passed over. The builder is
 * built when the enclosing element closes or the document ends.
 */
package software.amazon.awssdk.services.s3.transform;

import javax.xml.stream.events.XMLEvent;

import software.amazon.awssdk.awscore.protocol.xml.SimpleTypeStaxUnmarshallers.*;
import software.amazon.awssdk.awscore.protocol.xml.StaxUnmarshallerContext;
import software.amazon.awssdk.core.runtime.transform.Unmarshaller;
import software.amazon.awssdk.services.s3.model.LifecycleExpiration;

public class LifecycleExpirationUnmarshaller implements
                                            Unmarshaller<LifecycleExpiration, StaxUnmarshallerContext> {

    @Override
    public LifecycleExpiration unmarshall(StaxUnmarshallerContext context) throws Exception {
        LifecycleExpiration.Builder lifecycleExpiration = LifecycleExpiration.builder();

        int originalDepth = context.getCurrentDepth();
        int targetDepth = originalDepth + 1;
        if (context.isStartOfDocument()) {
            targetDepth += 1;
        }


        while (true) {
            XMLEvent xmlEvent = context.nextEvent();

            // At end of document the builder is built with whatever fields were set so far.
            if (xmlEvent.isEndDocument()) {
                return lifecycleExpiration.build();
            }

            if (xmlEvent.isAttribute() || xmlEvent.isStartElement()) {

                // Each value type has its own simple unmarshaller, called on the same context at
                // the matched element.
                if (context.testExpression("Date", targetDepth)) {
                    lifecycleExpiration.date(InstantUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

                if (context.testExpression("Days", targetDepth)) {
                    lifecycleExpiration.days(IntegerUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

                if (context.testExpression("ExpiredObjectDeleteMarker", targetDepth)) {
                    lifecycleExpiration.expiredObjectDeleteMarker(BooleanUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

            } else if (xmlEvent.isEndElement()) {
                // A depth below the starting depth marks the close of the expiration element
                // itself.
                if (context.getCurrentDepth() < originalDepth) {
                    return lifecycleExpiration.build();
                }
            }
        }
    }

    private static final LifecycleExpirationUnmarshaller INSTANCE = new LifecycleExpirationUnmarshaller();

    public static LifecycleExpirationUnmarshaller getInstance() {
        return INSTANCE;
    }
}
