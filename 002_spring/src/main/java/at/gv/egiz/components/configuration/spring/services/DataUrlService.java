/*
 * Builds relative URL paths for a type or its values.
 */
package at.gv.egiz.components.configuration.spring.services;

public interface DataUrlService {

	String getTypeURL(String typeIdentifier);
	String getValueURL(String typeIdentifier);

}
