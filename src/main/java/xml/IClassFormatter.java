/*
 * Turns a value of type T into its display string.
 */
package xml;

public interface IClassFormatter<T> {
    public String format(T c);
}
