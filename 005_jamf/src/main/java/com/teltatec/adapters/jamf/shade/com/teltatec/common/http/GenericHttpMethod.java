package com.teltatec.adapters.jamf.shade.com.teltatec.common.http;

/** The HTTP methods a generic request can use. */
public enum GenericHttpMethod {
  GET,
  POST
}
