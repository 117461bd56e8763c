package com.teltatec.adapters.iwa.idp;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

import jespa.http.HttpSecurityService;
import jespa.security.SecurityProviderException;
import jespa.util.Log4jLogStream;
import jespa.util.LogStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is used as the conduit for all content flowing into and out of
 * this IdP Adapter
 * 
 */
public class HttpSecurityFilter extends HttpSecurityService implements Filter {

	Logger logger = null;
	LogStream log = null;
	Map props = null;
	
	/** 
	 * Initializes this filter and calls up to the super class (HttpSecurityService) to initialize the JESPA library for IWA processing
	 * 
	 * 
	 * @param config
	 * @throws ServletException
	 */
	public void init(FilterConfig config) throws ServletException {
		
		// Obtain the parameters that were set on the iwa filter.
        Map properties = new HashMap();
        
        // Every init parameter declared on the filter is copied, so the library's settings are
        // exactly what the filter declares.
        Enumeration e = config.getInitParameterNames();
        
        while ( e.hasMoreElements() )
        {
            String name = (String)e.nextElement();
            properties.put(name, config.getInitParameter(name));
        }
        
        try
        {
            // The library's checked exception is wrapped so the container sees a failed filter
            // init.
            super.init(config.getFilterName(), config.getServletContext(), properties);
        }
        catch ( SecurityProviderException spe )
        {
            throw new ServletException(spe);
        }
	}

	/** 
	 * Applies updated properties and sets up log4j logging according to the configured log level
	 * 
	 * @param props
	 * 
	 * @throws SecurityProviderException
	 */
	@Override
	protected void onPropertiesUpdate(Map props) throws SecurityProviderException {
		this.props = props;

		// A non-null logger means log4j logging was set up by an earlier update; it is torn down
		// and LogStream reset before the new properties apply, so no old appenders linger.
		if (logger != null) {
			LogStream.setInstance(null);
			log = LogStream.getInstance();

			logger.removeAllAppenders();
			logger = null;
		}

		super.onPropertiesUpdate(props);

		String loglevel = (String) props.get("jespa.log.level");
		// A missing level or "0" leaves the default LogStream; "4" maps to DEBUG and any other
		// value to INFO.
		if (loglevel != null && !loglevel.equals("0")) {
			logger = Logger.getLogger(getClass());

			LogStream.setInstance(new Log4jLogStream(logger, loglevel.equals("4") ? Level.DEBUG : Level.INFO));
			log = LogStream.getInstance();
		}
	}


}
