// Stand-in for the host SDK's table row: the fields of one row.
package org.sourceid.saml20.adapter.conf;

public class Row extends FieldList {
}
