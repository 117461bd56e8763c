/*
 * Builds TLS socket factories for outgoing calls, optionally presenting one client certificate and
 * checking the server chain against several trust stores. The constructor calls getContext, which
 * pairs a single-alias key manager (or none) with trust managers whose X509 entries are replaced
 * by CustomKeystoreTrustManager. The resulting SSLContext backs both the Apache
 * SSLConnectionSocketFactory and the plain JSSE factory exposed by the getters. Which trust stores
 * apply depends on the HSM mode from PropertyInfo, and any setup failure surfaces as a
 * ConfigurationException.
 */
package com.teltatec.integrations.coreblox.http;

import com.teltatec.common.util.PropertyInfo;
import com.teltatec.coreblox.shade.org.apache.commons.logging.Log;
import com.teltatec.coreblox.shade.org.apache.commons.logging.LogFactory;
import com.teltatec.coreblox.shade.org.apache.http.conn.ssl.NoopHostnameVerifier;
import com.teltatec.coreblox.shade.org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import com.teltatec.crypto.CertificateService;
import com.teltatec.crypto.PkCert;
import com.teltatec.crypto.RevocationChecker;
import com.teltatec.crypto.RevokedCertException;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.sourceid.config.ConfigurationException;
import org.sourceid.config.GlobalRegistry;
import org.sourceid.saml20.domain.mgmt.MgmtFactory;
import org.sourceid.saml20.domain.mgmt.PkCertManager;

/**
 * Creates SSL socket factories. When a key store alias is passed, the client certificate for that alias is used.
 */
public class SoapClientSocketFactory
{
    private static Log logger = LogFactory.getLog(SoapClientSocketFactory.class);
    private SSLSocketFactory socketFactory = null;
    private SSLConnectionSocketFactory sslConnSocketFactory = null;
    private CertificateService certService = null;
    
    public SoapClientSocketFactory(String alias, boolean disableServerCertChainValidation,
    		CertificateService certServ, boolean verifyHostname) 
    {
    	// A null service argument falls back to the instance registered in GlobalRegistry.
    	certService = certServ == null ? 
    			(CertificateService) GlobalRegistry.getService(CertificateService.class) : certServ;
    	try {
	        SSLContext sslcontext = getContext(alias, disableServerCertChainValidation);
	    	HostnameVerifier verifier;
	        // With verification off, NoopHostnameVerifier accepts any host name, so only the trust
	        // managers judge the server.
	        if(verifyHostname) {
	        	verifier = SSLConnectionSocketFactory.getDefaultHostnameVerifier();
	        } else {
	        	verifier = new NoopHostnameVerifier();
	        }
	        // Both factories wrap the same SSLContext, so they share its key and trust managers.
	        sslConnSocketFactory = new SSLConnectionSocketFactory(sslcontext, verifier);
	        socketFactory = sslcontext.getSocketFactory();
    	} catch (ConfigurationException e) {
    		logger.error("Could not initialize SSL socket factory due to " +
                "error.", e);
    		// ConfigurationException is unchecked, since the constructor declares no throws, so it
    		// is rethrown unchanged; it has to be caught before the general Exception clause,
    		// which wraps everything else.
    		throw e;
        } catch (Exception e) {
            logger.error("Could not initialize SSL socket factory due to " +
            		"error.", e);
            throw new ConfigurationException("Unable to initialize SSL " +
            		"socket factory.", e);
        }
    }

    /**
     * Set by the constructor, which throws rather than leave it unset; HttpService4Factory uses it
     * for https.
     */
    public SSLConnectionSocketFactory getSSLConnSocketFactory()
    {
    	return sslConnSocketFactory;
    }

    public SSLSocketFactory getSocketFactory()
    {
    	return socketFactory;
    }

