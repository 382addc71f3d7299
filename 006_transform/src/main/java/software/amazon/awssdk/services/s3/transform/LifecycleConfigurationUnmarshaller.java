/*
 * Reads a LifecycleConfiguration from a StAX XML event stream by collecting every Rule child into
 * a list. Each Rule element is parsed by the rule unmarshaller, which reads that rule's events
 * from the same context before this loop continues. The list is set on the builder at either exit,
 * when the enclosing element closes or the document ends.
 */
package software.amazon.awssdk.services.s3.transform;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.events.XMLEvent;

import software.amazon.awssdk.awscore.protocol.xml.StaxUnmarshallerContext;
import software.amazon.awssdk.core.runtime.transform.Unmarshaller;
import software.amazon.awssdk.services.s3.model.LifecycleConfiguration;
import software.amazon.awssdk.services.s3.model.Rule;

public class LifecycleConfigurationUnmarshaller implements Unmarshaller<LifecycleConfiguration, StaxUnmarshallerContext> {

    @Override
    public LifecycleConfiguration unmarshall(StaxUnmarshallerContext context) throws Exception {
        LifecycleConfiguration.Builder lifecycleConfiguration = LifecycleConfiguration.builder();

        int originalDepth = context.getCurrentDepth();
        int targetDepth = originalDepth + 1;
        if (context.isStartOfDocument()) {
            targetDepth += 1;
        }

        // Left null until the first Rule, so a configuration with no rules hands null to the
        // builder.
        List<Rule> rules = null;

        while (true) {
            XMLEvent xmlEvent = context.nextEvent();

            if (xmlEvent.isEndDocument()) {
                lifecycleConfiguration.rules(rules);
                return lifecycleConfiguration.build();
            }

            if (xmlEvent.isAttribute() || xmlEvent.isStartElement()) {

                // Rule elements repeat directly at targetDepth, so three of them produce a
                // three-entry list in document order.
                if (context.testExpression("Rule", targetDepth)) {
                    if (rules == null) {
                        rules = new ArrayList<>();
                    }

                    rules.add(RuleUnmarshaller.getInstance().unmarshall(context));
                    continue;
                }

            } else if (xmlEvent.isEndElement()) {
                if (context.getCurrentDepth() < originalDepth) {
                    // Rules are attached only at the two exits, so every Rule read before the
                    // enclosing element closes is included.
                    lifecycleConfiguration.rules(rules);
                    return lifecycleConfiguration.build();
                }
            }
        }
    }

    private static final LifecycleConfigurationUnmarshaller INSTANCE = new LifecycleConfigurationUnmarshaller();

    public static LifecycleConfigurationUnmarshaller getInstance() {
        return INSTANCE;
    }
}
