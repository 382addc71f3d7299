/*
 * Builds one FilterRule from the element just entered, pulling events until that element closes or
 * the document ends. All parsing state is kept in locals, so the single shared instance serves
 * every call.
 */
package software.amazon.awssdk.services.s3.transform;

import javax.xml.stream.events.XMLEvent;

import software.amazon.awssdk.awscore.protocol.xml.SimpleTypeStaxUnmarshallers.*;
import software.amazon.awssdk.awscore.protocol.xml.StaxUnmarshallerContext;
import software.amazon.awssdk.core.runtime.transform.Unmarshaller;
import software.amazon.awssdk.services.s3.model.FilterRule;

/**
 * Reads the Name and Value children of one key filter rule. Other children are skipped.
 */
public class FilterRuleUnmarshaller implements Unmarshaller<FilterRule, StaxUnmarshallerContext> {

    @Override
    public FilterRule unmarshall(StaxUnmarshallerContext context) throws Exception {
        FilterRule.Builder filterRule = FilterRule.builder();

        // Depth at entry counts this element, so its children sit one deeper; before the root is
        // read, a depth of 0 gives a target of 2.
        int originalDepth = context.getCurrentDepth();
        int targetDepth = originalDepth + 1;
        if (context.isStartOfDocument()) {
            targetDepth += 1;
        }


        while (true) {
            XMLEvent xmlEvent = context.nextEvent();

            if (xmlEvent.isEndDocument()) {
                return filterRule.build();
            }

            if (xmlEvent.isAttribute() || xmlEvent.isStartElement()) {

                // The depth test keeps a more deeply nested Name from matching; a repeated Name at
                // this depth hands the builder the later text.
                if (context.testExpression("Name", targetDepth)) {
                    filterRule.name(StringUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

                if (context.testExpression("Value", targetDepth)) {
                    filterRule.value(StringUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

            } else if (xmlEvent.isEndElement()) {
                // From an entry depth of 3, a child's end tag only returns to 3, while this
                // element's own end tag drops to 2 and ends the call.
                if (context.getCurrentDepth() < originalDepth) {
                    return filterRule.build();
                }
            }
        }
    }

    private static final FilterRuleUnmarshaller INSTANCE = new FilterRuleUnmarshaller();

    public static FilterRuleUnmarshaller getInstance() {
        return INSTANCE;
    }
}
