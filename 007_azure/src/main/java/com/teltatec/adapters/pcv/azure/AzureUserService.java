/*
 * Fetches a user's identity data from Azure over HTTP using an injected client. getAccessToken
 * posts a password-grant form and returns the bearer token, which callers pass to
 * getUserAttributes and getGroupNames for authorized GETs. All three methods route through
 * executeRequest, which parses each body as JSON and turns any non-2xx status into a
 * SaasServiceException. getGroupNames follows paging links across several requests and merges the
 * display names it finds into one set.
 */
package com.teltatec.adapters.pcv.azure;

import com.teltatec.adapters.pcv.azure.shade.org.apache.http.HttpEntity;
import com.teltatec.adapters.pcv.azure.shade.org.apache.http.NameValuePair;
import com.teltatec.adapters.pcv.azure.shade.org.apache.http.client.entity.UrlEncodedFormEntity;
import com.teltatec.adapters.pcv.azure.shade.org.apache.http.client.methods.CloseableHttpResponse;
import com.teltatec.adapters.pcv.azure.shade.org.apache.http.client.methods.HttpGet;
import com.teltatec.adapters.pcv.azure.shade.org.apache.http.client.methods.HttpPost;
import com.teltatec.adapters.pcv.azure.shade.org.apache.http.client.methods.HttpUriRequest;
import com.teltatec.adapters.pcv.azure.shade.org.apache.http.client.utils.URIBuilder;
import com.teltatec.adapters.pcv.azure.shade.org.apache.http.impl.client.CloseableHttpClient;
import com.teltatec.adapters.pcv.azure.shade.org.apache.http.message.BasicNameValuePair;
import com.teltatec.adapters.pcv.azure.shade.org.apache.http.util.EntityUtils;
import com.teltatec.adapters.pcv.azure.shade.org.json.simple.JSONObject;
import com.teltatec.adapters.pcv.azure.shade.org.json.simple.parser.JSONParser;
import com.teltatec.adapters.pcv.azure.shade.org.json.simple.parser.ParseException;
import com.teltatec.coreblox.shade.common.adptlogger.AdptLogger;
import com.teltatec.coreblox.shade.common.adptlogger.Event;
import com.teltatec.coreblox.shade.common.adptlogger.LoggerConfiguration;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AzureUserService implements SaasService {

	/**
	 * Shared by every instance; records coded Event entries before the matching exception is
	 * thrown.
	 */
	private static final AdptLogger LOG = new AdptLogger(AzureUserService.class.getName(),
		    LoggerConfiguration.getInstance());
	private static final String ACCESS_TOKEN_KEY = "access_token";
	private static final String AUTH_HEADER_KEY = "Authorization";
	private static final String AUTH_HEADER_VALUE_PREFIX = "Bearer ";
	private static final String DISPLAY_NAME_KEY = "displayName";
	private static final String VALUE_KEY = "value";
	/**
	 * Key in a memberships response whose presence means more pages follow.
	 */
	private static final String NEXT_LINK_KEY = "odata.nextLink";
	
	private static final String ME_ENDPOINT = "v1.0/me/";
	private static final String ME_MEMBER_OF_ENDPOINT = "v1.0/me/memberOf/";

	private final String accessTokenEndpoint;
	private final String userAttributesEndpointUrl;
	private final String groupMembersEndpointUrl;
	private final String clientId;
	private final String clientSecret;
	private final String tenantId;
	/**
	 * Sends every request this service makes, so its connection pooling and timeouts govern all
	 * calls.
	 */
	private CloseableHttpClient closeableHttpClient;
	private final JsonParser jsonParser;

	/**
	 * Stores the settings unchanged. groupMembersEndpoint is later passed through String.format,
	 * so any %s in it is filled with the empty string.
	 */
	public AzureUserService(final JsonParser jsonParser,
							 final String accessTokenEndpoint,
							 final String userAttributesEndpoint,
							 final String groupMembersEndpoint,
							 final String tenantId,
							 final String clientId,
							 final String clientSecret,
							 CloseableHttpClient closeableHttpClient) {
		this.jsonParser = jsonParser;
		this.accessTokenEndpoint = accessTokenEndpoint;
		this.userAttributesEndpointUrl = userAttributesEndpoint;
		this.groupMembersEndpointUrl = groupMembersEndpoint;
		this.tenantId = tenantId;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.closeableHttpClient = closeableHttpClient;
	}

	@Override
	public String getAccessToken(final String username, final String password) throws SaasServiceException {
		try {
			Map<String, String> params = new HashMap<>();
			params.put("client_id", clientId);
			params.put("client_secret", clientSecret);
			params.put("tenant_id", tenantId);
			params.put("grant_type", "password");
			params.put("username", username);
			params.put("password", password);
			params.put("scope", "https://graph.microsoft.com/.default");

			Stream<Map.Entry<String, String>> paramsStream = params.entrySet().stream();
			// Each map entry becomes one form pair; the HashMap gives the fields no fixed order in
			// the body.
			List<NameValuePair> urlParameters = paramsStream.map(p -> new BasicNameValuePair(p.getKey(), p.getValue()))
					.collect(Collectors.toList());

			HttpPost request = new HttpPost(accessTokenEndpoint);
			// UTF-8 is named explicitly so non-ASCII passwords encode predictably; this
			// constructor is what can throw UnsupportedEncodingException.
			request.setEntity(new UrlEncodedFormEntity(urlParameters, StandardCharsets.UTF_8.name()));

			request.addHeader("Content-Type", "application/x-www-form-urlencoded");

			Object response = executeRequest(request);
			JSONObject jsonObject = (JSONObject) response;
			Object accessToken = jsonObject.get(ACCESS_TOKEN_KEY);
			// The instanceof check also catches a missing key (null) and non-string values such as
			// numbers, so both raise the error.
			if (!(accessToken instanceof String)) {
				Event responseError = new Event();
				responseError.setCode("PAAD001");
				String errorMessage = "There was no access token present in the response from Azure.";
				responseError.setMessage(errorMessage);
				// The raw response JSON goes into the exception so the failure reason returned by
				// the server is kept.
				SaasServiceException sse = new SaasServiceException(jsonObject.toString(), errorMessage);
				responseError.setException(sse);
				LOG.error(responseError);
				throw sse;
			}

			return accessToken.toString();
		} catch (UnsupportedEncodingException e) {
			throw new SaasServiceException("Unable to get an access token " + e);
		}

	}

	/**
	 * Sends the request and parses the body as UTF-8 JSON. A status outside 2xx raises an
	 * exception carrying the parsed body. The returned value may be any JSON type, and callers
	 * cast it.
	 */
	private Object executeRequest(final HttpUriRequest request) throws SaasServiceException {
		HttpEntity httpEntity;
		int statusCode;
		try {
			CloseableHttpResponse closeableHttpResponse = closeableHttpClient.execute(request);
			// Status and entity are captured together here so the body can be read after the
			// transport try block.
			statusCode = closeableHttpResponse.getStatusLine().getStatusCode();
			httpEntity = closeableHttpResponse.getEntity();
		} catch (IOException e) {
			throw new SaasServiceException("Unable to execute request", e);
		}

		try (InputStreamReader inputStream =
				new InputStreamReader(httpEntity.getContent(), StandardCharsets.UTF_8.name())) {
			final JSONParser parser = new JSONParser();
			// The body is parsed before the status is checked so that an error response's JSON can
			// be carried in the exception.
			Object parsed = parser.parse(inputStream);
			if (statusCode < 200 || statusCode >= 300) {
				throw new SaasServiceException(String.valueOf(parsed),
						"Request failed with HTTP status " + statusCode);
			}
			return parsed;
		} catch (IllegalStateException | IOException | ParseException e) {
			throw new SaasServiceException("Unable to read response", e);
		} finally {
			// Runs on success and on every exception path, draining the entity so its connection
			// can be released back to the client.
			EntityUtils.consumeQuietly(httpEntity);
		}
	}

	@Override
	public Map<String, Object> getUserAttributes(final String accessToken) throws SaasServiceException {

		try {
			HttpGet request = new HttpGet(userAttributesEndpointUrl);
			// Round-tripping through URIBuilder turns a malformed configured URL into
			// URISyntaxException, which is reported as PAAD003.
			URIBuilder uriBuilder = new URIBuilder(request.getURI());

			request.setURI(uriBuilder.build());
			request.setHeader(AUTH_HEADER_KEY, AUTH_HEADER_VALUE_PREFIX + accessToken);

			Object response = executeRequest(request);
			return (JSONObject) response;
		} catch (URISyntaxException use) {
			Event clientError = new Event();
			clientError.setCode("PAAD003");
			String errorMessage = "There was a problem connecting to the user attribute endpoint in Microsoft Graph.";
			clientError.setMessage(errorMessage);
			SaasServiceException sse = new SaasServiceException(errorMessage, use);
			clientError.setException(sse);
			LOG.error(clientError);
			throw sse;
		}

	}

	@Override
	public Set<String> getGroupNames(final String accessToken) throws SaasServiceException {
		Set<String> groupSet = new HashSet<String>();
		
		String nextLink = null;
		boolean isMoreMemberships = true;
		// Computed once, so every page URL is built from the same base.
		String baseMembershipsEndpoint = String.format(groupMembersEndpointUrl, "");
		// Follow the paging link until the response no longer carries one
		while (isMoreMemberships) {
			JSONObject groupResponse = null;
			try {
				// The first request hits the base; later ones append the link after a slash. For
				// example, base "groups" and link "page2" give "groups/page2".
				String membershipEndpoint = (nextLink == null) ? baseMembershipsEndpoint : baseMembershipsEndpoint+'/'+nextLink;
				HttpGet request = new HttpGet(membershipEndpoint);
				URIBuilder uriBuilder = new URIBuilder(request.getURI());
			
				request.setURI(uriBuilder.build());
				request.setHeader(AUTH_HEADER_KEY, AUTH_HEADER_VALUE_PREFIX + accessToken);
				
				Object response = executeRequest(request);
				// A body whose JSON is not an object fails this cast with ClassCastException
				// rather than SaasServiceException.
				groupResponse = (JSONObject) response;
			} catch (URISyntaxException use) {
				Event clientError = new Event();
				clientError.setCode("PAAD005");
				String errorMessage = "There was a problem connecting to the memberOf endpoint in Microsoft Graph.";
				clientError.setMessage(errorMessage);
				SaasServiceException sse = new SaasServiceException(errorMessage, use);
				clientError.setException(sse);
				LOG.error(clientError);
				throw sse;
			}
	
			Object responseNextLink = groupResponse.get(NEXT_LINK_KEY);
			// Paging stops only when the key is absent. nextLink changes only when the value is a
			// string.
			isMoreMemberships = (responseNextLink != null);
			if (responseNextLink instanceof String) {
				nextLink = responseNextLink.toString();
			}

			Object valueObject = groupResponse.get(VALUE_KEY);
			// Pages without a value list add nothing. Entries that are not maps or lack a string
			// displayName are skipped, and the set drops duplicate names.
			if (valueObject instanceof List) {

				List<?> groups = (List<?>) valueObject;

				for (Object group : groups) {

					if (group instanceof Map) {
						Map<?, ?> groupAttrs = (Map<?, ?>) group;
						Object groupDisplayName = groupAttrs.get(DISPLAY_NAME_KEY);

						if (groupDisplayName instanceof String) {
							groupSet.add(groupDisplayName.toString());
						}
					}
				}
			}
		}
		
		// Empty when no page contributed a name.
		return groupSet;

	}

}
