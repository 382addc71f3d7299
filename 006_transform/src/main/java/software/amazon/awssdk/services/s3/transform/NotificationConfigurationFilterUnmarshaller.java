/*
 * Builds a NotificationConfigurationFilter from the element just entered, reading events until it
 * closes or the document ends. The S3Key child goes to S3KeyFilterUnmarshaller, which reads
 * through that child's end tag, so this loop continues at the next sibling.
 */
package software.amazon.awssdk.services.s3.transform;

import javax.xml.stream.events.XMLEvent;

import software.amazon.awssdk.awscore.protocol.xml.StaxUnmarshallerContext;
import software.amazon.awssdk.core.runtime.transform.Unmarshaller;
import software.amazon.awssdk.services.s3.model.NotificationConfigurationFilter;

/**
 * Reads only the S3Key child, which fills the key filter. Other children are skipped.
 */
public class NotificationConfigurationFilterUnmarshaller implements
                                                         Unmarshaller<NotificationConfigurationFilter, StaxUnmarshallerContext> {

    @Override
    public NotificationConfigurationFilter unmarshall(StaxUnmarshallerContext context) throws Exception {
        NotificationConfigurationFilter.Builder notificationConfigurationFilter = NotificationConfigurationFilter.builder();

        // Children are matched one level deeper than the entry depth, or two deeper when called
        // before the root is read: depth 0 gives target 2.
        int originalDepth = context.getCurrentDepth();
        int targetDepth = originalDepth + 1;
        if (context.isStartOfDocument()) {
            targetDepth += 1;
        }


        while (true) {
            XMLEvent xmlEvent = context.nextEvent();

            // Started at document start, the entry depth is 0 and no end tag falls below it, so
            // reading ends here instead of at the root's end tag.
            if (xmlEvent.isEndDocument()) {
                return notificationConfigurationFilter.build();
            }

            if (xmlEvent.isAttribute() || xmlEvent.isStartElement()) {

                if (context.testExpression("S3Key", targetDepth)) {
                    // With several S3Key children, the builder keeps only the last parsed filter.
                    notificationConfigurationFilter.key(S3KeyFilterUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

            } else if (xmlEvent.isEndElement()) {
                // Unknown children and their descendants are read past; only this element's own
                // end tag takes the depth under the entry value.
                if (context.getCurrentDepth() < originalDepth) {
                    return notificationConfigurationFilter.build();
                }
            }
        }
    }

    private static final NotificationConfigurationFilterUnmarshaller INSTANCE = new NotificationConfigurationFilterUnmarshaller();

    public static NotificationConfigurationFilterUnmarshaller getInstance() {
        return INSTANCE;
    }
}
