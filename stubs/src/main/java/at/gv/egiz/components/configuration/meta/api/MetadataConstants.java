/*
 * Stand-in for the outside configuration metadata API, which no registry serves: only the members
 * that the project calls.
 */
package at.gv.egiz.components.configuration.meta.api;

/**
 * Key suffixes of the metadata layout. For an entry X the meta configuration holds X.__TYPE,
 * X.__LABEL, X.__DESC, X.__BASE (the base it is listed under), X.__GRP (its group) and, for a list,
 * X.__CIDS and X.__CLABELS (comma-separated) and X.__CDESC. An element E of a list L is marked in
 * the value configuration by E.__LI.&lt;n&gt; = L; its type is L.__CTY unless E has a type of its own.
 */
public interface MetadataConstants {

  String META_TYPE = ".__TYPE";
  String META_LABEL = ".__LABEL";
  String META_DESC = ".__DESC";
  String META_BASE = ".__BASE";
  String META_GROUP = ".__GRP";
  String META_LIST_ELEMENT = ".__LI.";
  String META_COMPONENT_TYPE = ".__CTY";
  String META_COMPONENT_IDS = ".__CIDS";
  String META_COMPONENT_LABELS = ".__CLABELS";
  String META_COMPONENT_DESC = ".__CDESC";
}
