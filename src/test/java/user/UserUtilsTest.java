/*
 * Checks UserUtils against a byte buffer that replaces System.out before the class loads. It
 * verifies that $(obj) writes the object as XML lines followed by the separator and returns obj,
 * that $() writes nothing and returns null, and that printed text is marked line by line while the
 * shown XML is not.
 */
package user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class UserUtilsTest {
    private static final String NL = System.lineSeparator();
    private static final ByteArrayOutputStream _captured = new ByteArrayOutputStream();
    private static PrintStream _savedOut;

    static class Point {
        private int x = 1;
    }

    /** UserUtils captures System.out once, when it loads, so the capture goes in first. */
    @BeforeAll
    static void captureBeforeUserUtilsLoads() {
        _savedOut = System.out;
        System.setOut(new PrintStream(_captured, true));
        // The no-argument call loads UserUtils here, after setOut, while writing nothing itself.
        UserUtils.$();
    }

    @AfterAll
    static void restore() {
        System.setOut(_savedOut);
    }

    @BeforeEach
    void clear() {
        // The buffer is shared by all tests, so it is emptied before each one.
        _captured.reset();
    }

    @Test
    void showWritesXmlThenSeparatorAndReturnsTheObject() {
        Point p = new Point();
        assertSame(p, UserUtils.$(p));
        assertEquals(Arrays.asList(
                "<object type=\"user.UserUtilsTest$Point\">",
                "<property type=\"int\" name=\"x\">",
                "<simple type=\"java.lang.Integer\" value=\"1\"/></property>",
                "</object>",
                UserUtilsConstants.OBJECT_SEPARATOR),
                Arrays.asList(_captured.toString().split(NL)));
    }

    @Test
    void showWithoutObjectPrintsNothing() {
        assertNull(UserUtils.$());
        assertEquals("", _captured.toString());
    }

    @Test
    void printedLinesAreMarkedAndShownXmlIsNot() {
        // The line separator inside the string makes two lines, so the indicator must appear
        // before both "one" and "two".
        System.out.println("one" + NL + "two");
        System.out.printf("three%n");
        UserUtils.$("x");
        String ind = UserUtilsConstants.LITERAL_INDICATOR;
        String out = _captured.toString();
        // The shown XML follows the last printed line with no indicator in front of <simple.
        assertTrue(out.startsWith(ind + "one" + NL + ind + "two" + NL + ind + "three" + NL + "<simple"), out);
    }
}
