/*
 * Stand-in for the outside configuration metadata API, which no registry serves: only the members
 * that the project calls.
 */
package at.gv.egiz.components.configuration.meta.api;

import java.util.Arrays;

/**
 * The description of one configuration entry.
 */
public class Metadata {

  private final String id;
  private final String schemaType;
  private final String label;
  private final String description;
  private final String[] componentIDS;
  private final String[] componentLabel;
  private final String componentDescription;

  public Metadata(String id, String schemaType, String label, String description,
      String[] componentIDS, String[] componentLabel, String componentDescription) {
    this.id = id;
    this.schemaType = schemaType;
    this.label = label;
    this.description = description;
    this.componentIDS = componentIDS;
    this.componentLabel = componentLabel;
    this.componentDescription = componentDescription;
  }

  public String getId() {
    return id;
  }

  public String getSchemaType() {
    return schemaType;
  }

  public String getLabel() {
    return label;
  }

  public String getDescription() {
    return description;
  }

  public String[] getComponentIDS() {
    return componentIDS;
  }

  public String[] getComponentLabel() {
    return componentLabel;
  }

  public String getComponentDescription() {
    return componentDescription;
  }

  @Override
  public String toString() {
    return "Metadata [id=" + id + ", schemaType=" + schemaType + ", label=" + label
        + ", componentIDS=" + Arrays.toString(componentIDS) + "]";
  }
}
