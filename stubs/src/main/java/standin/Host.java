// Stand-in for the host identity server: loads one plug-in the way the host does (descriptor, configuration,
// admin-console validation, admin actions, configure) and serves it on 127.0.0.1 with embedded Jetty.
//
//   ./host PLUGIN_CLASS [CONFIG.properties] [--action NAME] [--port N]
//
// An invalid configuration (a validator's error, or a radio or select value that is none of the field's options)
// prints each error and exits 1. --action prints the action's result, or its error message and exits 1; a name the
// plug-in does not offer prints its action names and exits 2. The plug-ins' log goes to stderr at INFO
// (stubs/conf/log4j.properties, set by ./host).
//
// Configuration file: one "name = value" a line, split at the first '=', both sides trimmed, '#' or '!' starts a
// comment line, no escapes (so names may hold spaces). A field is set by its descriptor name; a table cell by
// "TABLE NAME.<row number>.COLUMN NAME"; unset fields and cells take the descriptor default; the Configuration id is
// the class's simple name. Runner settings (used only when no field has that name): additional.attributes
// (comma-separated extended contract), partner.entityid (the partner passed to adapters, default "standin-partner"),
// webapp.PATH = SERVLET CLASS (a web application deployed beside the plug-in, served at PATH/*, sharing the browser
// session).
//
// Paths: IdP adapters /idp/authn and /idp/logout; SP adapters /sp/sso, /sp/lookup, /sp/logout; a password credential
// validator POST /pcv; a servlet handler /handler; LogoutHandlers /ext/<sub-path>. Request parameters of /idp/authn:
// in.NAME (input parameter NAME), chained.NAME (chained attribute, repeat for several values), policy.reauthenticate
// and policy.interactive (the AuthnPolicy, default false and true); of /sp/sso: attr.NAME (subject attribute),
// authn.context (default the SAML "unspecified" class, as an assertion always carries one), target. The parameters of the request that starts a login are kept in the session and reused when
// the plug-in resumes at the same path without them. /idp/startSSO.ping starts an IdP login as /idp/authn does, for
// adapters that tell the start request from the resume path (/idp/authn) by the request URI.
package standin;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.sourceid.saml20.adapter.AuthnAdapterException;
import org.sourceid.saml20.adapter.attribute.AttrValueSupport;
import org.sourceid.saml20.adapter.attribute.AttributeValue;
import org.sourceid.saml20.adapter.conf.Configuration;
import org.sourceid.saml20.adapter.conf.Field;
import org.sourceid.saml20.adapter.conf.FieldList;
import org.sourceid.saml20.adapter.conf.HashedField;
import org.sourceid.saml20.adapter.conf.Row;
import org.sourceid.saml20.adapter.conf.Table;
import org.sourceid.saml20.adapter.gui.AbstractSelectionFieldDescriptor;
import org.sourceid.saml20.adapter.gui.ActionDescriptor;
import org.sourceid.saml20.adapter.gui.FieldDescriptor;
import org.sourceid.saml20.adapter.gui.TableDescriptor;
import org.sourceid.saml20.adapter.gui.TextFieldDescriptor;
import org.sourceid.saml20.adapter.gui.validation.ConfigurationValidator;
import org.sourceid.saml20.adapter.gui.validation.EnhancedRowValidator;
import org.sourceid.saml20.adapter.gui.validation.FieldValidator;
import org.sourceid.saml20.adapter.gui.validation.RowValidator;
import org.sourceid.saml20.adapter.gui.validation.ValidationException;
import org.sourceid.saml20.adapter.idp.authn.AuthnPolicy;
import org.sourceid.saml20.adapter.idp.authn.IdpAuthenticationAdapter;
import org.sourceid.saml20.adapter.sp.authn.SpAuthenticationAdapter;
import org.sourceid.saml20.adapter.sp.authn.SsoContext;
import org.sourceid.saml20.adapter.state.SessionStateSupport;
import org.sourceid.util.log.AttributeMap;
import org.sourceid.websso.servlet.adapter.Handler;

