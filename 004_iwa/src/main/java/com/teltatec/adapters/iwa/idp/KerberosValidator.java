/*
 * Checks a browser's Kerberos ticket against one configured realm. validateTGS looks the realm up
 * by the id setKerberosRealmId last set, and login then logs the realm's service account in at its
 * KDC to get a Subject holding the service keys. The ticket is accepted inside Subject.doAs, and
 * its client principal is wrapped in an IWASubject. The JDK takes KDC settings from the JVM-wide
 * java.security.krb5.conf property, so krb5Conf writes a small file per realm and KDC, and the
 * class lock keeps that write and the login together across threads. Failures surface as
 * KerberosException, flagged true for configuration or KDC login problems and false when the
 * ticket is not accepted.
 */
package com.teltatec.adapters.iwa.idp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;
import org.sourceid.saml20.domain.KerberosRealm;

import com.teltatec.access.KerberosRealmAccessor;
import com.teltatec.adapters.iwa.kerberos.KerberosException;

/**
 * Validates the Kerberos service ticket a browser sends (SPNEGO or raw Kerberos) for the configured realm: logs the
 * realm's service account in at the realm's KDC and accepts the ticket with the JDK's GSS-API.
 */
public class KerberosValidator {
	private static final Logger log = Logger.getLogger(KerberosValidator.class);

	private String kerberosRealmId;
	/** The realm and KDC the current krb5.conf was written for. */
	private static String krb5ConfFor;

	public void setKerberosRealmId(String kerberosRealmId) {
		this.kerberosRealmId = kerberosRealmId;
	}

	/**
	 * Each call logs in afresh and builds a new GSS context, so nothing from one ticket is reused
	 * for the next.
	 */
	public IWASubject validateTGS(byte[] token) throws KerberosException {
		KerberosRealm realm = new KerberosRealmAccessor().getKerberosRealm(kerberosRealmId);
		// A missing realm or KDC address is reported as a KDC login problem (flag true) before any
		// network call.
		if (realm == null || realm.getKdcAddress() == null) {
			throw new KerberosException("No KDC configured for realm '" + kerberosRealmId + "'", null, true);
		}
		Subject service = login(realm);
		try {
			String principal = Subject.doAs(service, (PrivilegedExceptionAction<String>) () -> {
				GSSManager manager = GSSManager.getInstance();
				// A null name takes the acceptor credential from the logged-in Subject's keys; the
				// two mechanism OIDs let one credential accept tickets under either mechanism the
				// class handles.
				GSSCredential credential = manager.createCredential(null, GSSCredential.INDEFINITE_LIFETIME,
						new Oid[] {new Oid("1.3.6.1.5.5.2"), new Oid("1.2.840.113554.1.2.2")}, GSSCredential.ACCEPT_ONLY);
				GSSContext context = manager.createContext(credential);
				try {
					// A single acceptSecContext call must complete the context: a ticket that
					// would need a further round trip is rejected below rather than answered.
					context.acceptSecContext(token, 0, token.length);
					if (!context.isEstablished()) {
						throw new GSSException(GSSException.DEFECTIVE_TOKEN, 0, "the ticket did not complete the context");
					}
					return context.getSrcName().toString();
				} finally {
					// dispose runs on both success and failure.
					context.dispose();
				}
			});
			log.debug("Kerberos ticket accepted for " + principal);
			return new IWASubject(principal);
		} catch (PrivilegedActionException e) {
			// doAs wraps the checked GSSException; its message and cause are passed on, flagged as
			// a ticket problem (false).
			throw new KerberosException("Kerberos ticket not accepted: " + e.getException().getMessage(), e.getException(), false);
		}
	}

	/** Points the JDK's Kerberos at the realm's KDC (host:port, over TCP) through a krb5.conf of its own. */
	private static synchronized void krb5Conf(String realmName, String kdc) throws KerberosException {
		if ((realmName + " " + kdc).equals(krb5ConfFor)) {
			return;
		}
		try {
			// A new temporary file is written for each change of realm or KDC and deleted when the
			// JVM exits.
			Path conf = Files.createTempFile("krb5", ".conf");
			conf.toFile().deleteOnExit();
			// udp_preference_limit = 1 makes the JDK send KDC requests over TCP, because every
			// message exceeds one byte.
			Files.write(conf, ("[libdefaults]\n default_realm = " + realmName + "\n udp_preference_limit = 1\n"
					+ "[realms]\n " + realmName + " = {\n  kdc = " + kdc + "\n }\n").getBytes(StandardCharsets.UTF_8));
			// The JDK reads this JVM-wide property, and the login's refreshKrb5Config option makes
			// it re-read the new file.
			System.setProperty("java.security.krb5.conf", conf.toString());
			// The key is recorded only after the file is written and the property set, so a failed
			// write is retried on the next call.
			krb5ConfFor = realmName + " " + kdc;
		} catch (IOException e) {
			throw new KerberosException("Cannot write the Kerberos configuration: " + e.getMessage(), e, true);
		}
	}

	/** Logs the realm's service account in at its KDC, keeping its keys for accepting tickets. */
	private Subject login(KerberosRealm realm) throws KerberosException {
		String realmName = realm.getKerberosRealmName().toUpperCase();
		Map<String, String> options = new HashMap<String, String>();
		options.put("principal", realm.getServiceAccount() + "@" + realmName);
		// Acceptor-only login: storeKey keeps the long-term key in the Subject's credentials so
		// that GSS can decrypt incoming tickets.
		options.put("isInitiator", "false");
		options.put("storeKey", "true");
		options.put("refreshKrb5Config", "true");
		// An in-memory JAAS configuration returns the Krb5LoginModule entry for any application
		// name, so no JAAS file is needed.
		Configuration jaas = new Configuration() {
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return new AppConfigurationEntry[] {new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)};
			}
		};
		Subject subject = new Subject();
		try {
			// Holding the class lock from writing krb5.conf through the login stops another thread
			// from pointing the JVM at a different realm in between.
			synchronized (KerberosValidator.class) {
				krb5Conf(realmName, realm.getKdcAddress());
				// The callback handler answers the module's name and password prompts from the
				// realm settings.
				new LoginContext("iwa", subject, callbacks -> {
					for (Callback callback : callbacks) {
						if (callback instanceof NameCallback) {
							((NameCallback) callback).setName(options.get("principal"));
						} else if (callback instanceof PasswordCallback) {
							((PasswordCallback) callback).setPassword(String.valueOf(realm.getServicePassword()).toCharArray());
						}
					}
				}, jaas).login();
			}
		} catch (LoginException e) {
			// Login failures, such as a rejected service password or an unreachable KDC, are
			// flagged as KDC login problems.
			throw new KerberosException("Service account login failed at the KDC: " + e.getMessage(), e, true);
		}
		return subject;
	}
}
