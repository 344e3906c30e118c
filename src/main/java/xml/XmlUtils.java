package xml;

public class XmlUtils {

    static String typeOrNull(Object value) {
        return value == null ? "null" : value.getClass().getTypeName();
    }

    /**
     * The value must come escaped already: callers pass it through escapeHtml.
     */
    static String makeAttribute(String name, String value) {
        return name + "=\"" + value + "\"";
    }

    static String openTag(String tagName, String... attributes) {
        return openTag(tagName, false, attributes);
    }

    /**
     * Builds an opening tag; with selfClose set it ends in "/>".
     */
    static String openTag(String tagName, boolean selfClose, String... attributes) {
        // With no attributes the varargs array is empty, not null, so a space remains:
        // openTag("pair-value") gives "<pair-value >".
        String attrString = attributes != null ? " " + String.join(" ",  attributes) : "";
        return "<" + tagName + attrString + (selfClose ? "/" : "") + ">";
    }

    static String closeTag(String tagName) {
        return "</" + tagName  + ">";
    }

    /**
     * Can be used for attribute values or element text values.
     */
    public static String escapeHtml(String input) {
        // Null and empty input both give an empty string.
        if (input == null || input.length() == 0) {
            return "";
        }

        StringBuilder buf = new StringBuilder();
        char c;
        for (int i=0; i<input.length(); i++) {
            c = input.charAt(i);
            switch (c) {                
            case '&': buf.append("&amp;"); break;
            case '<': buf.append("&lt;"); break;
            case '>': buf.append("&gt;"); break;
            case '"': buf.append("&quot;"); break;
            case '\'': buf.append("&apos;"); break;
            default:
                if (isAllowedInXml(c)) { //chars not allowed in XML are dropped
                    buf.append(c);
                }
            }
        }
        return buf.toString();
    }

    /** 
     * The chars allowed in an XML file are TAB (x9), LF (xA), CR (xD) and the ranges listed below.
     * 
     * Note that the only characters allowed in escaped entities are tab, line feed, carriage return, and characters in the 
     * unicode range 0020 to D7FF hexadecimal, E000 to FFFD hexadecimal. 0xFFFE and 0xFFFF are not allowed, and are not 
     * allowed in numeric character escape symbols. This means certain ASCII characters are not allowed not even escaped.
     * 
     * Allowed Unicode code points: These are allowed everywhere: #x9 | #xA | #xD | [#x20-#xD7FF] | [#xE000-#xFFFD] | [#x10000-#x10FFFF]
     */
    public static boolean isAllowedInXml(char c) {
        // This checks against the XML 1.0 allowed characters, and escapeHtml drops anything else,
        // such as 0x00-0x08, 0x0B, 0x0C, 0x0E-0x1F, 0xFFFE and 0xFFFF.
        return (c == 0x09
            || c == 0x0A //LF
            || c == 0x0D //CR
            || (c >= 0x20 && c <= 0xD7FF)
            || (c >= 0xE000 && c <= 0xFFFD)
            || Character.isSurrogate(c)); //a char beyond U+FFFF comes as two surrogate halves
    }

    /**
     * Reverses escapeHtml's five named entities, while unknown entities and a '&' with no later
     * ';' pass through unchanged.
     */
    public static String unescapeHtml(String input) {
        if (input == null || input.length() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        char c;
        for (int i=0; i<input.length(); i++) {
            c = input.charAt(i);
            if (c == '&') {
                // This finds the first ';' anywhere after the '&', even one beyond unrelated text.
                int endCharIndex = input.indexOf(";", i);
                if (endCharIndex == -1) {
                    sb.append(c); //emit the & as a type of error recovery
                } else {
                    // For numeric entities the digits between "&#" and ";" are read as decimal, or
                    // as hex after an 'x', so "&#41;" and "&#x29;" become ')'.
                    if (input.charAt(i+1) == '#') {
                        String digits = input.substring(i+2, endCharIndex);
                        int val = digits.startsWith("x")
                            ? Integer.parseInt(digits.substring(1), 16) : Integer.parseInt(digits); //numeric entity
                        sb.appendCodePoint(val);
                        // This jumps to the ';', and the loop increment then moves past it.
                        i = endCharIndex;
                    } else { //named entity like &quot;
                        String substr = input.substring(i, endCharIndex+1); //substring end is exclusive, +1 keeps the ';'
                        if (substr.equals("&amp;")) {
                            sb.append('&');
                        } else if (substr.equals("&lt;")) {
                            sb.append('<');
                        } else if (substr.equals("&gt;")) {
                            sb.append('>');
                        } else if (substr.equals("&quot;")) {
                            sb.append('"');
                        } else if (substr.equals("&apos;")) {
                            sb.append('\'');
                        } else {
                            sb.append(substr); //unknown entity we emit back as is
                        }
                        // This jumps to the ';' so the entity's own characters are not appended
                        // again.
                        i = endCharIndex;
                    }
                }
            } else {
                sb.append(c); //regular char outside of escape seq just append
            }
        }
        return sb.toString();
    }
}
