/*
 * Stand-in for the S3 SDK's StAX unmarshalling context (early XML API), over the JDK's StAX event
 * reader. It keeps the stack of open element names, so unmarshallers can ask how deep the reader is
 * and whether the element just entered sits at a given path and depth.
 */
package software.amazon.awssdk.awscore.protocol.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

public class StaxUnmarshallerContext {

    private final XMLEventReader eventReader;

    /** Local names of the elements entered and not yet closed, root first. */
    private final List<String> stack = new ArrayList<>();

    public StaxUnmarshallerContext(XMLEventReader eventReader) {
        this.eventReader = eventReader;
    }

    /** Number of open elements: 0 before the root, 1 inside the root. */
    public int getCurrentDepth() {
        return stack.size();
    }

    /** True while nothing but the document start lies behind the reader. */
    public boolean isStartOfDocument() throws XMLStreamException {
        return eventReader.peek() != null && eventReader.peek().isStartDocument();
    }

    /** Reads the next event and moves the element stack with it. */
    public XMLEvent nextEvent() throws XMLStreamException {
        XMLEvent event = eventReader.nextEvent();
        if (event.isStartElement()) {
            stack.add(event.asStartElement().getName().getLocalPart());
        } else if (event.isEndElement()) {
            stack.remove(stack.size() - 1);
        }
        return event;
    }

    /**
     * True when the open elements end with the path {@code expression} (names split by '/') and
     * its first name sits at {@code startingStackDepth}.
     */
    public boolean testExpression(String expression, int startingStackDepth) {
        String[] names = expression.split("/");
        if (getCurrentDepth() != startingStackDepth + names.length - 1) {
            return false;
        }
        int offset = stack.size() - names.length;
        for (int i = 0; i < names.length; i++) {
            if (!names[i].equals(stack.get(offset + i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the text of the element just entered, up to (not past) its end tag, which the caller's
     * next {@link #nextEvent()} consumes. An empty element gives "".
     */
    String readText() throws XMLStreamException {
        StringBuilder text = new StringBuilder();
        while (!eventReader.peek().isEndElement()) {
            XMLEvent event = eventReader.nextEvent();
            if (event.isCharacters()) {
                text.append(event.asCharacters().getData());
            } else if (event.isStartElement()) {
                throw new XMLStreamException("Element expected to hold text only: "
                                             + event.asStartElement().getName(), event.getLocation());
            }
        }
        return text.toString();
    }
}
