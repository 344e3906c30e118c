/*
 * Writes a Pet to a byte buffer through StreamVisitHandler and parses the result with the JDK DOM
 * parser. It checks that text with XML-special characters, in both a field and a map key, reads
 * back unchanged.
 */
package xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StreamVisitHandlerTest {
    /**
     * Holds an ampersand, angle brackets and both kinds of quote, so any of them left unescaped
     * either breaks parsing or changes the value.
     */
    private static final String SPECIAL = "Rex & <Co> \"q\" 'a'";

    static class Pet {
        private String name = SPECIAL;
        private Map<String, Integer> visits = Collections.singletonMap(SPECIAL, 2);
    }

    @Test
    void writesXmlThatReadsBackToTheOriginalValues() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The skip list is null here, which the walk accepts.
        new ObjectTraverser().walkRecursive(new Pet(), null, new StreamVisitHandler(out));

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(out.toByteArray()));
        Element root = doc.getDocumentElement();
        assertEquals("object", root.getTagName());
        assertEquals("xml.StreamVisitHandlerTest$Pet", root.getAttribute("type"));
        Element name = (Element)root.getElementsByTagName("simple").item(0);
        assertEquals(SPECIAL, name.getAttribute("value"));
        Element key = (Element)root.getElementsByTagName("pair-key").item(0);
        assertEquals(SPECIAL, key.getAttribute("value"));
        Element value = (Element)root.getElementsByTagName("pair-value").item(0);
        // The map value sits one level deeper, as a simple element inside pair-value.
        assertEquals("2", ((Element)value.getElementsByTagName("simple").item(0)).getAttribute("value"));
    }
}
