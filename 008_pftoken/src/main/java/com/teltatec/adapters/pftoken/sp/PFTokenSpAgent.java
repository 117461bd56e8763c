package com.teltatec.adapters.pftoken.sp;

import com.teltatec.adapters.pftoken.core.AbstractPFTokenAgent;

import java.util.Properties;

/**
 * <p>Class <code>PFTokenSpAgent</code> is a facade for SFE adapter application. It's
 * responsible for parsing S-SSO PFTOKEN and generating new one.</p>
 */
public class PFTokenSpAgent extends AbstractPFTokenAgent {
	/**
	 * Creates default instance of agent.
	 */
    public PFTokenSpAgent() {
    }
    
	/**
	 * Creates default instance of agent with Properties given in adapter configuration.
	 *
	 * @param props Properties for processor
     */
    public PFTokenSpAgent(Properties props) {
    	super(props);
    }

    /**
     * Stores the ID on the token object returned by getPFToken(), not on the agent itself.
     */
    public void setSessionID(String sessionID) {
    	getPFToken().setSessionID(sessionID);
    }

    /**
     * Reads back from the same token object that setSessionID writes to.
     */
    public String getSessionID() {
    	return getPFToken().getSessionID();
    }

}
