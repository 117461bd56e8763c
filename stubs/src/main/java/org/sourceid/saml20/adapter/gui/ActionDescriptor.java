// Stand-in for the host SDK's admin-console button: the host invokes the Action with the configuration.
package org.sourceid.saml20.adapter.gui;

import org.sourceid.saml20.adapter.conf.Configuration;

public class ActionDescriptor {

    private final String name;
    private final String description;
    private final String downloadContentType;
    private final String downloadFileName;
    private final Action action;

    public ActionDescriptor(String name, String description, Action action) {
        this(name, description, null, null, action);
    }

    /** With a download file name, the result is offered as a file of that name. */
    public ActionDescriptor(String name, String description, String downloadContentType, String downloadFileName,
                            Action action) {
        this.name = name;
        this.description = description;
        this.downloadContentType = downloadContentType;
        this.downloadFileName = downloadFileName;
        this.action = action;
    }

    public String getName() {
        return name;
    }

    public Action getAction() {
        return action;
    }

    public interface Action {
        /** The text shown to the administrator (or the downloaded file's content). */
        String actionInvoked(Configuration configuration);
    }
}
