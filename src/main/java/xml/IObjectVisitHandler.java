package xml;

/**
 * Each start hook is paired with its end hook, so output nests in balance; primitive and enumValue
 * are single events.
 */
public interface IObjectVisitHandler
{
    /**
     * The size is the array length even when items are skipped, and fieldClass is the component
     * type.
     */
    void arrayStart(int size, Class fieldClass);

    void arrayEnd();

    /** Note, this is handled like an enum in that we don't "walk" the object, we just visit */
    void enumValue(Object c);

    /**  Object start */
    void objectStart(Class c);

    void objectEnd();

    /** Nested collection start */
    void collectionStart(int size, Class colClass);

    /** Nested collection end */
    void collectionEnd();


    /** Nested map start */
    void mapStart(int size, Class mapClass);

    /** Nested map end */
    void mapEnd();

    /** Simple wrapper or primitive (like a string or an number) */
    void primitive(Class c, String value);

    /**
     * When we hit a collection or an array and we start walking its items
     */
    void itemStart(Object value);

    void itemEnd();

    /**
     * When we start walking an object field.
     * @param fieldName This is the name of the field directly from the class definition
     */
    void propertyStart(Class fieldClass, String fieldName);

    void propertyEnd();

    /**
     * When walking map pair, we hit the key
     */
    void startPairKey(Object pairKey);

    void endPairKey();

    /**
     * When walking map pairs, we hit the value
     */
    void startPairValue(Object pairValue);

    void endPairValue();

}
