package com.teltatec.adapters.pftoken.idp;

import com.teltatec.adapters.pftoken.core.AbstractPFTokenAgent;

import java.util.Properties;

/**
 * <p>Class <code>PFTokenIdpAgent</code> is a facade for FED adapter application. It's
 * responsible for parsing S-SSO PFTOKEN and generating new one.</p>
 */
public class PFTokenIdpAgent extends AbstractPFTokenAgent {
	/**
	 * Creates default instance of agent.
	 */
    public PFTokenIdpAgent() {
    }
    
	/**
	 * Creates default instance of agent with Properties given in adapter configuration.
	 *
	 * @param props Properties for processor
     */
    public PFTokenIdpAgent(Properties props) {
    	// All behaviour comes from AbstractPFTokenAgent; this facade only passes the adapter
    	// configuration properties through.
    	super(props);
    }
}
