// Stand-in for the host SDK's configuration table.
package org.sourceid.saml20.adapter.conf;

import java.util.ArrayList;
import java.util.List;

public class Table {

    private final String name;
    private final List<Row> rows = new ArrayList<>();

    public Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The rows in the order they were added; empty when the table has none. */
    public List<Row> getRows() {
        return rows;
    }
}
