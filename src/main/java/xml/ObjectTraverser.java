/*
 * Walks an object graph by reflection and reports it to an IObjectVisitHandler as start and end
 * events. walkRecursive sorts each value into null, skipped, formatted, wrapper, enum, array,
 * collection, map or plain object. The container walkers call back into it for every element,
 * field, key and value. A depth counter shared by these calls caps nesting, and per-class field
 * lists are cached across walks.
 */
package xml;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ObjectTraverser
{
    /**
     * The root call runs at 0 and the check comes before the increment, so four nested
     * walkRecursive levels are allowed and the fifth emits the too-deep marker.
     */
    private static final int DEPTH_THRESHOLD = 3;
    private final Map<Object, Object> _objVisited = new IdentityHashMap<>();
    /**
     * Per-class skip flag and field list, reused across walks.
     */
    private final Map<Class, ClassInfo> _classCache = new HashMap<>();

    private static final Set<Class<?>> WRAPPER_TYPES = getWrapperTypes();

    private static HashSet<Class<?>> getWrapperTypes() {
        HashSet<Class<?>> ret = new HashSet<>();
        ret.add(Boolean.class);
        ret.add(Character.class);
        ret.add(Byte.class);
        ret.add(Short.class);
        ret.add(Integer.class);
        ret.add(Long.class);
        ret.add(Float.class);
        ret.add(Double.class);
        ret.add(Void.class);
        ret.add(String.class);
        return ret;
    }

    /**
     * Checked before the wrapper set, so String goes through its formatter. Date and the string
     * builders, which are not wrappers, also print as one primitive instead of having their fields
     * walked.
     */
    private HashMap<Class, IClassFormatter<Object>> _customTypeFormatters = getTypeFormatters();

    private static HashMap<Class, IClassFormatter<Object>> getTypeFormatters() {
        HashMap<Class, IClassFormatter<Object>> map = new HashMap<>();
        map.put(Date.class, (c) -> c.toString());
        map.put(String.class, (c) -> c.toString());
        map.put(StringBuilder.class, (c) -> c.toString());
        map.put(StringBuffer.class, (c) -> c.toString());
        return map;
    }

    private int _depthCounter = 0;

    /**
     * Walks object recursively and calls the visitor's hooks, letting the visitor do meaningful work.
     * @param skip - classes (including interfaces) whose instances are not walked
     */
    public void walkRecursive(Object root, Class[] skip, IObjectVisitHandler visitor)
    {
        if (_depthCounter > DEPTH_THRESHOLD) {
            visitor.primitive(null, "Too deep, narrow down your query");
            return;
        }

        try {
            // The finally block undoes this on every exit, including early returns and exceptions.
            _depthCounter++;

            MetaInfo current = MetaInfo.forObject(root);

            if (current.getMetaType() == MetaType.END_TAG) {
                handleEndTag(current.getEndTag(), visitor);
            }
            
            //---- stop digging if the current object is null ----
            if (current.getObj() == null) {
                // A null reference is reported as a primitive with a null type and a null value.
                visitor.primitive(null, null);
                return;
            }

            //---- stop digging if the current object class needs to be skipped ----
            Class clazz = current.getObj().getClass();
            // A skipped class emits no event, so the enclosing property, item or pair tags stay
            // empty; with a skip of {Collection.class}, every list and set is dropped.
            ClassInfo classInfo = getClassInfo(clazz, skip);
            if (classInfo._skip) { return; }

            //record visited objects by identity
            _objVisited.put(current.getObj(), null);

            //---- handle custom formatted types
            if (_customTypeFormatters.containsKey(clazz)) {
                visitor.primitive(clazz, _customTypeFormatters.get(clazz).format(current.getObj()));
                return;
            }

            //---- handle pure primitives
            if (isPrimitive(current.getObj())) {
                visitor.primitive(clazz, current.getObj().toString());
                return;
            }

            //---- handle enums as a single value, without walking their fields
            if (isEnum(current.getObj())) {
                // Tested before the containers, so the fields of an enum are never walked.
                visitor.enumValue(current.getObj());
                return;
            }

            if (clazz.isArray()) {
                walkArrayRecursive(current.getObj(), skip, visitor);
            } else if (current.getObj() instanceof Collection) {
                walkCollectionRecursive((Collection)current.getObj(), skip, visitor);
            } else if (current.getObj() instanceof Map) {
                walkMapRecursive((Map)current.getObj(), skip, visitor);
            } else {
                //this way we have encountered some sort of java object, blob
                walkFieldsRecursive(current.getObj(), skip, visitor);
            }
        }
        finally {
            // Pairs with the increment above, so sibling walks start at the same depth.
            _depthCounter--;
            if (_depthCounter == 0) {
                _objVisited.clear(); //the walk is over, so it keeps no references
            }
        }

    }

    private boolean isPrimitive(Object obj) {
        return obj.getClass().isPrimitive() || WRAPPER_TYPES.contains(obj.getClass());
    }

    private boolean isEnum(Object obj) {
        return Enum.class.isAssignableFrom(obj.getClass());
    }

    /**
     * PRIMITIVE_END has no case and produces no event.
     */
    private void handleEndTag(EndTag type, IObjectVisitHandler visitor) {
        switch (type) {
        case COLLECTION_END:
            visitor.collectionEnd();
            break;
        case MAP_END:
            visitor.mapEnd();
            break;
        case OBJECT_END:
            visitor.objectEnd();
            break;
        case ARRAY_END:
            visitor.arrayEnd();
            break;
        }
    }

    private void walkArrayRecursive(Object current, Class[] skip, IObjectVisitHandler visitor)
    {
        Class clazz = current.getClass();
        // Array.get boxes primitive elements, so an int[] item arrives as an Integer and is
        // emitted through the wrapper path.
        int len = Array.getLength(current);
        Class compType = clazz.getComponentType();
        visitor.arrayStart(len, compType);
        // The skip test uses the declared component type: if that type is skipped, the array still
        // emits its start and end tags with the full size, but no items.
        ClassInfo info = getClassInfo(compType, skip);

        if (!info._skip) {
            for (int i=0; i<len; i++) {
                Object itemValue = Array.get(current, i);
                visitor.itemStart(itemValue);
                walkRecursive(itemValue, skip, visitor);
                visitor.itemEnd();
            }
        }

        visitor.arrayEnd();
    }

    private void walkFieldsRecursive(Object current, Class[] skip, IObjectVisitHandler visitor)
    {
        ClassInfo classInfo = getClassInfo(current.getClass(), skip);

        boolean isPrimitive = false;
        if (current.getClass().isPrimitive() || WRAPPER_TYPES.contains(current.getClass())) {
            visitor.primitive(current.getClass(), current.toString());
            isPrimitive = true;
        } else {
            visitor.objectStart(current.getClass());
        }

        // Each field gets a property wrapper named from its declaration, even when its value is
        // null or skipped.
        for (Field field : classInfo._fields) {
            try {
                visitor.propertyStart(field.getType(), field.getName());
                boolean isAccessible = field.isAccessible();
                // Needed to read private fields. The flag is put back after the read, so the Field
                // object, which is shared through the class cache, keeps its prior state.
                if (! isAccessible) { field.setAccessible(true); }
                walkRecursive(field.get(current), skip, visitor);
                field.setAccessible(isAccessible); //restore to what it was
            } catch (IllegalAccessException e) {
                // On a failed read the exception object itself is walked as the property's value,
                // so its fields appear in the output.
                walkRecursive(e, skip, visitor);
            } finally {
                // Runs in finally so that every propertyStart gets its propertyEnd, even if
                // walking the value throws.
                visitor.propertyEnd();
            }
        }

        if (! isPrimitive) {
            visitor.objectEnd();
        }
    }

    private void walkCollectionRecursive(Collection col, Class[] skip, IObjectVisitHandler visitor) {
        Class<? extends Collection> colClass = col.getClass();
        // The size is taken from size() before iteration, and each element is walked one depth
        // level deeper between item tags.
        visitor.collectionStart(col.size(), colClass);

        for (Object o : col) {
            visitor.itemStart(o);
            walkRecursive(o, skip, visitor);
            visitor.itemEnd();
        }

        visitor.collectionEnd();
    }

    private void walkMapRecursive(Map map, Class[] skip, IObjectVisitHandler visitor) {

        // Each entry emits key tags and then value tags; the key is both passed to the pair-key
        // event and walked in full as its content.
        visitor.mapStart(map.size(), map.getClass());

        for (Object o : map.entrySet()) {
            Map.Entry entry = (Map.Entry)o;

            visitor.startPairKey(entry.getKey());
            walkRecursive(entry.getKey(), skip, visitor);
            visitor.endPairKey();

            visitor.startPairValue(entry.getValue());
            walkRecursive(entry.getValue(), skip, visitor);
            visitor.endPairValue();
        }

        visitor.mapEnd();
    }

    /**
     * Builds and caches the entry on first request; later calls for the same class return the
     * cached entry whatever skip array they pass.
     */
    private ClassInfo getClassInfo(Class current, Class[] skip)
    {
        ClassInfo classInfo = _classCache.get(current);

        if (classInfo != null) {
            return classInfo;
        }

        classInfo = new ClassInfo(current, skip);
        _classCache.put(current, classInfo);
        return classInfo;
    }

    /**
     * Skip decision and reflected field list for one class, computed once in the constructor.
     */
    public static class ClassInfo
    {
        private boolean _skip = false;
        private final Collection<Field> _fields = new ArrayList<>();

        public ClassInfo(Class c, Class[] skip) {
            // isAssignableFrom matches the listed class, its subclasses and its implementors, so
            // listing an interface skips every class that implements it; a skipped class gets no
            // field list.
            if (skip != null && Arrays.stream(skip).anyMatch(k -> k.isAssignableFrom(c))) {
                _skip = true;
                return;
            }

            List<Field> declaredFields = getFields(c);
            Predicate<Field> isFieldStatic = f -> Modifier.isStatic(f.getModifiers());
            List<Field> fields = declaredFields.stream()
                    .filter(f -> !isFieldStatic.test(f))
                    .collect(Collectors.toList());
            _fields.addAll(fields);
        }

        /**
         * Collects the declared fields of c and of each superclass, subclass fields first.
         * Primitive and interface classes have no superclass, so the loop stops after them; for
         * int.class the list is empty.
         */
        private static List<Field> getFields(Class c) {
            List<Field> fields = new ArrayList<>();
            if (c == null) return fields;
            for (; c != null; c = c.getSuperclass()) {
                fields.addAll(Arrays.asList(c.getDeclaredFields()));
            }
            return fields;
        }

    }

}
