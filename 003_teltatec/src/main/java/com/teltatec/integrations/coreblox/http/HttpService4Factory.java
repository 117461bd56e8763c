/*
 * Assembles an HttpService backed by a pooled Apache HttpClient whose HTTPS connections use a TLS
 * socket factory set up with the optional client certificate alias and the chain and hostname
 * validation flags. The SSL factory comes from SoapClientSocketFactory and is registered for the
 * https scheme beside a plain factory for http. That registry drives the connection pool, and the
 * pool and builder produce the client that DefaultHttpService pairs with a version 4 request
 * builder. Each make call creates a fresh pool and client, so nothing is shared between services.
 */
package com.teltatec.integrations.coreblox.http;

import com.teltatec.coreblox.shade.org.apache.http.config.Registry;
import com.teltatec.coreblox.shade.org.apache.http.config.RegistryBuilder;
import com.teltatec.coreblox.shade.org.apache.http.conn.socket.ConnectionSocketFactory;
import com.teltatec.coreblox.shade.org.apache.http.conn.socket.PlainConnectionSocketFactory;
import com.teltatec.coreblox.shade.org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import com.teltatec.coreblox.shade.org.apache.http.impl.client.HttpClientBuilder;
import com.teltatec.coreblox.shade.org.apache.http.impl.client.HttpClients;
import com.teltatec.coreblox.shade.org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import com.teltatec.integrations.coreblox.http.wrapper.HttpService;
import com.teltatec.integrations.coreblox.http.wrapper.HttpServiceFactory;
import com.teltatec.integrations.coreblox.http.wrapper.abstraction.GenericHttpResponseBuilder;
import com.teltatec.integrations.coreblox.http.wrapper.impl4.ApacheHttpClient4;
import com.teltatec.integrations.coreblox.http.wrapper.impl4.ApacheHttpRequestBuilder4;

public class HttpService4Factory implements HttpServiceFactory {

	private static final String SOCKET_FACTORY_CLASS_NAME = 
		"org.sourceid.common.soap.soap11.SoapClientSocketFactory";

	@Override
	public HttpService make(
		final String protocol,
	    final String clientCertAlias,
	    final boolean disableCertChainValidation, 
	    final boolean enableHostNameValidation) {

		// Passing null for the certificate service makes the socket factory look one up from the
		// global registry.
		final SoapClientSocketFactory soapClientSocketFactory = 
			new SoapClientSocketFactory(clientCertAlias, disableCertChainValidation, 
				null, enableHostNameValidation);
	    final SSLConnectionSocketFactory sslSocketFactory = 
	    	soapClientSocketFactory.getSSLConnSocketFactory();
		

        Registry<ConnectionSocketFactory> r;
        RegistryBuilder<ConnectionSocketFactory> rb = RegistryBuilder.create();
        rb.register("http", new PlainConnectionSocketFactory());
        rb.register("https", sslSocketFactory);    
        r = rb.build();
	    
        // The pool looks up connection factories by scheme in this registry, so the https entry is
        // what applies the client certificate and trust settings.
        PoolingHttpClientConnectionManager connMan = new PoolingHttpClientConnectionManager(r);
	
	    HttpClientBuilder httpClientBuilder = HttpClients.custom();
	    httpClientBuilder.useSystemProperties();
	    httpClientBuilder.setSSLSocketFactory(sslSocketFactory);
	    httpClientBuilder.setConnectionManager(connMan);
    
	    return new DefaultHttpService(
	        new ApacheHttpRequestBuilder4(),
	        new ApacheHttpClient4(httpClientBuilder.build(), new GenericHttpResponseBuilder()));
	}
}