    /**
     * Returns a TLS context whose key managers offer at most the given alias and whose trust
     * managers combine cacerts with the configured trust stores. Example: a null alias with HSM
     * off yields no key managers, and trust managers over cacerts plus the trust keystore.
     */
    private SSLContext getContext(final String alias, 
    		final boolean disableCertChainValidation) 
    		throws GeneralSecurityException, IOException
    {
    	final KeyManager[] km; 
    	if (alias != null){
	        km = new KeyManager[]{
	            new SingleClientX509KeyManager(alias)
	        };
    	} else {
    		// An empty array, unlike null, makes the context offer no client certificate when the
    		// server asks for one.
    		km = new KeyManager[0];
    	}

    	final KeyStore keystore;
    	// The regular trust keystore is used when HSM is off or hybrid; in full HSM mode only the
    	// HSM trust keystore applies.
    	if ((PropertyInfo.HSM_MODE.OFF == PropertyInfo.getHSMMode()) ||
			PropertyInfo.isHSMHybrid() ) {
    		keystore = certService.getTrustKeystore();
    	} else {
    		keystore = certService.getTrustHSMKeystore();
    	}
	
    	List<X509TrustManager> customTrustManagers = new ArrayList<X509TrustManager>();
    	customTrustManagers.add(getTrustManagerFromKeyStore(keystore));
    	// Hybrid mode adds the HSM trust store after the regular one, so the wrapper tries the
    	// regular store first.
    	if (PropertyInfo.isHSMHybrid()) {
    		 customTrustManagers.add(getTrustManagerFromKeyStore(certService.getTrustHSMKeystore()));
    	}

        TrustManagerFactory standardTrustManagerFactory =
                TrustManagerFactory.getInstance("PKIX");
        // The standard PKIX managers are built over the cacerts store supplied by the certificate
        // service.
        standardTrustManagerFactory.init(certService.getCacertsKeystore());
        TrustManager[] standardTrustManagers = standardTrustManagerFactory.getTrustManagers();

        // Each X509 manager is replaced in place by the wrapper; other manager types are left as
        // they are, and the array then goes to the context.
        for (int i=0; i<standardTrustManagers.length; i++) {
        	if (standardTrustManagers[i] instanceof X509TrustManager) {
        		logger.trace("Overriding default trust manager");
        		X509TrustManager standardTrustManager = 
        			(X509TrustManager) standardTrustManagers[i];
        		standardTrustManagers[i] = 
        			new CustomKeystoreTrustManager(standardTrustManager, 
        					customTrustManagers, disableCertChainValidation);
        	}
        }

        SSLContext context = SSLContext.getInstance("TLS");

        context.init(km, standardTrustManagers, null);

        return context;
    }

    /**
     * Returns the first X509TrustManager that a PKIX factory builds over the given store, or null
     * if it builds none.
     */
    private
    X509TrustManager getTrustManagerFromKeyStore(KeyStore keystore) 
    throws NoSuchAlgorithmException, KeyStoreException {
    	TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
    	tmf.init(keystore);
    	TrustManager tms[] = tmf.getTrustManagers();
    	X509TrustManager customTrustManager = null;
    	for (TrustManager tm: tms) {
    		if (tm instanceof X509TrustManager) {
    			customTrustManager = (X509TrustManager)tm;
    			break;
    		}
    	}
    	return customTrustManager;
    }

    /**
     * A subclass of {@link X509KeyManager} that is specifically designed to be used to
     * provide client certificates for an HTTP client where only a single client certificate
     * can be allowed.
     */
    private static class SingleClientX509KeyManager implements X509KeyManager
    {
        private PrivateKey key;

        private X509Certificate[] certs;

        private String alias;

        /**
         * Loads the private key and chain for the alias once, from the SSL authentication
         * certificate manager; later lookups answer from these fields.
         */
        public SingleClientX509KeyManager(String alias) throws KeyStoreException,
                NoSuchAlgorithmException, UnrecoverableKeyException
        {
            this.alias = alias;
            PkCertManager sslManager = MgmtFactory.getSslAuthPkCertManager();
            PkCert pkCert = sslManager.getPkCert(alias);
            key = pkCert.getPrivateKey();
            certs = pkCert.getChain();
        }

        public PrivateKey getPrivateKey(String alias)
        {
            // Any other alias is logged and answered with null, so only this one key is ever
            // handed out.
            if (this.alias.equals(alias)) {
                return key;
            }
            logger.warn("getPrivateKey("+alias+") alias mismatch " + this.alias);
            return null;
        }

        public X509Certificate[] getCertificateChain(String alias)
        {
            if (this.alias.equals(alias)) {
                return certs;
            }
            logger.warn("getCertificateChain("+alias+") alias mismatch " + this.alias);
            return null;
        }

