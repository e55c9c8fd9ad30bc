package draritor.avantrade.foundation.model.integration;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;

/**
 * Logs each error response and then lets the default handler classify it. 4xx and 5xx exceptions
 * are rethrown as CustomHttpStatusCodeException so callers can read the headers.
 */
public class CustomResponseErrorHandler extends DefaultResponseErrorHandler {
	private static Logger logger = LogManager.getLogger(CustomResponseErrorHandler.class);


	@Override
	public void handleError(ClientHttpResponse response) throws IOException {
		try {
			// Jackson's JsonProcessingException is an IOException. If serialising the response
			// fails, the IOException branch rethrows before the default handling runs.
			// The body stream has no properties: it is written as {} and left unread for the handling below.
			ObjectWriter writer = new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS).writer().withDefaultPrettyPrinter();
			logger.warn("Handling response error : {}", writer.writeValueAsString(response));
			super.handleError(response);
		} catch (HttpClientErrorException | HttpServerErrorException e) {
			logger.error(e.getMessage(), e);
			// rethrow client/server errors as a custom exception that also carries the response headers
			HttpStatus statusCode = e.getStatusCode();
			String statusText = e.getStatusText();
			byte[] responseBody = e.getResponseBodyAsByteArray();
			HttpHeaders responseHeaders = response.getHeaders();
			MediaType contentType = responseHeaders.getContentType();
			// Stays null when the response has no Content-Type or no charset parameter.
			Charset charset = (contentType != null ? contentType.getCharSet() : null);
			CustomHttpStatusCodeException customException = new CustomHttpStatusCodeException(statusCode, statusText, responseBody, responseHeaders, charset);
			throw customException;
		} catch (RestClientException e) {
			logger.error(e.getMessage(), e);
			throw e;
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
	}
}
