/*
 * Shared string constants: JSON property names used in configuration payloads, and the type names
 * of JSON Schema. As interface fields they are implicitly public static final, and NodeConstructor
 * inherits this interface so its implementations use the names unqualified.
 */
package at.gv.egiz.components.configuration.spring.json;

public interface JsonConstants {

	public static final String PROPERTY_TYPES = "types";
	public static final String PROPERTY_VALUES = "values";
	public static final String PROPERTY_VALUE = "value";
	public static final String PROPERTY_ADD = "add";
	public static final String PROPERTY_ADD_TEMPLATE = "addTemplate";
	public static final String PROPERTY_DEL = "del";
	public static final String PROPERTY_NAME = "name";
	
	/**
	 * The client-side keys carry a double underscore prefix, except label and desc, which are
	 * grouped with them.
	 */
	public static final String PROPERTY_CLENT_URL = "__url";
	public static final String PROPERTY_CLENT_TYPE = "__type";
	public static final String PROPERTY_CLENT_ID = "__id";
	public static final String PROPERTY_CLENT_ARRAY_ID = "__arrayID";
	public static final String PROPERTY_CLENT_ISTEMPLATE = "__isTemplate";
	public static final String PROPERTY_CLENT_LABEL = "label";
	public static final String PROPERTY_CLENT_DESC = "desc";
	public static final String PROPERTY_URL = "url";
	public static final String PROPERTY_LOAD = "load";
	public static final String PROPERTY_ID = "id";
	public static final String PROPERTY_TYPE = "type";
	/**
	 * Schema keywords that the object and array constructors read to find the sub-schema of each
	 * field or element.
	 */
	public static final String PROPERTY_PROPERTIES = "properties";
	public static final String PROPERTY_ITEMS = "items";

	/**
	 * Values of the JSON Schema type keyword; each node constructor returns one of these from
	 * getType.
	 */
	public static final String JSON_SCHEMA_TYPE_ARRAY = "array";
	public static final String JSON_SCHEMA_TYPE_BOOLEAN = "boolean";
	public static final String JSON_SCHEMA_TYPE_INTEGER = "integer";
	public static final String JSON_SCHEMA_TYPE_NUMBER = "number";
	public static final String JSON_SCHEMA_TYPE_NULL = "null";
	public static final String JSON_SCHEMA_TYPE_OBJECT = "object";
	public static final String JSON_SCHEMA_TYPE_STRING = "string";

}
