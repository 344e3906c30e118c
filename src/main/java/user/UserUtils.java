/*
 * Dumps an object as a tag tree to standard output, ends the dump with a separator line, and
 * returns the object so a call can wrap an expression.
 */
package user;

import xml.ObjectTraverser;
import xml.StreamVisitHandler;

public class UserUtils {
    private static ObjectTraverser TRAVERSER = new ObjectTraverser();
    private static StreamVisitHandler VISITOR = new StreamVisitHandler(System.out);
    static {
        // Runs after VISITOR is built, so VISITOR keeps the original stream.
        System.setOut(new InterceptorPrintStream(System.out));
    }

    public static Object show(Object o) {
        TRAVERSER.walkRecursive(o, null, VISITOR);
        InterceptorPrintStream out = (InterceptorPrintStream)System.out;
        
        out.getUnderlyingOut().println(UserUtilsConstants.OBJECT_SEPARATOR);
        return o; 
    }

    public static Object show() { return null; }

    public static Object $() { return show(); }
    public static Object $(Object o) { return show(o); }
    
}
