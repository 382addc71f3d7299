/*
 * Builds a lifecycle Rule from the element just entered, reading events until it closes or the
 * document ends. Fields are taken in whatever order the children appear, and each setter call
 * replaces any earlier value for that field.
 */
package software.amazon.awssdk.services.s3.transform;

import javax.xml.stream.events.XMLEvent;

import software.amazon.awssdk.awscore.protocol.xml.SimpleTypeStaxUnmarshallers.*;
import software.amazon.awssdk.awscore.protocol.xml.StaxUnmarshallerContext;
import software.amazon.awssdk.core.runtime.transform.Unmarshaller;
import software.amazon.awssdk.services.s3.model.Rule;

/**
 * Reads ID, Prefix and Status as strings; Expiration goes to its own unmarshaller, which consumes
 * its subtree. Other children are skipped.
 */
public class RuleUnmarshaller implements Unmarshaller<Rule, StaxUnmarshallerContext> {

    @Override
    public Rule unmarshall(StaxUnmarshallerContext context) throws Exception {
        Rule.Builder rule = Rule.builder();

        // For a Rule entered at depth 2, children are matched at depth 3; if the call comes before
        // the root is read, the start depth is 0 and the target becomes 2.
        int originalDepth = context.getCurrentDepth();
        int targetDepth = originalDepth + 1;
        if (context.isStartOfDocument()) {
            targetDepth += 1;
        }


        while (true) {
            XMLEvent xmlEvent = context.nextEvent();

            if (xmlEvent.isEndDocument()) {
                return rule.build();
            }

            if (xmlEvent.isAttribute() || xmlEvent.isStartElement()) {

                // A matching name alone is not enough: an element called ID one level further down
                // fails the depth test.
                if (context.testExpression("ID", targetDepth)) {
                    rule.id(StringUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

                if (context.testExpression("Prefix", targetDepth)) {
                    rule.prefix(StringUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

                if (context.testExpression("Status", targetDepth)) {
                    rule.status(StringUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

                if (context.testExpression("Expiration", targetDepth)) {
                    rule.expiration(LifecycleExpirationUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

            } else if (xmlEvent.isEndElement()) {
                // An end tag ends the call only when the depth falls under the entry value:
                // entered at 2, the Rule's own end tag leaves depth 1.
                if (context.getCurrentDepth() < originalDepth) {
                    return rule.build();
                }
            }
        }
    }

    private static final RuleUnmarshaller INSTANCE = new RuleUnmarshaller();

    public static RuleUnmarshaller getInstance() {
        return INSTANCE;
    }
}
