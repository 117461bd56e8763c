/*
 * Parameters for the next-token page: the shared entries plus the pfNextToken entry, under a fixed
 * template name.
 */
package com.teltatec.adapters.securid.template;

public class NextTokenTemplate extends SecurIdTemplate {
	public NextTokenTemplate(SecurIdTemplateParameterObject securIdTemplateParameterObject) {
		super(securIdTemplateParameterObject, "RSASecurIDIdPAdapter.nexttoken.template.html");
		params.put(PfVelocityParameter.NEXT.getKey(), PfVelocityParameter.NEXT.getValue());
	}
}
