package com.rsa.securid.authentication.openapi;

import com.teltatec.adapters.securid.shaded.io.swagger.annotations.ApiModel;

/**
 * Information about the client host. No details are sent by this client.
 */
@ApiModel(description = "Information about the client host.")
public class ClientDetails {
}
