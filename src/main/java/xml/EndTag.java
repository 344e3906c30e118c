/*
 * Names the closing events a traversal can mark for each structure kind.
 */
package xml;

public enum EndTag { COLLECTION_END, MAP_END, OBJECT_END, PRIMITIVE_END, ARRAY_END }