        /**
         * The one alias is offered whatever key type or issuers are requested; chooseClientAlias
         * applies the type filter.
         */
        public String[] getClientAliases(String keyType, Principal[] issuers)
        {
            return new String[]{ alias };
        }

        public String[] getServerAliases(String keyType, Principal[] issuers)
        {
            // Only the client side of a handshake is supported; server-side calls throw.
            throw new UnsupportedOperationException(
                    "SingleClientKeyManager does not support server keys! Op: getServerAlias()");
        }

        public String chooseServerAlias(String keyType, Principal[] issuers,
                                        Socket socket)
        {
            throw new UnsupportedOperationException(
                    "SingleClientKeyManager does not support server keys! Op: chooseServerAlias()");
        }

        public String chooseClientAlias(String[] keyTypes,
                                        Principal[] issuers,
                                        Socket s)
        {
            // Issuers and socket are ignored; the alias is chosen only when the key's algorithm
            // name equals a requested type, e.g. an RSA key with keyTypes {EC, RSA} returns the
            // alias, while keyTypes {EC} alone returns null.
            String algo = key.getAlgorithm();

            for (String keyType : keyTypes)
            {
                if (algo.equals(keyType))
                    return alias;
            }
            logger.warn("No matching algorithm in chooseClientAlias: " +
                    "alais(" + alias + ") algo(" + algo + ") keyTypes(" +
                    Arrays.asList(keyTypes) + ")");
            return null;
        }
    }

    /**
     * Checks server chains with the standard cacerts manager first and then each custom manager,
     * accepting as soon as one succeeds, and then checks revocation unless validation is disabled.
     * Client chains go only to the standard manager.
     */
    private static class CustomKeystoreTrustManager implements X509TrustManager
    {
		/**
		 * Looked up once from GlobalRegistry when the class is initialized, and shared by every
		 * instance.
		 */
		private static final RevocationChecker revocationChecker =
			(RevocationChecker)GlobalRegistry.getService(RevocationChecker.class);
        private X509TrustManager standardTrustManager;
        private boolean disableServerCertChainValidation;
        private List<X509TrustManager> trustManagers = new ArrayList<X509TrustManager>();

        public CustomKeystoreTrustManager(X509TrustManager standard, 
        		List<X509TrustManager> customTrustManagers, 
        		boolean disableServerCertChainValidation) {
            standardTrustManager = standard;
            trustManagers.add(standardTrustManager);
            trustManagers.addAll(customTrustManagers);
            this.disableServerCertChainValidation = disableServerCertChainValidation;
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException
        {
            standardTrustManager.checkClientTrusted(chain, authType);
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException
        {
        	CertificateException exception = null;
        	// Tries the managers in turn; a success clears any earlier failure and stops the loop,
        	// so if all reject the chain only the last failure is kept. Example: standard rejects,
        	// trust keystore accepts, and exception ends null.
        	for(X509TrustManager trustManager : trustManagers) {
        		try {
        			trustManager.checkServerTrusted(chain, authType);
        			exception = null;
        			break;
        		} catch (CertificateException e) {
        			exception = e;
            	}
        	}
        	if (exception != null) {
        		// With chain validation disabled, a rejected chain is logged and accepted.
        		if (disableServerCertChainValidation) {
        			logger.info("Bad server cert - ignoring: " + exception);
        		} else {
        			throw exception;
        		}
        	} 

        	// Revocation is checked only when validation is on and after the chain has passed; a
        	// revoked certificate becomes a CertificateException, which fails the handshake.
        	if (!disableServerCertChainValidation) {
        		try {
        			revocationChecker.check(chain);
        		} catch (RevokedCertException e) {
        			throw new CertificateException("Server certificate chain contains a revoked certificate", e);
        		}
        	}
        }

        public X509Certificate[] getAcceptedIssuers()
        {
        	// The set drops issuers listed by more than one manager, so the merged array holds
        	// each certificate once.
        	Set<X509Certificate> issuers = new HashSet<X509Certificate>();
        	for(X509TrustManager trustManager : trustManagers)
        		issuers.addAll(Arrays.asList(trustManager.getAcceptedIssuers()));
        	return issuers.toArray(new X509Certificate[issuers.size()]);
        }
    }
}
