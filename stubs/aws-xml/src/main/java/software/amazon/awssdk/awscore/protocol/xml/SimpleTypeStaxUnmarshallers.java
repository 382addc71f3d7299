/*
 * Stand-in for the S3 SDK's simple-type StAX unmarshallers (early XML API): each reads the text of
 * the element just entered as a String, Boolean, Integer or Instant (ISO 8601). An empty element
 * gives "" as a String and null as the other types.
 */
package software.amazon.awssdk.awscore.protocol.xml;

import java.time.Instant;

import software.amazon.awssdk.core.runtime.transform.Unmarshaller;

public final class SimpleTypeStaxUnmarshallers {

    private SimpleTypeStaxUnmarshallers() {
    }

    public static class StringUnmarshaller implements Unmarshaller<String, StaxUnmarshallerContext> {

        private static final StringUnmarshaller INSTANCE = new StringUnmarshaller();

        public static StringUnmarshaller getInstance() {
            return INSTANCE;
        }

        @Override
        public String unmarshall(StaxUnmarshallerContext context) throws Exception {
            return context.readText();
        }
    }

    public static class BooleanUnmarshaller implements Unmarshaller<Boolean, StaxUnmarshallerContext> {

        private static final BooleanUnmarshaller INSTANCE = new BooleanUnmarshaller();

        public static BooleanUnmarshaller getInstance() {
            return INSTANCE;
        }

        @Override
        public Boolean unmarshall(StaxUnmarshallerContext context) throws Exception {
            String text = context.readText().trim();
            return text.isEmpty() ? null : Boolean.valueOf(text);
        }
    }

    public static class IntegerUnmarshaller implements Unmarshaller<Integer, StaxUnmarshallerContext> {

        private static final IntegerUnmarshaller INSTANCE = new IntegerUnmarshaller();

        public static IntegerUnmarshaller getInstance() {
            return INSTANCE;
        }

        @Override
        public Integer unmarshall(StaxUnmarshallerContext context) throws Exception {
            String text = context.readText().trim();
            return text.isEmpty() ? null : Integer.valueOf(text);
        }
    }

    public static class InstantUnmarshaller implements Unmarshaller<Instant, StaxUnmarshallerContext> {

        private static final InstantUnmarshaller INSTANCE = new InstantUnmarshaller();

        public static InstantUnmarshaller getInstance() {
            return INSTANCE;
        }

        @Override
        public Instant unmarshall(StaxUnmarshallerContext context) throws Exception {
            String text = context.readText().trim();
            return text.isEmpty() ? null : Instant.parse(text);
        }
    }
}
