/*
 * Turns a type identifier into a relative URL path under "type/" or "value/", form-encoding it in
 * UTF-8 so that reserved characters become safe in one path segment.
 */
package at.gv.egiz.components.configuration.spring.services.impl;

import at.gv.egiz.components.configuration.spring.services.DataUrlService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("dataUrlService")
public class DataUrlServiceImpl implements DataUrlService {
	private static final Logger logger = LoggerFactory.getLogger(DataUrlServiceImpl.class);

	@Override
	public String getTypeURL(String typeIdentifier) {
		String pathVariable = null;
		try {
			// URLEncoder uses form encoding: "a b/c" becomes "a+b%2Fc", so the result is
			// "type/a+b%2Fc".
			pathVariable = URLEncoder.encode(typeIdentifier, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.error("Failed to encode type Identifier", e);
			// UTF-8 must be supported on every Java platform, so this only rethrows the checked
			// exception unchecked.
			throw new RuntimeException(e);
		}
		return "type/" + pathVariable;
	}

	@Override
	public String getValueURL(String typeIdentifier) {
		String pathVariable = null;
		try {
			pathVariable = URLEncoder.encode(typeIdentifier, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.error("Failed to encode type Identifier", e);
			throw new RuntimeException(e);
		}
		// Same encoding as getTypeURL; only the leading path segment differs.
		return "value/" + pathVariable;
	}

}
