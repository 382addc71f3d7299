/*
 * Reads a LifecycleRuleFilter from a StAX XML event stream. A Prefix child is read as a string,
 * while Tag and And children are delegated to their own unmarshallers. Each of these consumes its
 * element's events from the same context before this loop resumes. The filter is built when the
 * enclosing element closes or the document ends.
 */
package software.amazon.awssdk.services.s3.transform;

import javax.xml.stream.events.XMLEvent;

import software.amazon.awssdk.awscore.protocol.xml.SimpleTypeStaxUnmarshallers.*;
import software.amazon.awssdk.awscore.protocol.xml.StaxUnmarshallerContext;
import software.amazon.awssdk.core.runtime.transform.Unmarshaller;
import software.amazon.awssdk.services.s3.model.LifecycleRuleFilter;

public class LifecycleRuleFilterUnmarshaller implements Unmarshaller<LifecycleRuleFilter, StaxUnmarshallerContext> {

    @Override
    public LifecycleRuleFilter unmarshall(StaxUnmarshallerContext context) throws Exception {
        LifecycleRuleFilter.Builder lifecycleRuleFilter = LifecycleRuleFilter.builder();

        int originalDepth = context.getCurrentDepth();
        // Children are matched one level below the entry depth, or two levels at document start,
        // where the root element has yet to be read.
        int targetDepth = originalDepth + 1;
        if (context.isStartOfDocument()) {
            targetDepth += 1;
        }


        while (true) {
            XMLEvent xmlEvent = context.nextEvent();

            if (xmlEvent.isEndDocument()) {
                return lifecycleRuleFilter.build();
            }

            if (xmlEvent.isAttribute() || xmlEvent.isStartElement()) {

                if (context.testExpression("Prefix", targetDepth)) {
                    lifecycleRuleFilter.prefix(StringUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

                // Each branch only sets its own field on the builder, so if Prefix, Tag and And
                // all appear, all three are set.
                if (context.testExpression("Tag", targetDepth)) {
                    lifecycleRuleFilter.tag(TagUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

                if (context.testExpression("And", targetDepth)) {
                    lifecycleRuleFilter.and(LifecycleRuleAndOperatorUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

            } else if (xmlEvent.isEndElement()) {
                // Inner elements, such as the close of a Tag or And child, do not drop the depth
                // below the start, so only the filter's own closing ends the parse.
                if (context.getCurrentDepth() < originalDepth) {
                    return lifecycleRuleFilter.build();
                }
            }
        }
    }

    private static final LifecycleRuleFilterUnmarshaller INSTANCE = new LifecycleRuleFilterUnmarshaller();

    public static LifecycleRuleFilterUnmarshaller getInstance() {
        return INSTANCE;
    }
}
