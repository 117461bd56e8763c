/*
 * Subclasses SessionStateSupport without adding members, so all behaviour is inherited unchanged.
 */
package com.teltatec.clientservices.product.coreblox.session;

import org.sourceid.saml20.adapter.state.SessionStateSupport;

public class CoreBloxSessionStateSupport extends SessionStateSupport {}
