/*
 * Kinds of traversal step that a MetaInfo can describe.
 */
package xml;

public enum MetaType {
    ITEM,
    PAIR,
    OBJ,
    END_TAG,
    FIELD
}
