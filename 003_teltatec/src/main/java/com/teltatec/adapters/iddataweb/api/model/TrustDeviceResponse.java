package com.teltatec.adapters.iddataweb.api.model;

import com.teltatec.adapters.iddataweb.exception.MissingJsonPropertyException;
import com.teltatec.coreblox.shade.common.adptlogger.AdptLogger;
import com.teltatec.coreblox.shade.common.adptlogger.LoggerConfiguration;
import com.teltatec.adapters.iddataweb.util.JsonPointerEvaluator;
import com.teltatec.adapters.iddataweb.util.ObjectMapperUtil;

/**
 * Response to a trust-device call. asi and status are both required, and each getter throws if its
 * field is absent.
 */
public class TrustDeviceResponse extends AbstractResponse {
    /**
     * Status string named as success here. getStatus() returns the raw text with no case folding,
     * so a comparison must match case exactly.
     */
    public static final String STATUS_SUCCESS = "success";
    private static final AdptLogger LOG =
            new AdptLogger(TrustDeviceResponse.class.getName(), LoggerConfiguration.getInstance());

    //JSON POINTERS
    private static final String ASI_JSON_POINTER = "/asi";
    private static final JsonPointerEvaluator ASI_JSON_POINTER_EVALUATOR =
            new JsonPointerEvaluator(ObjectMapperUtil.getObjectMapper(), ASI_JSON_POINTER);

    private static final String STATUS_JSON_POINTER = "/status";
    private static final JsonPointerEvaluator STATUS_JSON_POINTER_EVALUATOR =
            new JsonPointerEvaluator(ObjectMapperUtil.getObjectMapper(), STATUS_JSON_POINTER);

    /**
     * Constructor for {@link TrustDeviceResponse}.
     *
     * @param json JSON string
     */
    public TrustDeviceResponse(String json) {
        super(json);
    }

    /**
     * Gets the asi.
     *
     * @return asi
     *
     * @throws MissingJsonPropertyException if the response does not contain an asi
     */
    public String getAsi() throws MissingJsonPropertyException {
        return resolveJsonPointer(ASI_JSON_POINTER, ASI_JSON_POINTER_EVALUATOR).asText();
    }

    /**
     * Gets the status.
     *
     * @return status
     *
     * @throws MissingJsonPropertyException if the response does not contain a status
     */
    public String getStatus() throws MissingJsonPropertyException {
        return resolveJsonPointer(STATUS_JSON_POINTER, STATUS_JSON_POINTER_EVALUATOR).asText();
    }

    @Override
    AdptLogger getLogger() {
        return LOG;
    }
}
