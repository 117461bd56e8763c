/*
 * Parameters for the reauthentication page: the shared entries from SecurIdTemplate plus the
 * pfPass entry.
 */
package com.teltatec.adapters.securid.template;

public class ReauthenticationTemplate extends SecurIdTemplate {
	public ReauthenticationTemplate(SecurIdTemplateParameterObject securIdTemplateParameterObject) {
		super(securIdTemplateParameterObject, "RSASecurIDIdPAdapter.reauthenticate.template.html");
		params.put(PfVelocityParameter.PASS.getKey(), PfVelocityParameter.PASS.getValue());
	}
}
