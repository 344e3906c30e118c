/*
 * Prints traversal events as XML-style text to a PrintStream built over the given stream. Opening
 * and closing tags each end a line, while primitives and enums are self-closing and printed
 * without a newline, so the next tag follows on the same line. Collection and map tags add a
 * generic-type attribute when one can be derived.
 */
package xml;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

public class StreamVisitHandler implements IObjectVisitHandler
{
    //element names
    public static final String ARRAY = "array";
    public static final String OBJECT = "object";
    public static final String COLLECTION = "collection";
    public static final String MAP = "map";
    public static final String SIMPLE = "simple";
    public static final String PROP = "property";
    public static final String ITEM = "item";
    public static final String PAIR_KEY = "pair-key";
    public static final String PAIR_VALUE = "pair-value";
    public static final String ENUM = "enum";

    //attr names
    public static final String ATTR_TYPE = "type";
    public static final String ATTR_GENERIC_TYPE = "generic-type";
    public static final String ATTR_SIZE = "size";
    public static final String ATTR_VALUE = "value";
    public static final String ATTR_NAME = "name";

    /**
     * Public and reassignable; every event writes through whatever stream it holds at call time.
     */
    public PrintStream _out;

    /**
     * Wraps the stream in a new PrintStream without automatic line flushing, so even a PrintStream
     * argument gets a second layer.
     */
    public StreamVisitHandler(OutputStream out) {
        _out = new PrintStream(out);
    }

    /**
     * The type is the declared component type, so an Object[] holding strings reports
     * java.lang.Object.
     */
    public void arrayStart(int size, Class type) {
        _out.println(XmlUtils.openTag(ARRAY,
                XmlUtils.makeAttribute(ATTR_TYPE, XmlUtils.escapeHtml(type.getTypeName())),
                XmlUtils.makeAttribute(ATTR_SIZE, Integer.toString(size))
        ));
    }

    public void objectStart(Class type) {
        _out.println(XmlUtils.openTag(OBJECT, XmlUtils.makeAttribute(ATTR_TYPE, XmlUtils.escapeHtml(type.getTypeName()))));
    }

    public void collectionStart(int size, Class type) {
        // Derived from the runtime class's generic superclass, not from the elements. ArrayList
        // yields "E" from AbstractList<E>, and an anonymous new ArrayList<String>(){} yields
        // "java.lang.String". A null result omits the attribute.
        String genericTypeNames = getGenericTypeNames(type);
        
        ArrayList<String> attributes = new ArrayList<String>();
        attributes.add(XmlUtils.makeAttribute(ATTR_TYPE, XmlUtils.escapeHtml(type.getTypeName())));
        attributes.add(XmlUtils.makeAttribute(ATTR_SIZE, Integer.toString(size)));
        if (genericTypeNames != null) {
            attributes.add(XmlUtils.makeAttribute(ATTR_GENERIC_TYPE, XmlUtils.escapeHtml(genericTypeNames)));
        }
        _out.println(XmlUtils.openTag(COLLECTION, attributes.toArray(new String[0])));
    }

    /**
     * Same attribute rules as collectionStart; HashMap yields "K,V" from AbstractMap<K,V>.
     */
    public void mapStart(int size, Class type) {
        String genericTypeNames = getGenericTypeNames(type);
        ArrayList<String> attributes = new ArrayList<String>();
        attributes.add(XmlUtils.makeAttribute(ATTR_TYPE, XmlUtils.escapeHtml(type.getTypeName())));
        attributes.add(XmlUtils.makeAttribute(ATTR_SIZE, Integer.toString(size)));
        if (genericTypeNames != null) {
            attributes.add(XmlUtils.makeAttribute(ATTR_GENERIC_TYPE, XmlUtils.escapeHtml(genericTypeNames)));
        }
        _out.println(XmlUtils.openTag(MAP, attributes.toArray(new String[0])));
    }

    public void collectionEnd() {
        _out.println(XmlUtils.closeTag(COLLECTION));
    }

    public void mapEnd() {
        _out.println(XmlUtils.closeTag(MAP));
    }

    public void objectEnd() {
        _out.println(XmlUtils.closeTag(OBJECT));
    }

    public void arrayEnd() {
        _out.println(XmlUtils.closeTag(ARRAY));
    }

    /**
     * The traverser's null and too-deep cases pass a null type, which is written as the type
     * "null".
     */
    public void primitive(Class type, String value) {
        _out.print(XmlUtils.openTag(SIMPLE, true,
                XmlUtils.makeAttribute(ATTR_TYPE, XmlUtils.escapeHtml(type == null ? "null" : type.getTypeName())),
                XmlUtils.makeAttribute(ATTR_VALUE, value == null ? "null" : XmlUtils.escapeHtml(value))
        ));
    }

    /**
     * The type comes from the item's runtime class, or is "null" for a null item.
     */
    public void itemStart(Object item) {
        _out.println(XmlUtils.openTag(ITEM, XmlUtils.makeAttribute(ATTR_TYPE, XmlUtils.escapeHtml(XmlUtils.typeOrNull(item)))));
    }

    public void itemEnd() {
        _out.println(XmlUtils.closeTag(ITEM));
    }

    /**
     * The type is the field's declared type, not the runtime type of its value.
     */
    public void propertyStart(Class type, String name) {
        _out.println(XmlUtils.openTag(PROP,
                XmlUtils.makeAttribute(ATTR_TYPE, XmlUtils.escapeHtml(type == null ? "null" : type.getTypeName())),
                XmlUtils.makeAttribute(ATTR_NAME, XmlUtils.escapeHtml(name == null ? "null" : name))
        ));
    }

    public void propertyEnd() {
        _out.println(XmlUtils.closeTag(PROP));
    }

    /**
     * The key appears through toString as an attribute, and its walked structure follows inside
     * the tag.
     */
    public void startPairKey(Object key) {
        _out.println(XmlUtils.openTag(PAIR_KEY, XmlUtils.makeAttribute(ATTR_VALUE, XmlUtils.escapeHtml(key == null ? "null" : key.toString()))));
    }

    public void endPairKey() {
        _out.println(XmlUtils.closeTag(PAIR_KEY));
    }

    /**
     * The value is ignored here; its content comes from the walk that follows.
     */
    public void startPairValue(Object value) {
        _out.println(XmlUtils.openTag(PAIR_VALUE));
    }

    public void endPairValue() {
        _out.println(XmlUtils.closeTag(PAIR_VALUE));
    }

    /**
     * Uses Enum.name(), so an overridden toString does not change the value; a null gives type
     * "null" and an empty value.
     */
    public void enumValue(Object obj) {
        _out.print(XmlUtils.openTag(ENUM, true,
                XmlUtils.makeAttribute(ATTR_TYPE, XmlUtils.escapeHtml(XmlUtils.typeOrNull(obj))),
                XmlUtils.makeAttribute(ATTR_VALUE, obj == null ? "" : XmlUtils.escapeHtml(((Enum)obj).name()))
        ));
    }

    /**
     * Returns the comma-joined type arguments of the generic superclass, or null when that
     * superclass is not parameterized, such as for a class extending Object directly.
     */
    private String getGenericTypeNames(Class type) {
        String genericTypeNames = null;
        Type superclassType = type.getGenericSuperclass();
        if (ParameterizedType.class.isAssignableFrom(superclassType.getClass())) {
            genericTypeNames = String.join(",", Arrays.stream(((ParameterizedType)superclassType).getActualTypeArguments())
                .map(a -> a.getTypeName())
                .collect(Collectors.toList()));
        }
        return genericTypeNames;
    }

}
