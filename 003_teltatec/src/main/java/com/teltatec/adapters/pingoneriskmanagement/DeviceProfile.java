/*
 * Represents a browser device profile in two ways at once: typed properties set one by one, and a
 * list of key/value component maps that setComponents flattens into a lookup table. Each getter
 * returns its own field when that field is set, and otherwise falls back to the component whose
 * key matches the constant of the same name. An explicit setter call therefore overrides collected
 * data. Component values that are null, "not available" or "excluded" read back as null. Equality
 * and hashing look only at the component list.
 */
package com.teltatec.adapters.pingoneriskmanagement;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Extends the SDK DeviceProfile but declares its own fields and accessors. Inherited state takes
 * no part in equals or hashCode below.
 */
@Schema(description = "A device profile.")
public class DeviceProfile extends com.teltatec.sdk.api.authn.model.DeviceProfile {
    /**
     * Each key is both the "key" of a component entry looked up by getProperty and the name of the
     * typed property; for example, COLOR_DEPTH selects the component whose key is "colorDepth".
     */
    public static final String USER_AGENT = "userAgent";
    public static final String LANGUAGE = "language";
    public static final String COLOR_DEPTH = "colorDepth";
    public static final String DEVICE_MEMORY = "deviceMemory";
    public static final String HARDWARE_CONCURRENCY = "hardwareConcurrency";
    public static final String SCREEN_RESOLUTION = "screenResolution";
    public static final String AVAILABLE_SCREEN_RESOLUTION = "availableScreenResolution";
    public static final String TIMEZONE_OFFSET = "timezoneOffset";
    public static final String TIMEZONE = "timezone";
    public static final String SESSION_STORAGE = "sessionStorage";
    public static final String LOCAL_STORAGE = "localStorage";
    public static final String INDEXED_DB = "indexedDb";
    public static final String ADD_BEHAVIOUR = "addBehaviour";
    public static final String OPEN_DATABASE = "openDatabase";
    public static final String CPU_CLASS = "cpuClass";
    public static final String PLATFORM = "platform";
    public static final String PLUGINS = "plugins";
    public static final String WEBGL = "webgl";
    public static final String WEBGL_VENDOR_AND_RENDERER = "webglVendorAndRenderer";
    public static final String AD_BLOCK = "adBlock";
    public static final String HAS_LIED_LANGUAGES = "hasLiedLanguages";
    public static final String HAS_LIED_RESOLUTION = "hasLiedResolution";
    public static final String HAS_LIED_OS = "hasLiedOs";
    public static final String HAS_LIED_BROWSER = "hasLiedBrowser";
    public static final String TOUCH_SUPPORT = "touchSupport";
    public static final String FONTS = "fonts";
    public static final String AUDIO = "audio";

    /**
     * Raw component list as passed to setComponents. It starts empty so that getComponents, equals
     * and hashCode work on a fresh instance.
     */
    private List<Map<String, Object>> components = new ArrayList<>();

    /**
     * Lookup table derived from components and rebuilt only by setComponents. Changes made
     * afterwards to the list returned by getComponents are not reflected here.
     */
    private Map<String, Object> flattenedComponents = new HashMap<>();

    /**
     * Explicit overrides for each property. Null means not set and makes the getter fall back to
     * the components, so setting a field back to null restores that fallback.
     */
    private String userAgent;

    private String language;

    private Integer colorDepth;

    private Integer deviceMemory;

    private Integer hardwareConcurrency;

    private List<Integer> screenResolution;

    private List<Integer> availableScreenResolution;

    private Integer timezoneOffset;

    private String timezone;

    private Boolean sessionStorage;

    private Boolean localStorage;

    private Boolean indexedDb;

    private Boolean addBehaviour;

    private Boolean openDatabase;

    private String cpuClass;

    private String platform;

    private Object plugins;

    private String webglVendorAndRenderer;

    private List<String> webgl;

    private Boolean adBlock;

    private Boolean hasLiedLanguages;

    private Boolean hasLiedResolution;

    private Boolean hasLiedOs;

    private Boolean hasLiedBrowser;

    private List<String> touchSupport;

    private List<String> fonts;

    private String audio;

    /**
     * Hidden from the generated schema. Returns the stored list itself, not a copy.
     */
    @Schema(hidden = true)
    public List<Map<String, Object>> getComponents() {
        return components;
    }

