/*
 * Opens each file twice. A first StAX cursor pass reads only the root element's local name, which
 * picks an unmarshaller from a fixed map. A second reader then feeds a fresh event context to that
 * unmarshaller, so it starts at the start of the document.
 */
package software.amazon.awssdk.services.s3.transform;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import software.amazon.awssdk.awscore.protocol.xml.StaxUnmarshallerContext;
import software.amazon.awssdk.core.runtime.transform.Unmarshaller;

/**
 * Reads each XML file named on the command line with the unmarshaller for its root element and
 * prints the object built. Filter stands for a lifecycle rule filter; inventory and notification
 * filters are read inside their configurations.
 */
public class UnmarshallExample {

    private static final Map<String, Unmarshaller<?, StaxUnmarshallerContext>> BY_ROOT = Map.of(
            "LifecycleConfiguration", LifecycleConfigurationUnmarshaller.getInstance(),
            "InventoryConfiguration", InventoryConfigurationUnmarshaller.getInstance(),
            "Initiator", InitiatorUnmarshaller.getInstance(),
            "CloudFunctionConfiguration", LambdaFunctionConfigurationUnmarshaller.getInstance(),
            "Filter", LifecycleRuleFilterUnmarshaller.getInstance());

    public static void main(String[] args) throws Exception {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        for (String file : args) {
            String root;
            try (Reader reader = Files.newBufferedReader(Path.of(file))) {
                XMLStreamReader stream = factory.createXMLStreamReader(reader);
                // nextTag skips whitespace, comments and processing instructions up to the first
                // start element. It throws XMLStreamException if it meets other content first.
                stream.nextTag();
                root = stream.getLocalName();
                stream.close();
            }
            Unmarshaller<?, StaxUnmarshallerContext> unmarshaller = BY_ROOT.get(root);
            if (unmarshaller == null) {
                // An unknown root ends the whole run, so the files after it in args are not read.
                throw new IllegalArgumentException(file + ": no unmarshaller for root element " + root);
            }
            // A new reader is opened because the first one has already been read past the root.
            // The context must begin at the start of the document for the unmarshaller's depth
            // targets to line up.
            try (Reader reader = Files.newBufferedReader(Path.of(file))) {
                StaxUnmarshallerContext context = new StaxUnmarshallerContext(factory.createXMLEventReader(reader));
                System.out.println(file + ": " + unmarshaller.unmarshall(context));
            }
        }
    }
}
