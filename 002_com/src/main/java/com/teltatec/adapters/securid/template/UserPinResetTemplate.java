/*
 * Parameters for the user PIN reset page: the shared entries, entries for the new and confirm PIN
 * fields, and the given newPinMsg text under the "newPinMsg" key.
 */
package com.teltatec.adapters.securid.template;

public class UserPinResetTemplate extends SecurIdTemplate {
	public UserPinResetTemplate(SecurIdTemplateParameterObject securIdTemplateParameterObject, String newPinMsg) {
		super(securIdTemplateParameterObject, "RSASecurIDIdPAdapter.userpinreset.template.html");

		params.put(PfVelocityParameter.NEW_PIN.getKey(), PfVelocityParameter.NEW_PIN.getValue());
		params.put(PfVelocityParameter.CONFIRM_NEW_PIN.getKey(), PfVelocityParameter.CONFIRM_NEW_PIN.getValue());
		params.put(VelocityKey.NEW_PIN_MSG.getKey(), newPinMsg);
	}
}
