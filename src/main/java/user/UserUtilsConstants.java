/*
 * Holds the dump separator line and a literal marker string.
 */
package user;

public class UserUtilsConstants {

    public static final String OBJECT_SEPARATOR = "$$$~~~$$$~~~$$$";
    public static final String LITERAL_INDICATOR = "`";

}
