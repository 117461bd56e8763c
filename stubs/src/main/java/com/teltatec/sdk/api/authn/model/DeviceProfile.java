// Stand-in for the host SDK's device profile model (base of plug-in specific profiles).
package com.teltatec.sdk.api.authn.model;

public class DeviceProfile {
}
