/*
 * Builds an S3KeyFilter from the element just entered, pulling events until its end tag or the end
 * of the document. Each FilterRule child goes to FilterRuleUnmarshaller, which reads through that
 * child's end tag, so this loop picks up at the next sibling; the rule list reaches the builder
 * once, at whichever exit is taken.
 */
package software.amazon.awssdk.services.s3.transform;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.events.XMLEvent;

import software.amazon.awssdk.awscore.protocol.xml.StaxUnmarshallerContext;
import software.amazon.awssdk.core.runtime.transform.Unmarshaller;
import software.amazon.awssdk.services.s3.model.FilterRule;
import software.amazon.awssdk.services.s3.model.S3KeyFilter;

/**
 * FilterRule elements repeat unwrapped under S3Key, so every occurrence appends to one list.
 */
public class S3KeyFilterUnmarshaller implements Unmarshaller<S3KeyFilter, StaxUnmarshallerContext> {

    @Override
    public S3KeyFilter unmarshall(StaxUnmarshallerContext context) throws Exception {
        S3KeyFilter.Builder s3KeyFilter = S3KeyFilter.builder();

        // Depth at entry counts this element, so FilterRule children sit one deeper; called before
        // the root is read, depth 0 gives target 2.
        int originalDepth = context.getCurrentDepth();
        int targetDepth = originalDepth + 1;
        if (context.isStartOfDocument()) {
            targetDepth += 1;
        }

        // This stays null until the first FilterRule, so a key filter without rules passes null.
        List<FilterRule> filterRules = null;

        while (true) {
            XMLEvent xmlEvent = context.nextEvent();

            if (xmlEvent.isEndDocument()) {
                s3KeyFilter.filterRules(filterRules);
                return s3KeyFilter.build();
            }

            if (xmlEvent.isAttribute() || xmlEvent.isStartElement()) {

                // Elements other than FilterRule at this depth, and anything beneath them, are
                // read past without effect.
                if (context.testExpression("FilterRule", targetDepth)) {
                    if (filterRules == null) {
                        filterRules = new ArrayList<>();
                    }

                    // Rules keep document order and duplicates: three FilterRule children give a
                    // list of three.
                    filterRules.add(FilterRuleUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

            } else if (xmlEvent.isEndElement()) {
                // Both exits pass the rules gathered so far.
                if (context.getCurrentDepth() < originalDepth) {
                    s3KeyFilter.filterRules(filterRules);
                    return s3KeyFilter.build();
                }
            }
        }
    }

    private static final S3KeyFilterUnmarshaller INSTANCE = new S3KeyFilterUnmarshaller();

    public static S3KeyFilterUnmarshaller getInstance() {
        return INSTANCE;
    }
}
