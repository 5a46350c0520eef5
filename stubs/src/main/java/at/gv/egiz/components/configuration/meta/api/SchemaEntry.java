/*
 * Stand-in for the outside configuration metadata API, which no registry serves: only the members
 * that the project calls.
 */
package at.gv.egiz.components.configuration.meta.api;

/**
 * A JSON schema and the type name that metadata entries use for it.
 */
public class SchemaEntry {

  public String typeName;

  public String jsonSchema;
}
