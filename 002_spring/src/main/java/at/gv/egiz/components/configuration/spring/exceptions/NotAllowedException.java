/*
 * Checked exception that Spring MVC maps to an HTTP 403 Forbidden response when it leaves a
 * request handler.
 */
package at.gv.egiz.components.configuration.spring.exceptions;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.FORBIDDEN)
public class NotAllowedException extends Exception {

	private static final long serialVersionUID = 8620552585460866950L;

}
