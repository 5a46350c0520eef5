package at.gv.egiz.components.configuration.spring.exceptions;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Spring answers with HTTP 500 Internal Server Error when this exception leaves a handler method.
 */
@ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
public class GenericServerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
