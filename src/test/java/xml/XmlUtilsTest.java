package xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class XmlUtilsTest {

    @Test
    void escapeHtmlEscapesSpecialCharsDropsControlCharsAndKeepsSurrogatePairs() {
        assertEquals("a&lt;b&gt;&amp;&quot;&apos;c\uD83D\uDE00", XmlUtils.escapeHtml("a<b>&\"'\u0001c\uD83D\uDE00"));
    }

    @Test
    void unescapeHtmlReadsNamedDecimalAndHexEntities() {
        assertEquals("<>&\"'A)A &unknown; a&b", XmlUtils.unescapeHtml("&lt;&gt;&amp;&quot;&apos;&#65;&#41;&#x41; &unknown; a&b"));
    }
}
