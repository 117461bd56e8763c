package com.teltatec.adapters.openid.idp.generic;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.sourceid.saml20.adapter.gui.AbstractSelectionFieldDescriptor.OptionValue;

/**
 * Reads authentication provider properties from resource bundle and provides methods to lookup OpenID provider
 * urls by name.
 */
public class OpenIDTargetTypes {
	private final static Logger log = Logger.getLogger(OpenIDTargetTypes.class);
	
	private static final String OPENID_PROPERTIES_FILE = "openid-providers.properties";
	
	List<OptionValue> targetTypeOptions = new ArrayList<OptionValue>();
	Vector<String> providerList = new Vector<String>(); 
	Vector<String> axSchemaList = new Vector<String>();
	private Map<String, String> urlMap = new HashMap<String, String>();
	private Map<String, String> aliasMap = new HashMap<String, String>();
	private Map<String, String> logoutUrlMap = new HashMap<String, String>();

	/**
	 * Loads openid-providers.properties from this class's class loader and sorts each key by its
	 * form. A missing file, an IO failure or a malformed provider URL ends construction with a
	 * RuntimeException.
	 */
	public OpenIDTargetTypes() {
		try {
			// 'Generic' is always the first option; the file's providers follow in no fixed order,
			// since property keys are unordered.
			targetTypeOptions.add(new OptionValue("Generic", "Generic"));
			Properties props = new Properties();
			
			InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream(OPENID_PROPERTIES_FILE);
			
			if (inputStream == null) {
				String errorMsg = "'" + OPENID_PROPERTIES_FILE + "' not found in classpath, please make sure OpenID adapter jar contains this file.";
				log.error(errorMsg);
				throw new RuntimeException(errorMsg);
			}
			try {
				props.load(inputStream );
			} finally {
				inputStream.close();
			}

			for (String key : (Set<String>) (Object) props.keySet()) {
				String value =  props.getProperty(key);
				if (key.endsWith(".alias")) {
					// ".alias" is 6 characters, so "foo.alias" is stored under "foo".
					aliasMap.put(key.substring(0, key.length() - 6), value);
				} else if (key.endsWith(".logout")) {
					// ".logout" is 7 characters, so "foo.logout" is stored under "foo".
					logoutUrlMap.put(key.substring(0, key.length() - 7), value);

				} else if (key.startsWith("axschema")) {
					axSchemaList.add(value);
					
				} else {
					// Any key not matched above is a provider name whose value must be a URL. A
					// MalformedURLException is an IOException and is caught below.
					urlMap.put(key, value);
					targetTypeOptions.add(new OptionValue(key, key));
					String hostName = new URL(value).getHost();
					// Only hosts are kept, without duplicates: two providers on the same host add
					// one entry.
					if (!providerList.contains(hostName)) {
						providerList.add(hostName);	
					}
					
				}
			}
		} catch (IOException e) {
			log.error(e);
			throw new RuntimeException(e);
		}

	}
	/**
	 * @param targetType
	 * @return OpenID provider url based on target type.
	 */
	public String lookupUrlByName(String targetType) {
		return urlMap.get(targetType);
	}	
	
	/**
	 * @param targetType
	 * @return Provider alias used for automatic provider discovery. 
	 *         Null is returned for targetType's that do not have an alias defined.
	 */
	public String lookupAliasByName(String targetType) {
		return aliasMap.get(targetType);
	}
	
	/**
	 * @param targetType
	 * @return Provider backchannel logout url. 
	 *         Null is returned for targetType's that do not have a logout url defined.
	 */
	public String lookupLogoutUrlByName(String targetType) {
		return logoutUrlMap.get(targetType);
	}

	/**
	 * Returns the list of targetTypes specified in the openid-providers.properties file along with a "Generic" option.
	 * @return the list of target types.
	 */
	public List<OptionValue> getTargetTypes(){
		// The live list is returned, so callers' changes alter this instance.
		return targetTypeOptions;
	}
	
	/**
	 * returns the list of included openid providers
	 */
	public Vector<String> getProviderList() {
		return providerList;
	}
	
	/**
	 * returns the list of axschema names
	 */
	public Vector<String> getAXSchemaList() {
		return axSchemaList;
	}
}
