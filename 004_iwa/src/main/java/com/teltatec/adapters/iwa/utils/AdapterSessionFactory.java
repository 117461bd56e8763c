package com.teltatec.adapters.iwa.utils;

/**
 * Gives the adapter session store: the host's SessionStateSupport, through AdapterSessionStateSupport.
 */
public class AdapterSessionFactory
{
    public static AdapterSession getAdapterSession()
    {
        return new AdapterSessionStateSupport();
    }
}
