// Stand-in for the host SDK's device sharing type (input parameter device.sharing.type holds a constant name).
package com.teltatec.sdk;

public enum DeviceSharingType {
    PRIVATE,
    SHARED
}
