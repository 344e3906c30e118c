/*
 * Bundles one traversal step: an object plus, depending on its kind, the reflected field or a
 * closing marker, tagged with a MetaType. The static factories pick a constructor, and every
 * public constructor delegates to the protected one, leaving the unused parts null.
 */
package xml;

import java.lang.reflect.Field;
import java.util.Map;

/** Helper class for more traversal information like field or obj we're visiting. */
public class MetaInfo
{
    private final Field _field;
    private final Object _obj;
    private final EndTag _endTag;
    private final MetaType _metaType;

    /**
     * Reads the field's current value from obj by reflection, so it throws if the field is not
     * accessible; the stored object is that value, not obj.
     */
    public static MetaInfo forField(Field field, Object obj) throws IllegalAccessException {
        return new MetaInfo(field, field.get(obj));
    }

    public static MetaInfo forCollectionItem(Object item) {
        return new MetaInfo(item, MetaType.ITEM);
    }

    /**
     * The entry itself is stored as the object; the key and value are not split out.
     */
    public static MetaInfo forKeyValuePair(Map.Entry pair) {
        return new MetaInfo(pair);
    }

    public static MetaInfo forObject(Object obj) {
        return new MetaInfo(obj, MetaType.OBJ);
    }

    public static MetaInfo forEndTag(EndTag endTag) {
        return new MetaInfo(endTag);
    }
   
    public MetaInfo(Field field, Object obj) {
        this(field, obj, null, MetaType.FIELD);        
    }

    public MetaInfo(Object obj, MetaType metaType) {
        this(null, obj, null, metaType);        
    }

    public MetaInfo(Map.Entry pair) {
        this(null, pair, null, MetaType.PAIR);        
    }

    public MetaInfo(EndTag endTag) {
        this(null, null, endTag, MetaType.END_TAG);        
    }

    protected MetaInfo(Field field, Object obj, EndTag endTag, MetaType metaType)
    {
        _field = field;
        _obj = obj;
        _endTag = endTag;
        _metaType = metaType;
    }

    public Field getField() { return _field; }
    public Object getObj() { return _obj; }
    public EndTag getEndTag() { return _endTag; }
    public MetaType getMetaType() { return _metaType; }

}
