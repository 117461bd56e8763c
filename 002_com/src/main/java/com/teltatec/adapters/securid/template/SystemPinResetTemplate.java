/*
 * Parameters for the system PIN reset page: the shared entries, the pfNewPin field entry, and the
 * given pin under the "pin" key.
 */
package com.teltatec.adapters.securid.template;

public class SystemPinResetTemplate extends SecurIdTemplate {
	public SystemPinResetTemplate(SecurIdTemplateParameterObject securIdTemplateParameterObject, String pin) {
		super(securIdTemplateParameterObject, "RSASecurIDIdPAdapter.systempinreset.template.html");
		params.put(PfVelocityParameter.NEW_PIN.getKey(), PfVelocityParameter.NEW_PIN.getValue());
		params.put(VelocityKey.PIN.getKey(), pin);
	}
}
