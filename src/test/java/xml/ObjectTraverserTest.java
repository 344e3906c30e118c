/*
 * Drives ObjectTraverser with a recording visitor and checks the order and arguments of the hooks
 * it calls for objects, properties, maps, arrays, enums, null and skipped classes. It also checks
 * the depth limit and that a finished walk leaves the walked object collectable.
 */
package xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class ObjectTraverserTest {

    enum Color { RED }

    static class Pet {
        private String name = "Rex";
        private Map<String, Integer> visits = Collections.singletonMap("vet", 2);
    }

    /** Walks root with a visitor that records each hook and its arguments. */
    private static List<String> walk(Object root, Class... skip) {
        List<String> events = new ArrayList<>();
        // A dynamic proxy implements every hook at once. Each call is logged as the method name
        // plus Arrays.toString of its arguments, or as the bare name when there are none, and
        // returns null.
        IObjectVisitHandler visitor = (IObjectVisitHandler)Proxy.newProxyInstance(
                IObjectVisitHandler.class.getClassLoader(), new Class[] { IObjectVisitHandler.class },
                (proxy, method, args) -> {
                    events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
        new ObjectTraverser().walkRecursive(root, skip, visitor);
        return events;
    }

    @Test
    void walkReportsHooksInOrderAndSkipsSkippedClasses() {
        // Integer is skipped, so the map value 2 yields no events between startPairValue and
        // endPairValue, while the String key still shows as a primitive. propertyStart gets the
        // declared field type, and mapStart gets the size and the runtime class.
        assertEquals(Arrays.asList(
                "objectStart[class xml.ObjectTraverserTest$Pet]",
                "propertyStart[class java.lang.String, name]",
                "primitive[class java.lang.String, Rex]",
                "propertyEnd",
                "propertyStart[interface java.util.Map, visits]",
                "mapStart[1, class java.util.Collections$SingletonMap]",
                "startPairKey[vet]",
                "primitive[class java.lang.String, vet]",
                "endPairKey",
                "startPairValue[2]",
                "endPairValue",
                "mapEnd",
                "propertyEnd",
                "objectEnd"),
                walk(new Pet(), Integer.class));
    }

    @Test
    void walkRules() {
        assertEquals(Arrays.asList("primitive[null, null]"), walk(null));
        assertEquals(Arrays.asList("enumValue[RED]"), walk(Color.RED));
        assertEquals(Arrays.asList("primitive[class java.lang.StringBuilder, ab]"), walk(new StringBuilder("ab")));
        // Skipping Number also drops the Integer elements, leaving only arrayStart with length 2
        // and the component type, then arrayEnd.
        assertEquals(Arrays.asList("arrayStart[2, class java.lang.Integer]", "arrayEnd"),
                walk(new Integer[] { 1, 2 }, Number.class));

        // Four nested lists pass the depth limit. A primitive with a null type and a message
        // stands in for the deeper part, and the innermost "x" is never reported.
        List<String> deep = walk(Arrays.asList(Arrays.asList(Arrays.asList(Arrays.asList("x")))));
        assertTrue(deep.contains("primitive[null, Too deep, narrow down your query]"), deep.toString());
        assertFalse(deep.contains("primitive[class java.lang.String, x]"), deep.toString());
    }

    @Test
    void walkKeepsNoReferenceToWalkedObjects() throws InterruptedException {
        ObjectTraverser traverser = new ObjectTraverser();
        Pet pet = new Pet();
        WeakReference<Pet> ref = new WeakReference<>(pet);
        traverser.walkRecursive(pet, new Class[0], new StreamVisitHandler(new ByteArrayOutputStream()));
        pet = null;
        // System.gc is only a request, so collection is retried up to ten times with short pauses
        // before the reference is checked.
        for (int i = 0; i < 10 && ref.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(ref.get());
    }
}