import com.teltatec.adapter.support.LogoutHandler;
import com.teltatec.sdk.AuthnAdapterResponse;
import com.teltatec.sdk.GuiConfigDescriptor;
import com.teltatec.sdk.IdpAuthenticationAdapterV2;
import com.teltatec.sdk.PluginDescriptor;
import com.teltatec.sdk.TransactionAwareAuthenticationAdapter;
import com.teltatec.sdk.password.PasswordCredentialValidator;
import com.teltatec.sdk.password.PasswordValidationException;

public class Host {
    private static final String UNSPECIFIED_CONTEXT = "urn:oasis:names:tc:SAML:2.0:ac:classes:unspecified";

    private static final String IN = "com.teltatec.adapter.input.parameter.";
    private static final String SESSION = Host.class.getName() + ".";

    private final Server server;
    private final int port;

    private Host(Server server, int port) {
        this.server = server;
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public void stop() {
        try {
            server.stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates, validates, configures and serves the plug-in; port 0 takes a free port. */
    public static Host start(String pluginClassName, Properties config, int port) throws Exception {
        Object plugin = create(pluginClassName);
        GuiConfigDescriptor gui = gui(plugin);
        if (gui != null) {
            Configuration configuration = configuration(gui, plugin, config);
            List<String> errors = validate(gui, configuration);
            if (!errors.isEmpty()) {
                throw new IllegalArgumentException("Invalid configuration: " + String.join("; ", errors));
            }
            configure(plugin, configuration);
        }
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        String partner = gui == null ? null : setting(gui, config, "partner.entityid", "standin-partner");
        ServletHolder dispatch = new ServletHolder(new Dispatch(plugin, partner));
        // each endpoint is its own servlet path, as on the host (adapters compare getServletPath() with the resume path)
        for (String path : new String[] {"/idp/authn", "/idp/startSSO.ping", "/idp/logout", "/sp/sso", "/sp/lookup",
                "/sp/logout", "/pcv", "/handler", "/*"}) {
            context.addServlet(dispatch, path);
        }
        for (String key : config.stringPropertyNames()) {
            if (key.startsWith("webapp.")) {
                context.addServlet(config.getProperty(key).trim(), key.substring("webapp.".length()) + "/*");
            }
        }
        server.setHandler(context);
        server.start();
        return new Host(server, connector.getLocalPort());
    }

    /** The errors the admin console would show on save; empty when the configuration is valid. */
    public static List<String> validate(String pluginClassName, Properties config) throws Exception {
        Object plugin = create(pluginClassName);
        GuiConfigDescriptor gui = gui(plugin);
        return gui == null ? Collections.emptyList() : validate(gui, configuration(gui, plugin, config));
    }

    /** Invokes the admin action (button) of that name with the configuration and returns its result. */
    public static String action(String pluginClassName, Properties config, String actionName) throws Exception {
        Object plugin = create(pluginClassName);
        GuiConfigDescriptor gui = gui(plugin);
        List<String> names = new ArrayList<>();
        for (ActionDescriptor action : gui == null ? Collections.<ActionDescriptor>emptyList() : gui.getActions()) {
            if (action.getName().equals(actionName)) {
                return action.getAction().actionInvoked(configuration(gui, plugin, config));
            }
            names.add(action.getName());
        }
        throw new UnknownActionException("No action '" + actionName + "'; actions: " + names);
    }

    /** The plug-in offers no admin action of that name. */
    private static class UnknownActionException extends IllegalArgumentException {

        private static final long serialVersionUID = 1L;

        UnknownActionException(String message) {
            super(message);
        }
    }

    /** The Configuration the admin console would save for these settings (see the top of this file). */
    private static Configuration configuration(GuiConfigDescriptor gui, Object plugin, Properties config) {
        Configuration configuration = new Configuration(plugin.getClass().getSimpleName());
        for (FieldDescriptor descriptor : gui.getFields()) {
            configuration.getFields().addField(field(descriptor, config.getProperty(descriptor.getName())));
        }
        for (FieldDescriptor descriptor : gui.getAdvancedFields()) {
            configuration.getAdvancedFields().addField(field(descriptor, config.getProperty(descriptor.getName())));
        }
        for (TableDescriptor descriptor : gui.getTables()) {
            Map<Integer, Map<String, String>> cells = new TreeMap<>();
            for (String key : config.stringPropertyNames()) {
                if (key.startsWith(descriptor.getName() + ".")) {
                    String[] rowAndColumn = key.substring(descriptor.getName().length() + 1).split("\\.", 2);
                    if (rowAndColumn.length == 2 && rowAndColumn[0].matches("\\d+")) {
                        cells.computeIfAbsent(Integer.valueOf(rowAndColumn[0]), k -> new HashMap<>())
                                .put(rowAndColumn[1], config.getProperty(key));
                    }
                }
            }
            Table table = new Table(descriptor.getName());
            for (Map<String, String> rowCells : cells.values()) {
                Row row = new Row();
                for (FieldDescriptor column : descriptor.getRowFields()) {
                    row.addField(field(column, rowCells.get(column.getName())));
                }
                table.getRows().add(row);
            }
            configuration.addTable(table);
        }
        String additional = setting(gui, config, "additional.attributes", "");
        for (String name : additional.split(",")) {
            if (!name.trim().isEmpty()) {
                configuration.getAdditionalAttrNames().add(name.trim());
            }
        }
        return configuration;
    }

    public static void main(String[] args) throws Exception {
        List<String> positional = new ArrayList<>();
        String actionName = null;
        int port = 0;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--action") && i + 1 < args.length) {
                actionName = args[++i];
            } else if (args[i].equals("--port") && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            } else {
                positional.add(args[i]);
            }
        }
        if (positional.isEmpty() || positional.size() > 2) {
            System.err.println("usage: ./host PLUGIN_CLASS [CONFIG.properties] [--action NAME] [--port N]");
            System.exit(2);
        }
        String pluginClassName = positional.get(0);
        Properties config = positional.size() == 2 ? load(positional.get(1)) : new Properties();
        List<String> errors = validate(pluginClassName, config);
        if (!errors.isEmpty()) {
            errors.forEach(System.err::println);
            System.exit(1);
        }
        if (actionName != null) {
            try {
                System.out.println(action(pluginClassName, config, actionName));
            } catch (UnknownActionException e) {
                System.err.println(e.getMessage());
                System.exit(2);
            } catch (RuntimeException e) {
                // as the admin console, show the failed action's message
                System.err.println(e.getMessage());
                System.exit(1);
            }
            System.exit(0);
        }
        Host host = start(pluginClassName, config, port);
        System.out.println("listening on http://127.0.0.1:" + host.getPort());
        host.server.join();
    }

    private static Properties load(String file) throws IOException {
        Properties properties = new Properties();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            String trimmed = line.trim();
            int equals = trimmed.indexOf('=');
            if (!trimmed.isEmpty() && !trimmed.startsWith("#") && !trimmed.startsWith("!") && equals > 0) {
                properties.setProperty(trimmed.substring(0, equals).trim(), trimmed.substring(equals + 1).trim());
            }
        }
        return properties;
    }

