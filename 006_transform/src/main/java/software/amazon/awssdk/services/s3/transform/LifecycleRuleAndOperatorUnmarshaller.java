/*
 * Builds a LifecycleRuleAndOperator from the element just entered by reading events until its end
 * tag or the end of the document. Each Tag element goes to TagUnmarshaller, which returns only
 * after that Tag's own end tag, so this loop resumes at the next sibling. The tags list reaches
 * the builder once, at whichever exit is taken, not after each tag.
 */
package software.amazon.awssdk.services.s3.transform;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.events.XMLEvent;

import software.amazon.awssdk.awscore.protocol.xml.SimpleTypeStaxUnmarshallers.*;
import software.amazon.awssdk.awscore.protocol.xml.StaxUnmarshallerContext;
import software.amazon.awssdk.core.runtime.transform.Unmarshaller;
import software.amazon.awssdk.services.s3.model.LifecycleRuleAndOperator;
import software.amazon.awssdk.services.s3.model.Tag;

/**
 * Reads Prefix and the Tag elements, which repeat unwrapped under And and append to one list.
 */
public class LifecycleRuleAndOperatorUnmarshaller implements Unmarshaller<LifecycleRuleAndOperator, StaxUnmarshallerContext> {

    @Override
    public LifecycleRuleAndOperator unmarshall(StaxUnmarshallerContext context) throws Exception {
        LifecycleRuleAndOperator.Builder lifecycleRuleAndOperator = LifecycleRuleAndOperator.builder();

        // Entry depth includes this element, so Prefix and Tag are looked for one level deeper, or
        // two when the root has not yet been read.
        int originalDepth = context.getCurrentDepth();
        int targetDepth = originalDepth + 1;
        if (context.isStartOfDocument()) {
            targetDepth += 1;
        }

        // This stays null until the first Tag, so an And without tags passes null.
        List<Tag> tags = null;

        while (true) {
            XMLEvent xmlEvent = context.nextEvent();

            // When the call starts at the document start, the entry depth is 0 and no end tag can
            // drop below it, so this branch is the one that returns.
            if (xmlEvent.isEndDocument()) {
                lifecycleRuleAndOperator.tags(tags);
                return lifecycleRuleAndOperator.build();
            }

            if (xmlEvent.isAttribute() || xmlEvent.isStartElement()) {

                // A repeated Prefix replaces the earlier one, and a Prefix nested further down
                // fails the depth test.
                if (context.testExpression("Prefix", targetDepth)) {
                    lifecycleRuleAndOperator.prefix(StringUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

                if (context.testExpression("Tag", targetDepth)) {
                    if (tags == null) {
                        tags = new ArrayList<>();
                    }

                    // Tags are appended in the order read, and duplicates are kept.
                    tags.add(TagUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

            } else if (xmlEvent.isEndElement()) {
                // Both exits pass the tags gathered so far.
                if (context.getCurrentDepth() < originalDepth) {
                    lifecycleRuleAndOperator.tags(tags);
                    return lifecycleRuleAndOperator.build();
                }
            }
        }
    }

    private static final LifecycleRuleAndOperatorUnmarshaller INSTANCE = new LifecycleRuleAndOperatorUnmarshaller();

    public static LifecycleRuleAndOperatorUnmarshaller getInstance() {
        return INSTANCE;
    }
}
