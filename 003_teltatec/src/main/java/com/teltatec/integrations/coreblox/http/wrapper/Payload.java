/*
 * Read-only view of a request body: its text, charset name and content type.
 */
package com.teltatec.integrations.coreblox.http.wrapper;

public interface Payload {

    String getContent();

    String getCharset();

    String getContentType();

}