    private static Object create(String pluginClassName) throws Exception {
        try {
            return Class.forName(pluginClassName).getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /** The admin GUI of a new plug-in instance; null for a plug-in without a descriptor (a Handler). */
    private static GuiConfigDescriptor gui(Object plugin) {
        PluginDescriptor descriptor = null;
        if (plugin instanceof IdpAuthenticationAdapter) {
            descriptor = ((IdpAuthenticationAdapter) plugin).getAdapterDescriptor();
        } else if (plugin instanceof SpAuthenticationAdapter) {
            descriptor = ((SpAuthenticationAdapter) plugin).getAdapterDescriptor();
        } else if (plugin instanceof PasswordCredentialValidator) {
            descriptor = ((PasswordCredentialValidator) plugin).getPluginDescriptor();
        }
        return descriptor == null ? null : descriptor.getGuiConfigDescriptorBuilder().buildNewGuiDescriptor();
    }

    private static void configure(Object plugin, Configuration configuration) {
        if (plugin instanceof IdpAuthenticationAdapter) {
            ((IdpAuthenticationAdapter) plugin).configure(configuration);
        } else if (plugin instanceof SpAuthenticationAdapter) {
            ((SpAuthenticationAdapter) plugin).configure(configuration);
        } else if (plugin instanceof PasswordCredentialValidator) {
            ((PasswordCredentialValidator) plugin).configure(configuration);
        }
    }

    /** A runner setting, unless a field or table of the plug-in has that name. */
    private static String setting(GuiConfigDescriptor gui, Properties config, String name, String defaultValue) {
        List<String> names = new ArrayList<>();
        gui.getFields().forEach(f -> names.add(f.getName()));
        gui.getAdvancedFields().forEach(f -> names.add(f.getName()));
        gui.getTables().forEach(t -> names.add(t.getName()));
        return names.contains(name) ? defaultValue : config.getProperty(name, defaultValue);
    }

    private static Field field(FieldDescriptor descriptor, String value) {
        String stored = value != null ? value : descriptor.getDefaultValue() != null ? descriptor.getDefaultValue() : "";
        if (descriptor instanceof TextFieldDescriptor && ((TextFieldDescriptor) descriptor).isEncrypted()) {
            return new HashedField(descriptor.getName(), stored, stored);
        }
        return new Field(descriptor.getName(), stored);
    }

    /** Field validators (in the order the fields were added), then row validators, then configuration validators. */
    private static List<String> validate(GuiConfigDescriptor gui, Configuration configuration) throws Exception {
        List<String> errors = new ArrayList<>();
        for (FieldDescriptor descriptor : gui.getFields()) {
            validate(descriptor, configuration.getFields(), errors);
        }
        for (FieldDescriptor descriptor : gui.getAdvancedFields()) {
            validate(descriptor, configuration.getAdvancedFields(), errors);
        }
        for (TableDescriptor descriptor : gui.getTables()) {
            for (Row row : configuration.getTable(descriptor.getName()).getRows()) {
                for (FieldDescriptor column : descriptor.getRowFields()) {
                    validate(column, row, errors);
                }
                for (RowValidator validator : descriptor.getValidators()) {
                    try {
                        if (validator instanceof EnhancedRowValidator) {
                            ((EnhancedRowValidator) validator).validate(row, configuration);
                        } else {
                            validator.validate(row);
                        }
                    } catch (ValidationException e) {
                        errors.addAll(e.getErrors());
                    }
                }
            }
        }
        // Whole-configuration checks only run on a configuration whose fields and rows passed.
        if (errors.isEmpty()) {
            for (ConfigurationValidator validator : gui.getValidators()) {
                try {
                    validator.validate(configuration);
                } catch (ValidationException e) {
                    errors.addAll(e.getErrors());
                }
            }
        }
        return errors;
    }

    /**
     * Runs the field's validators in order and stops at its first error; then refuses a value of a radio or select
     * field that is none of its options and not its default (the console offers only those; an untouched select keeps
     * its placeholder). The validators run first as some keep the value for the validators of later fields.
     */
    private static void validate(FieldDescriptor descriptor, FieldList fields, List<String> errors) {
        Field field = fields.getField(descriptor.getName());
        for (Map.Entry<FieldValidator, Boolean> validator : descriptor.getValidators()) {
            if (validator.getValue() && (field.getValue() == null || field.getValue().trim().isEmpty())) {
                continue;
            }
            try {
                validator.getKey().validate(field);
            } catch (ValidationException e) {
                errors.addAll(e.getErrors());
                return;
            }
        }
        if (descriptor instanceof AbstractSelectionFieldDescriptor
                && !field.getValue().equals(descriptor.getDefaultValue())) {
            List<String> options = new ArrayList<>();
            ((AbstractSelectionFieldDescriptor) descriptor).getOptionValues().forEach(o -> options.add(o.getValue()));
            if (!options.contains(field.getValue())) {
                errors.add("'" + descriptor.getName() + "' must be one of: " + String.join(", ", options) + ".");
            }
        }
    }

    /** Serves the plug-in's paths. */
    private static class Dispatch extends HttpServlet {

        private static final long serialVersionUID = 1L;

        private final transient Object plugin;
        private final String partner;

        Dispatch(Object plugin, String partner) {
            this.plugin = plugin;
            this.partner = partner;
        }

        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
            String path = req.getRequestURI().substring(req.getContextPath().length());
            Tracked tracked = new Tracked(resp);
            try {
                if (path.startsWith("/ext/") && LogoutHandler.forSubPath(path.substring(5)) != null) {
                    LogoutHandler.forSubPath(path.substring(5)).handle(req, tracked);
                } else if (plugin instanceof IdpAuthenticationAdapter
                        && (path.equals("/idp/authn") || path.equals("/idp/startSSO.ping"))) {
                    idpAuthn(req, tracked);
                } else if (plugin instanceof IdpAuthenticationAdapter && path.equals("/idp/logout")) {
                    Map<?, ?> ids = (Map<?, ?>) req.getSession(true).getAttribute(SESSION + "authnIdentifiers");
                    boolean done = ((IdpAuthenticationAdapter) plugin).logoutAuthN(
                            ids != null ? ids : new HashMap<>(), req, tracked, path);
                    if (done) {
                        req.getSession().removeAttribute(SESSION + "authnIdentifiers");
                    }
                    print(tracked, HttpServletResponse.SC_OK, Collections.singletonList("logout=" + done));
                } else if (plugin instanceof SpAuthenticationAdapter && path.startsWith("/sp/")) {
                    sp(req, tracked, path);
                } else if (plugin instanceof PasswordCredentialValidator && path.equals("/pcv")) {
                    pcv(req, tracked);
                } else if (plugin instanceof Handler && path.equals("/handler")) {
                    ((Handler) plugin).handle(req, tracked);
                } else {
                    tracked.sendError(HttpServletResponse.SC_NOT_FOUND);
                }
            } catch (AuthnAdapterException e) {
                print(tracked, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                        Arrays.asList("FAILURE", "errorMessage=" + e.getMessage()));
            }
        }

        private void idpAuthn(HttpServletRequest req, Tracked resp) throws IOException, AuthnAdapterException {
            Map<String, String[]> params = startParameters(req, "/idp/authn", "in.", "chained.", "policy.");
            AuthnPolicy policy = new AuthnPolicy(Boolean.parseBoolean(first(params, "policy.reauthenticate", "false")),
                    Boolean.parseBoolean(first(params, "policy.interactive", "true")));
            Map<String, Object> inParameters = new HashMap<>();
            Map<String, Object> chained = new LinkedHashMap<>();
            inParameters.put(IN + "resume.path", "/idp/authn");
            inParameters.put(IN + "partner.entityid", partner);
            inParameters.put(IN + "authn.policy", policy);
            for (Map.Entry<String, String[]> param : params.entrySet()) {
                if (param.getKey().startsWith("in.")) {
                    inParameters.put(IN + param.getKey().substring(3), param.getValue()[0]);
                } else if (param.getKey().startsWith("chained.")) {
                    chained.put(param.getKey().substring(8), param.getValue().length == 1
                            ? new AttributeValue(param.getValue()[0]) : new AttributeValue(Arrays.asList(param.getValue())));
                }
            }
            inParameters.put(IN + "chained.attributes", chained);

            AuthnAdapterResponse.AUTHN_STATUS status;
            Map<String, Object> attributes;
            String errorMessage = null;
            try {
                if (plugin instanceof IdpAuthenticationAdapterV2) {
                    AuthnAdapterResponse response = ((IdpAuthenticationAdapterV2) plugin).lookupAuthN(req, resp, inParameters);
                    status = response.getAuthnStatus();
                    attributes = response.getAttributeMap();
                    errorMessage = response.getErrorMessage();
                } else {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> result = ((IdpAuthenticationAdapter) plugin).lookupAuthN(req, resp,
                            (String) inParameters.get(IN + "partner.entityid"), policy, "/idp/authn");
                    status = result == null ? AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS : AuthnAdapterResponse.AUTHN_STATUS.SUCCESS;
                    attributes = result;
                }
            } catch (AuthnAdapterException e) {
                endTransaction(req, resp, false, new HashMap<>());
                throw e;
            }
            if (status == AuthnAdapterResponse.AUTHN_STATUS.IN_PROGRESS) {
                return;
            }
            boolean success = status == AuthnAdapterResponse.AUTHN_STATUS.SUCCESS;
            Map<String, Object> ids = attributes != null ? attributes : new HashMap<>();
            endTransaction(req, resp, success, ids);
            List<String> lines = new ArrayList<>();
            lines.add(status.name());
            lines.addAll(attributeLines(ids));
            if (errorMessage != null) {
                lines.add("errorMessage=" + errorMessage);
            }
            print(resp, HttpServletResponse.SC_OK, lines);
        }

        /** The login is over: login-context state and kept parameters go, then the transaction callbacks fire. */
        private void endTransaction(HttpServletRequest req, HttpServletResponse resp, boolean success,
                                    Map<String, Object> ids) {
            SessionStateSupport.endLogin(req);
            req.getSession(true).removeAttribute(SESSION + "/idp/authn");
            if (success) {
                req.getSession().setAttribute(SESSION + "authnIdentifiers", new HashMap<>(ids));
            }
            if (plugin instanceof TransactionAwareAuthenticationAdapter) {
                TransactionAwareAuthenticationAdapter aware = (TransactionAwareAuthenticationAdapter) plugin;
                if (success) {
                    AttributeMap policyResult = new AttributeMap();
                    ids.forEach((name, value) -> policyResult.put(name, AttrValueSupport.make(value)));
                    aware.onTransactionComplete(req, resp, ids, policyResult);
                } else {
                    aware.onTransactionFailure(req, resp, ids);
                }
            }
        }

        private void sp(HttpServletRequest req, Tracked resp, String path) throws IOException, AuthnAdapterException {
            SpAuthenticationAdapter adapter = (SpAuthenticationAdapter) plugin;
            HttpSession session = req.getSession(true);
            if (path.equals("/sp/sso")) {
                Map<String, String[]> params = startParameters(req, path, "attr.", "authn.context", "target");
                Map<String, AttributeValue> subject = new LinkedHashMap<>();
                params.forEach((name, values) -> {
                    if (name.startsWith("attr.")) {
                        subject.put(name.substring(5), values.length == 1
                                ? new AttributeValue(values[0]) : new AttributeValue(Arrays.asList(values)));
                    }
                });
                SsoContext context = new SsoContext(subject, first(params, "authn.context", UNSPECIFIED_CONTEXT),
                        first(params, "target", null));
                Serializable bean = adapter.createAuthN(context, req, resp, path);
                if (bean != null) {
                    session.setAttribute(SESSION + "authnBean", bean);
                    session.removeAttribute(SESSION + path);
                }
                print(resp, HttpServletResponse.SC_OK, Arrays.asList("target=" + context.getTargetResourceUrl(), "authnBean=" + bean));
            } else if (path.equals("/sp/lookup")) {
                String idp = req.getParameter("partner.entityid") != null ? req.getParameter("partner.entityid") : partner;
                print(resp, HttpServletResponse.SC_OK,
                        Collections.singletonList("localUserId=" + adapter.lookupLocalUserId(req, resp, idp, path)));
            } else if (path.equals("/sp/logout")) {
                boolean done = adapter.logoutAuthN((Serializable) session.getAttribute(SESSION + "authnBean"), req, resp, path);
                if (done) {
                    session.removeAttribute(SESSION + "authnBean");
                }
                print(resp, HttpServletResponse.SC_OK, Collections.singletonList("logout=" + done));
            } else {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        }

        private void pcv(HttpServletRequest req, Tracked resp) throws IOException {
            if (!"POST".equals(req.getMethod())) {
                resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
                return;
            }
            try {
                AttributeMap attributes = ((PasswordCredentialValidator) plugin)
                        .processPasswordCredential(req.getParameter("username"), req.getParameter("password"));
                print(resp, HttpServletResponse.SC_OK, attributeLines(new HashMap<>(attributes)));
            } catch (PasswordValidationException e) {
                print(resp, HttpServletResponse.SC_UNAUTHORIZED, Collections.singletonList(e.getMessage()));
            }
        }

        /**
         * The parameters with those prefixes: from this request when it has any (a new login, kept in the session),
         * else the ones kept for this path.
         */
        @SuppressWarnings("unchecked")
        private static Map<String, String[]> startParameters(HttpServletRequest req, String path, String... prefixes) {
            Map<String, String[]> params = new TreeMap<>();
            req.getParameterMap().forEach((name, values) -> {
                for (String prefix : prefixes) {
                    if (name.startsWith(prefix)) {
                        params.put(name, values);
                    }
                }
            });
            HttpSession session = req.getSession(true);
            if (params.isEmpty() && session.getAttribute(SESSION + path) != null) {
                return (Map<String, String[]>) session.getAttribute(SESSION + path);
            }
            session.setAttribute(SESSION + path, params);
            return params;
        }

        private static String first(Map<String, String[]> params, String name, String defaultValue) {
            String[] values = params.get(name);
            return values != null && values.length > 0 ? values[0] : defaultValue;
        }

        /** name=value lines sorted by name; one line per value of a multi-valued attribute. */
        private static List<String> attributeLines(Map<String, ?> attributes) {
            List<String> lines = new ArrayList<>();
            for (String name : new TreeSet<>(attributes.keySet())) {
                Object value = attributes.get(name);
                if (value instanceof AttributeValue) {
                    for (String single : ((AttributeValue) value).getValues()) {
                        lines.add(name + "=" + single);
                    }
                } else {
                    lines.add(name + "=" + value);
                }
            }
            return lines;
        }

        /** Writes the lines as text unless the plug-in has already written the response. */
        private static void print(Tracked resp, int status, List<String> lines) throws IOException {
            if (resp.isWritten()) {
                return;
            }
            resp.setStatus(status);
            resp.setContentType("text/plain;charset=UTF-8");
            PrintWriter writer = resp.getWriter();
            lines.forEach(writer::println);
            writer.flush();
        }
    }

    /** Notes whether the plug-in has written the response (status, body, redirect or error). */
    private static class Tracked extends HttpServletResponseWrapper {

        private boolean written;

        Tracked(HttpServletResponse resp) {
            super(resp);
        }

        boolean isWritten() {
            return written || isCommitted();
        }

        @Override
        public PrintWriter getWriter() throws IOException {
            written = true;
            return super.getWriter();
        }

        @Override
        public ServletOutputStream getOutputStream() throws IOException {
            written = true;
            return super.getOutputStream();
        }

        @Override
        public void setStatus(int sc) {
            written = true;
            super.setStatus(sc);
        }

        @Override
        public void sendRedirect(String location) throws IOException {
            written = true;
            super.sendRedirect(location);
        }

        @Override
        public void sendError(int sc) throws IOException {
            written = true;
            super.sendError(sc);
        }

        @Override
        public void sendError(int sc, String msg) throws IOException {
            written = true;
            super.sendError(sc, msg);
        }
    }
}
