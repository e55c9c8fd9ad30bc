/*
 * Builds the HTTP pieces for calls to the BDI service: getRestTemplate prepares a client with a
 * Jackson JSON converter and custom error handler, and constructRequestHeaders reads the NCBS
 * system parameters, stamps the request time and signs it with generateHMAC. The signed message is
 * the formatted timestamp followed by the body with whitespace removed, so the request must carry
 * the same body string that was passed in. Header names and date patterns are shared static
 * constants, and the date formats are cloned per call rather than used directly.
 */
package draritor.avantrade.foundation.model.util;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.SysParamEngine;
import draritor.avantrade.foundation.model.integration.CustomResponseErrorHandler;
import draritor.avantrade.foundation.model.integration.constant.BdiServiceType;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.MediaType;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class RestUtil {

    private static final Logger log = LogManager.getLogger(RestUtil.class);

    private static final String NCBS = "NCBS";
    private static final String AVT = "AVT";
    private static final String HMAC_SHA256 = "HmacSHA256";
    private static final String HMAC_SHA512 = "HmacSHA512";
    /**
     * SimpleDateFormat is not thread-safe, so these shared instances serve only as templates that
     * each call clones before setting a time zone.
     */
    private static final SimpleDateFormat BDI_TimeStampFormat =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final SimpleDateFormat BDI_TimeStampFormat_ExternalId =  new SimpleDateFormat("yyyyMMddHHmmssSSS");
    private static final String BDI_KEY = "BDI-Key";
    private static final String BDI_EXT_ID = "BDI-External-ID";
    private static final String BDI_TIMESTAMP = "BDI-Timestamp";
    private static final String BDI_CHANNEL = "BDI-Channel";
    private static final String BDI_SERVICE_CD = "BDI-Service-Code";
    private static final String BDI_SIGNATURE = "BDI-Signature";
    private static final String BDI_SHA256 = "BDI-Signature-256";

	public static RestTemplate getRestTemplate(){
		RestTemplate restTemplate = null;
		try{
			//Create a context that uses the default trust managers.
			SSLContext sslContext = SSLContext.getInstance("SSL");
			// Null key and trust managers make the context use the platform defaults.
			sslContext.init(null, null, new java.security.SecureRandom());

			// This replaces the default socket factory for every HttpsURLConnection opened
			// afterwards in the JVM, not only for this template.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

			// Prepare Message Converter
			MappingJacksonHttpMessageConverter converter = new MappingJacksonHttpMessageConverter();
			converter.setSupportedMediaTypes(Arrays.asList(MediaType.APPLICATION_JSON, MediaType.APPLICATION_OCTET_STREAM));

			// create the restTemplate with converter element
			restTemplate = new RestTemplate(new SimpleClientHttpRequestFactory());
			// Index 0 makes this converter take precedence over the built-in ones for JSON and
			// octet-stream bodies.
			restTemplate.getMessageConverters().add(0, converter);
			restTemplate.setErrorHandler(new CustomResponseErrorHandler());
		} catch(KeyManagementException | NoSuchAlgorithmException e){
			// The fallback has only default converters and no custom error handler, and the
			// default SSL socket factory is left unchanged.
			log.warn("Failed to prepare custom RestTemplate instance, will using default RestTemplate instance.");
			restTemplate = new RestTemplate();
		}

		return restTemplate;
	}

    /**
     * Returns an ordered map of BDI header name to value, never null; any exception is logged and
     * the map is returned as filled so far.
     */
    public static Map<String,Object> constructRequestHeaders(BdiServiceType serviceType, String body, String serviceCode){

        Map<String,Object> headers = new LinkedHashMap<>();
        try{
            SysParamEngine sysParamEngine = (SysParamEngine) ContextHelper.getApplicationContext().getBean("sysParamEngine");
            ReferenceLookupDAO refLookupDao = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
            List<SysParam> sysPars = sysParamEngine.listSysParamByCategory(NCBS);

            // secret key
            SysParam sysParSecretKey = sysPars.stream().filter(sysPar -> sysPar.getId().equals(SysParamId.NCBS_SIGNATURE_SECRET_KEY.getId())).findFirst().orElse(null);
            // A missing parameter becomes an empty string rather than an error, for the secret
            // key, BDI key and channel alike.
            final String secretKey = sysParSecretKey == null ? "" : sysParSecretKey.getParamValue();

            // bdi key
            SysParam sysParBdiKey = sysPars.stream().filter(sysPar -> sysPar.getId().equals(SysParamId.NCBS_BDI_KEY.getId())).findFirst().orElse(null);
            final String bdiKey = sysParBdiKey == null ? "" : sysParBdiKey.getParamValue();

            // bdi channel
            SysParam sysParBdiChn = sysPars.stream().filter(sysPar -> sysPar.getId().equals(SysParamId.NCBS_BDI_CHANNEL.getId())).findFirst().orElse(null);
            final String bdiChannel = sysParBdiChn == null ? "" : sysParBdiChn.getParamValue();

            // request time
            Date requestTime = new Date();
            // The adjusted time feeds both the timestamp header and the external ID, so the two
            // always describe the same instant.
            Date internalApiRequestTime = InternalApiDateDiffUtility.computeInternalApiDate(requestTime,
						UUID.randomUUID().toString(),refLookupDao);

            // generate sha-512
            SimpleDateFormat timeStampFormat = (SimpleDateFormat) BDI_TimeStampFormat.clone();
            timeStampFormat.setTimeZone(TimeZone.getTimeZone("Asia/Jakarta"));
            String formattedDate = timeStampFormat.format(internalApiRequestTime);
            // Spaces, tabs and newlines are stripped anywhere in the body, including inside JSON
            // strings, e.g. timestamp T and body {"a": 1} give T{"a":1}; carriage returns are
            // kept.
            String message = formattedDate.concat((body != null && !body.isEmpty()) ? body.replaceAll("[\n\t ]", "") : "");
			log.info("message: "+ message);

			String hmacSha512 = generateHMAC(message, secretKey, HMAC_SHA512);
			log.info("SHA-512: "+ hmacSha512);

            SimpleDateFormat externalIdFormat = (SimpleDateFormat) BDI_TimeStampFormat_ExternalId.clone();
            externalIdFormat.setTimeZone(TimeZone.getTimeZone("Asia/Jakarta"));
            // For example service value V yields AVT, then V, then the 17 digits of
            // yyyyMMddHHmmssSSS in Jakarta time.
            String externalId = AVT +serviceType.getValue() +externalIdFormat.format(internalApiRequestTime);

            // gen BDI-Key
            headers.put(BDI_KEY, bdiKey);

            // gen BDI-External-ID
            headers.put(BDI_EXT_ID, externalId);

            // gen BDI-Timestamp
            headers.put(BDI_TIMESTAMP, formattedDate);

            // gen BDI-Channel
            headers.put(BDI_CHANNEL, bdiChannel);

            // gen BDI-Service-Code
            headers.put(BDI_SERVICE_CD, serviceCode);

            // gen signature
            headers.put(BDI_SIGNATURE, hmacSha512 == null ? "" : hmacSha512);
		} catch(Exception e){
            log.error("Failed construct request header caused by {}",e.getMessage());
        }

        return headers;
    }

    /**
     * Signs the message with the named Mac algorithm using the key's bytes in the platform default
     * charset and returns the Base64 text; any failure, such as an unknown algorithm, is logged
     * and yields null, which the header builder turns into an empty signature.
     */
    public static String generateHMAC(String message, String secretKey, String method){
		try{
			SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes(), method);
			Mac mac = Mac.getInstance(method);
			mac.init(secretKeySpec);
			byte[] hmacBytes = mac.doFinal(message.getBytes());

			return Base64.getEncoder().encodeToString(hmacBytes);
		} catch(Exception e){
			log.error("Failed to generate signature caused by {}",e.getMessage());
		}
		return null;
	}
}
