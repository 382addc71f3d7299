/*
 * Builds one Tag from the element just entered, reading events until it closes or the document
 * ends; LifecycleRuleAndOperatorUnmarshaller calls it once per Tag element.
 */
package software.amazon.awssdk.services.s3.transform;

import javax.xml.stream.events.XMLEvent;

import software.amazon.awssdk.awscore.protocol.xml.SimpleTypeStaxUnmarshallers.*;
import software.amazon.awssdk.awscore.protocol.xml.StaxUnmarshallerContext;
import software.amazon.awssdk.core.runtime.transform.Unmarshaller;
import software.amazon.awssdk.services.s3.model.Tag;

/**
 * Reads the Key and Value children as strings. Other children are skipped.
 */
public class TagUnmarshaller implements Unmarshaller<Tag, StaxUnmarshallerContext> {

    @Override
    public Tag unmarshall(StaxUnmarshallerContext context) throws Exception {
        Tag.Builder tag = Tag.builder();

        // Key and Value are looked for one level deeper than the entry depth; before the root is
        // read, depth 0 gives target 2.
        int originalDepth = context.getCurrentDepth();
        int targetDepth = originalDepth + 1;
        if (context.isStartOfDocument()) {
            targetDepth += 1;
        }


        while (true) {
            XMLEvent xmlEvent = context.nextEvent();

            if (xmlEvent.isEndDocument()) {
                return tag.build();
            }

            if (xmlEvent.isAttribute() || xmlEvent.isStartElement()) {

                // A second Key at this depth replaces the first, and a Key nested further down
                // fails the depth test.
                if (context.testExpression("Key", targetDepth)) {
                    tag.key(StringUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

                if (context.testExpression("Value", targetDepth)) {
                    tag.value(StringUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

            } else if (xmlEvent.isEndElement()) {
                // Entered at depth 4, a child's end tag returns to 4 and reading goes on; the
                // Tag's own end tag gives 3 and ends the call.
                if (context.getCurrentDepth() < originalDepth) {
                    return tag.build();
                }
            }
        }
    }

    private static final TagUnmarshaller INSTANCE = new TagUnmarshaller();

    public static TagUnmarshaller getInstance() {
        return INSTANCE;
    }
}
