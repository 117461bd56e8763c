package com.teltatec.clientservices.product.coreblox.base;

import com.teltatec.clientservices.product.coreblox.util.CookieHelper;
import com.teltatec.clientservices.product.coreblox.util.URLBuilderFactory;
import com.teltatec.coreblox.shade.common.adptlogger.AdptLogger;
import com.teltatec.coreblox.shade.common.adptlogger.Event;
import com.teltatec.coreblox.shade.common.adptlogger.LoggerConfiguration;
import com.teltatec.coreblox.shade.org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletResponse;

import org.sourceid.saml20.adapter.conf.Configuration;

/**
 * Common part of the CoreBlox IdP and SP adapters: holds the adapter configuration and the
 * helpers both adapters use (logged-out check, error redirect, URL building).
 */
public abstract class BaseCorebloxAdapter {

    private static final AdptLogger log = new AdptLogger(BaseCorebloxAdapter.class.getName(), LoggerConfiguration.getInstance());

    private final URLBuilderFactory urlBuilderFactory = new URLBuilderFactory();

    private CorebloxAdapterConfiguration adapterConfig;

    public CorebloxAdapterConfiguration getAdapterConfig() {
        return adapterConfig;
    }

    public void setAdapterConfig(CorebloxAdapterConfiguration adapterConfig) {
        this.adapterConfig = adapterConfig;
    }

    public void configure(Configuration configuration) {
        adapterConfig.configure(configuration);
    }

    /**
     * True when there is no token or the cookie holds the configured logged-out value.
     */
    public boolean isLoggedOut(String token) {
        return StringUtils.isEmpty(token) || token.equals(adapterConfig.getLoggedOutCookieValue());
    }

    /**
     * Logs the error and, when an Error URL is configured, redirects the browser there with the
     * message in the errorMessage parameter. Without an Error URL the host shows its own error page.
     */
    public void handleError(HttpServletResponse response, String resumePath, String message, Throwable cause)
            throws IOException {
        Event error = new Event();
        error.setMessage(message);
        error.setException(cause);
        log.error(error);

        String errorUrl = adapterConfig.getErrorUrl();
        if (StringUtils.isEmpty(errorUrl)) {
            return;
        }
        String url = urlBuilderFactory.getURLBuilder(errorUrl)
                .addParameter(adapterConfig.getErrorMessageParameter(), message == null ? "" : message)
                .build().toString();
        response.sendRedirect(url);
    }

    public URLBuilderFactory getURLBuilderFactory() {
        return urlBuilderFactory;
    }

    public String URLEncode(String value) throws UnsupportedEncodingException {
        return CookieHelper.URLEncode(value);
    }
}