    /**
     * Must be given a non-null list, since stream() is called on it. It replaces both the raw list
     * and the whole lookup table, so earlier components do not survive a second call.
     */
    public void setComponents(List<Map<String, Object>> components) {
        this.components = components;

        // Example: [{key:"colorDepth", value:24}, {key:"audio", value:null}, {key:"fonts",
        // value:"excluded"}] becomes {colorDepth:24, audio:"not available", fonts:"excluded"}. Two
        // entries with the same key make Collectors.toMap throw IllegalStateException.
        flattenedComponents = components.stream()
                .map(stringObjectMap -> {
                    // A key that is not a String throws ClassCastException here.
                    final String key = (String) stringObjectMap.get("key");
                    final Object value = stringObjectMap.get("value");
                    // Null values are replaced because Collectors.toMap rejects null values with a
                    // NullPointerException. getProperty turns the marker back into null.
                    return new AbstractMap.SimpleImmutableEntry<>(key, value != null ? value : "not available");
                })
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Central lookup for every getter. It returns the stored component value, or null when the key
     * is absent or the value is a marker string.
     */
    private Object getProperty(final String key) {
        final Object property = flattenedComponents.get(key);
        if (property == null) {
            return null;
        }
        if (property instanceof String) {
            // Only String values are compared against the two markers; values of any other type
            // pass through unchanged.
            if ("not available".equals(property) || "excluded".equals(property)) {
                return null;
            }
        }
        return property;
    }

    /**
     * As in each getter that casts, a component value of another type, such as a Long under
     * userAgent or a String under colorDepth, makes the cast throw ClassCastException.
     */
    @Schema(description = "The device's user agent.")
    public String getUserAgent() {
        return userAgent != null ? userAgent : (String) getProperty(USER_AGENT);
    }

    @Schema(description = "The device's language.")
    public String getLanguage() {
        return language != null ? language : (String) getProperty(LANGUAGE);
    }

    @Schema(description = "The device's color depth.")
    public Integer getColorDepth() {
        return colorDepth != null ? colorDepth : (Integer) getProperty(COLOR_DEPTH);
    }

    @Schema(description = "The device's memory.")
    public Integer getDeviceMemory() {
        return deviceMemory != null ? deviceMemory : (Integer) getProperty(DEVICE_MEMORY);
    }

    @Schema(description = "The device's hardware concurrency.")
    public Integer getHardwareConcurrency() {
        return hardwareConcurrency != null ? hardwareConcurrency : (Integer) getProperty(HARDWARE_CONCURRENCY);
    }

    @Schema(description = "The device's screen resolution.")
    public List<Integer> getScreenResolution() {
        // The cast to a List type is unchecked, so a list holding other element types passes here
        // and fails only when an element is used as an Integer.
        return screenResolution != null ? screenResolution : (List<Integer>) getProperty(SCREEN_RESOLUTION);
    }

    @Schema(description = "The device's available resolution.")
    public List<Integer> getAvailableScreenResolution() {
        return availableScreenResolution != null ? availableScreenResolution : (List<Integer>) getProperty(AVAILABLE_SCREEN_RESOLUTION);
    }

    @Schema(description = "The device's timezone offset.")
    public Integer getTimezoneOffset() {
        return timezoneOffset != null ? timezoneOffset : (Integer) getProperty(TIMEZONE_OFFSET);
    }

    @Schema(description = "The device's time zone.")
    public String getTimezone() {
        return timezone != null ? timezone : (String) getProperty(TIMEZONE);
    }

    @Schema(description = "Set to true when the session storage API is available on the device.")
    public Boolean getSessionStorage() {
        return sessionStorage != null ? sessionStorage : (Boolean) getProperty(SESSION_STORAGE);
    }

    @Schema(description = "Set to true when the local storage API is available on the device.")
    public Boolean getLocalStorage() {
        return localStorage != null ? localStorage : (Boolean) getProperty(LOCAL_STORAGE);
    }

    @Schema(description = "Set to true when the indexed DB API is available on the device.")
    public Boolean getIndexedDb() {
        return indexedDb != null ? indexedDb : (Boolean) getProperty(INDEXED_DB);
    }

    @Schema(description = "Set to true when the addBehaviour method is available on the device.")
    public Boolean getAddBehaviour() {
        return addBehaviour != null ? addBehaviour : (Boolean) getProperty(ADD_BEHAVIOUR);
    }

    @Schema(description = "Set to true when the openDatabase method is available on the device.")
    public Boolean getOpenDatabase() {
        return openDatabase != null ? openDatabase : (Boolean) getProperty(OPEN_DATABASE);
    }

    @Schema(description = "The device's CPU class.")
    public String getCpuClass() {
        return cpuClass != null ? cpuClass : (String) getProperty(CPU_CLASS);
    }

    @Schema(description = "The device's platform.")
    public String getPlatform() {
        return platform != null ? platform : (String) getProperty(PLATFORM);
    }

    @Schema(description = "The device's plugins.")
    public Object getPlugins() {
        // No cast is applied, so a plugins component of any type is returned as it is.
        return plugins != null ? plugins : getProperty(PLUGINS);
    }

    @Schema(description = "The device's webGL vendor and renderer.")
    public String getWebglVendorAndRenderer() {
        return webglVendorAndRenderer != null ? webglVendorAndRenderer : (String) getProperty(WEBGL_VENDOR_AND_RENDERER);
    }

    @Schema(description = "The device's webGL attributes.")
    public List<String> getWebgl() {
        return webgl != null ? webgl : (List<String>) getProperty(WEBGL);
    }

    @Schema(description = "Set to true when ad blocking is detected on the device.")
    public Boolean getAdBlock() {
        return adBlock != null ? adBlock : (Boolean) getProperty(AD_BLOCK);
    }

    @Schema(description = "Set to true when language evasion is detected on the device.")
    public Boolean getHasLiedLanguages() {
        return hasLiedLanguages != null ? hasLiedLanguages : (Boolean) getProperty(HAS_LIED_LANGUAGES);
    }

    @Schema(description = "Set to true when resolution evasion is detected on the device.")
    public Boolean getHasLiedResolution() {
        return hasLiedResolution != null ? hasLiedResolution : (Boolean) getProperty(HAS_LIED_RESOLUTION);
    }

    @Schema(description = "set to true when OS evasion is detected on the device.")
    public Boolean getHasLiedOs() {
        return hasLiedOs != null ? hasLiedOs : (Boolean) getProperty(HAS_LIED_OS);
    }

    @Schema(description = "Set to true when browser evasion is detected on the device.")
    public Boolean getHasLiedBrowser() {
        return hasLiedBrowser != null ? hasLiedBrowser : (Boolean) getProperty(HAS_LIED_BROWSER);
    }

    @Schema(description = "The device's touch support capabilities.")
    public List<String> getTouchSupport() {
        // Unlike the other list getters, this one never returns null, and it accepts component
        // lists of any element type.
        if (touchSupport != null) {
            return touchSupport;
        }
        final List<Object> touchSupport = (List<Object>) getProperty(TOUCH_SUPPORT);
        if (touchSupport != null) {
            // Each element is turned into text; for example, a component value [0, false, false]
            // becomes ["0", "false", "false"].
            return touchSupport
                    .stream()
                    .map(Object::toString)
                    .collect(Collectors.toList());
        }
        // Returned when neither the field nor a usable component exists.
        return Collections.emptyList();
    }

    @Schema(description = "The device's list of fonts.")
    public List<String> getFonts() {
        // Unlike getTouchSupport, this returns null when nothing is set, and its elements are not
        // converted.
        return fonts != null ? fonts : (List<String>) getProperty(FONTS);
    }

    @Schema(description = "The device's audio component.")
    public String getAudio() {
        return audio != null ? audio : (String) getProperty(AUDIO);
    }

    /**
     * Like every setter below, this only stores the override and leaves the components untouched;
     * a non-null value hides the matching component value from its getter.
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setColorDepth(Integer colorDepth) {
        this.colorDepth = colorDepth;
    }

    public void setDeviceMemory(Integer deviceMemory) {
        this.deviceMemory = deviceMemory;
    }

    public void setHardwareConcurrency(Integer hardwareConcurrency) {
        this.hardwareConcurrency = hardwareConcurrency;
    }

    public void setScreenResolution(List<Integer> screenResolution) {
        this.screenResolution = screenResolution;
    }

    public void setAvailableScreenResolution(List<Integer> availableScreenResolution) {
        this.availableScreenResolution = availableScreenResolution;
    }

    public void setTimezoneOffset(Integer timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setSessionStorage(Boolean sessionStorage) {
        this.sessionStorage = sessionStorage;
    }

    public void setLocalStorage(Boolean localStorage) {
        this.localStorage = localStorage;
    }

    public void setIndexedDb(Boolean indexedDb) {
        this.indexedDb = indexedDb;
    }

    public void setAddBehaviour(Boolean addBehaviour) {
        this.addBehaviour = addBehaviour;
    }

    public void setOpenDatabase(Boolean openDatabase) {
        this.openDatabase = openDatabase;
    }

    public void setCpuClass(String cpuClass) {
        this.cpuClass = cpuClass;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPlugins(Object plugins) {
        this.plugins = plugins;
    }

    public void setWebglVendorAndRenderer(String webglVendorAndRenderer) {
        this.webglVendorAndRenderer = webglVendorAndRenderer;
    }

    public void setWebgl(List<String> webgl) {
        this.webgl = webgl;
    }

    public void setAdBlock(Boolean adBlock) {
        this.adBlock = adBlock;
    }

    public void setHasLiedLanguages(Boolean hasLiedLanguages) {
        this.hasLiedLanguages = hasLiedLanguages;
    }

    public void setHasLiedResolution(Boolean hasLiedResolution) {
        this.hasLiedResolution = hasLiedResolution;
    }

    public void setHasLiedOs(Boolean hasLiedOs) {
        this.hasLiedOs = hasLiedOs;
    }

    public void setHasLiedBrowser(Boolean hasLiedBrowser) {
        this.hasLiedBrowser = hasLiedBrowser;
    }

    /**
     * An empty list is non-null, so setting one makes getTouchSupport return it instead of any
     * component value.
     */
    public void setTouchSupport(List<String> touchSupport) {
        this.touchSupport = touchSupport;
    }

    public void setFonts(List<String> fonts) {
        this.fonts = fonts;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    /**
     * Compares only the component lists, so two profiles filled solely through setters with
     * different values compare equal. The getClass check makes an instance of any subclass unequal
     * to this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceProfile that = (DeviceProfile) o;
        return Objects.equals(components, that.components);
    }

    @Override
    public int hashCode() {
        // Hashes the same single member that equals compares, so equal profiles get equal hash
        // codes.
        return Objects.hash(components);
    }
}
