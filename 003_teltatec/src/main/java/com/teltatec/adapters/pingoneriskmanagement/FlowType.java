package com.teltatec.adapters.pingoneriskmanagement;

/**
 * Represents a flow type. Flow types:
 * <ul>
 *   <li>AUTHENTICATION</li>
 * </ul>
 */
public enum FlowType {

  /**
   * The only flow type the enum defines.
   */
  AUTHENTICATION
}
