/*
 * Holds the browser attributes of a submitted device profile as a mutable bean of 27 nullable
 * fields. The static factory from copies every attribute from a DeviceProfile through the nested
 * Builder. The Builder's build method passes the Builder to the Builder-taking constructor, which
 * copies each builder field in turn. The bean can also be created empty and filled through its
 * setters. Equality and hashing cover all 27 fields, so two instances match only when every
 * attribute is equal, including each list element in order.
 */
package com.teltatec.adapters.pingoneriskmanagement.api.model;

import com.teltatec.adapters.pingoneriskmanagement.DeviceProfile;

import java.util.List;
import java.util.Objects;

/**
 * All fields use boxed or reference types, so any attribute can be null, meaning it was not set;
 * nothing here fills in defaults or checks values.
 */
public class Browser {
  private String userAgent;
  private String language;
  private Integer colorDepth;
  private Integer deviceMemory;
  private Integer hardwareConcurrency;
  /**
   * The list fields hold whatever reference the setter or builder received, with no copy made
   * here, so later changes to that list show up in this object and in its equality and hash.
   */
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
  /**
   * Typed as Object, so equals and hashCode defer to the runtime class of whatever was stored; a
   * type without its own equals compares by identity.
   */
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
   * Leaves every field null; an instance created this way is filled only through the setters
   * below.
   */
  public Browser() {}

  /**
   * Copies each of the 27 builder fields by plain assignment; a null builder throws
   * NullPointerException on the first read. Changing the builder afterwards does not affect this
   * instance, except through list or plugins objects that both of them reference.
   */
  public Browser(final Builder builder) {
    this.userAgent = builder.userAgent;
    this.language = builder.language;
    this.colorDepth = builder.colorDepth;
    this.deviceMemory = builder.deviceMemory;
    this.hardwareConcurrency = builder.hardwareConcurrency;
    this.screenResolution = builder.screenResolution;
    this.availableScreenResolution = builder.availableScreenResolution;
    this.timezoneOffset = builder.timezoneOffset;
    this.timezone = builder.timezone;
    this.sessionStorage = builder.sessionStorage;
    this.localStorage = builder.localStorage;
    this.indexedDb = builder.indexedDb;
    this.addBehaviour = builder.addBehaviour;
    this.openDatabase = builder.openDatabase;
    this.cpuClass = builder.cpuClass;
    this.platform = builder.platform;
    this.plugins = builder.plugins;
    this.webglVendorAndRenderer = builder.webglVendorAndRenderer;
    this.webgl = builder.webgl;
    this.adBlock = builder.adBlock;
    this.hasLiedLanguages = builder.hasLiedLanguages;
    this.hasLiedResolution = builder.hasLiedResolution;
    this.hasLiedOs = builder.hasLiedOs;
    this.hasLiedBrowser = builder.hasLiedBrowser;
    this.touchSupport = builder.touchSupport;
    this.fonts = builder.fonts;
    this.audio = builder.audio;
  }

  /**
   * Maps a DeviceProfile onto a Browser field for field, one profile getter per builder setter
   * with matching names, so a null attribute in the profile stays null here.
   */
  public static Browser from(final DeviceProfile deviceProfile) {
    // Returns null rather than an empty Browser, so callers must handle a null result when no
    // profile is given.
    if (deviceProfile == null) {
      return null;
    }

    // Each builder setter returns the same Builder, so the chain ends in a single build call that
    // produces a fresh instance.
    return new Browser.Builder()
      .setUserAgent(deviceProfile.getUserAgent())
      .setLanguage(deviceProfile.getLanguage())
      .setColorDepth(deviceProfile.getColorDepth())
      .setDeviceMemory(deviceProfile.getDeviceMemory())
      .setHardwareConcurrency(deviceProfile.getHardwareConcurrency())
      .setScreenResolution(deviceProfile.getScreenResolution())
      .setAvailableScreenResolution(deviceProfile.getAvailableScreenResolution())
      .setTimezoneOffset(deviceProfile.getTimezoneOffset())
      .setTimezone(deviceProfile.getTimezone())
      .setSessionStorage(deviceProfile.getSessionStorage())
      .setLocalStorage(deviceProfile.getLocalStorage())
      .setIndexedDb(deviceProfile.getIndexedDb())
      .setAddBehaviour(deviceProfile.getAddBehaviour())
      .setOpenDatabase(deviceProfile.getOpenDatabase())
      .setCpuClass(deviceProfile.getCpuClass())
      .setPlatform(deviceProfile.getPlatform())
      .setPlugins(deviceProfile.getPlugins())
      .setWebglVendorAndRenderer(deviceProfile.getWebglVendorAndRenderer())
      .setWebgl(deviceProfile.getWebgl())
      .setAdBlock(deviceProfile.getAdBlock())
      .setHasLiedLanguages(deviceProfile.getHasLiedLanguages())
      .setHasLiedResolution(deviceProfile.getHasLiedResolution())
      .setHasLiedOs(deviceProfile.getHasLiedOs())
      .setHasLiedBrowser(deviceProfile.getHasLiedBrowser())
      .setTouchSupport(deviceProfile.getTouchSupport())
      .setFonts(deviceProfile.getFonts())
      .setAudio(deviceProfile.getAudio())
      .build();
  }

  /**
   * The accessors below are plain reads and writes of single fields; the setters return nothing
   * and apply no checks, so null or out-of-range values are stored as given.
   */
  public String getUserAgent() {
    return userAgent;
  }

  public void setUserAgent(final String userAgent) {
    this.userAgent = userAgent;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(final String language) {
    this.language = language;
  }

  public Integer getColorDepth() {
    return colorDepth;
  }

  public void setColorDepth(final Integer colorDepth) {
    this.colorDepth = colorDepth;
  }

  public Integer getDeviceMemory() {
    return deviceMemory;
  }

  public void setDeviceMemory(final Integer deviceMemory) {
    this.deviceMemory = deviceMemory;
  }

  public Integer getHardwareConcurrency() {
    return hardwareConcurrency;
  }

  public void setHardwareConcurrency(final Integer hardwareConcurrency) {
    this.hardwareConcurrency = hardwareConcurrency;
  }

  /**
   * Returns the stored list itself, not a copy, so a caller that modifies it changes this object.
   */
  public List<Integer> getScreenResolution() {
    return screenResolution;
  }

  public void setScreenResolution(final List<Integer> screenResolution) {
    this.screenResolution = screenResolution;
  }

  public List<Integer> getAvailableScreenResolution() {
    return availableScreenResolution;
  }

  public void setAvailableScreenResolution(final List<Integer> availableScreenResolution) {
    this.availableScreenResolution = availableScreenResolution;
  }

  public Integer getTimezoneOffset() {
    return timezoneOffset;
  }

  public void setTimezoneOffset(final Integer timezoneOffset) {
    this.timezoneOffset = timezoneOffset;
  }

  public String getTimezone() {
    return timezone;
  }

  public void setTimezone(final String timezone) {
    this.timezone = timezone;
  }

  public Boolean getSessionStorage() {
    return sessionStorage;
  }

  public void setSessionStorage(final Boolean sessionStorage) {
    this.sessionStorage = sessionStorage;
  }

  public Boolean getLocalStorage() {
    return localStorage;
  }

  public void setLocalStorage(final Boolean localStorage) {
    this.localStorage = localStorage;
  }

  public Boolean getIndexedDb() {
    return indexedDb;
  }

  public void setIndexedDb(final Boolean indexedDb) {
    this.indexedDb = indexedDb;
  }

  public Boolean getAddBehaviour() {
    return addBehaviour;
  }

  public void setAddBehaviour(final Boolean addBehaviour) {
    this.addBehaviour = addBehaviour;
  }

  public Boolean getOpenDatabase() {
    return openDatabase;
  }

  public void setOpenDatabase(final Boolean openDatabase) {
    this.openDatabase = openDatabase;
  }

  public String getCpuClass() {
    return cpuClass;
  }

  public void setCpuClass(final String cpuClass) {
    this.cpuClass = cpuClass;
  }

  public String getPlatform() {
    return platform;
  }

  public void setPlatform(final String platform) {
    this.platform = platform;
  }

  /**
   * The caller receives the untyped object and must cast it to whatever type was stored.
   */
  public Object getPlugins() {
    return plugins;
  }

  public void setPlugins(final Object plugins) {
    this.plugins = plugins;
  }

  public String getWebglVendorAndRenderer() {
    return webglVendorAndRenderer;
  }

  public void setWebglVendorAndRenderer(final String webglVendorAndRenderer) {
    this.webglVendorAndRenderer = webglVendorAndRenderer;
  }

  public List<String> getWebgl() {
    return webgl;
  }

  public void setWebgl(final List<String> webgl) {
    this.webgl = webgl;
  }

  public Boolean getAdBlock() {
    return adBlock;
  }

  public void setAdBlock(final Boolean adBlock) {
    this.adBlock = adBlock;
  }

  public Boolean getHasLiedLanguages() {
    return hasLiedLanguages;
  }

  public void setHasLiedLanguages(final Boolean hasLiedLanguages) {
    this.hasLiedLanguages = hasLiedLanguages;
  }

  public Boolean getHasLiedResolution() {
    return hasLiedResolution;
  }

  public void setHasLiedResolution(final Boolean hasLiedResolution) {
    this.hasLiedResolution = hasLiedResolution;
  }

  public Boolean getHasLiedOs() {
    return hasLiedOs;
  }

  public void setHasLiedOs(final Boolean hasLiedOs) {
    this.hasLiedOs = hasLiedOs;
  }

  public Boolean getHasLiedBrowser() {
    return hasLiedBrowser;
  }

  public void setHasLiedBrowser(final Boolean hasLiedBrowser) {
    this.hasLiedBrowser = hasLiedBrowser;
  }

  public List<String> getTouchSupport() {
    return touchSupport;
  }

  public void setTouchSupport(final List<String> touchSupport) {
    this.touchSupport = touchSupport;
  }

  public List<String> getFonts() {
    return fonts;
  }

  public void setFonts(final List<String> fonts) {
    this.fonts = fonts;
  }

  public String getAudio() {
    return audio;
  }

  public void setAudio(final String audio) {
    this.audio = audio;
  }

  /**
   * Compares all 27 fields with Objects.equals, which treats two nulls as equal; for example, two
   * Browsers made by the no-argument constructor are equal.
   */
  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }

    // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
    // Browser even when every field matches.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final Browser browser = (Browser) o;
    // List fields compare element by element in order, so a list [1, 2] in one instance and [2, 1]
    // in the other make the two Browsers unequal.
    return Objects.equals(userAgent, browser.userAgent)
      && Objects.equals(language, browser.language)
      && Objects.equals(colorDepth, browser.colorDepth)
      && Objects.equals(deviceMemory, browser.deviceMemory)
      && Objects.equals(hardwareConcurrency, browser.hardwareConcurrency)
      && Objects.equals(screenResolution, browser.screenResolution)
      && Objects.equals(availableScreenResolution, browser.availableScreenResolution)
      && Objects.equals(timezoneOffset, browser.timezoneOffset)
      && Objects.equals(timezone, browser.timezone)
      && Objects.equals(sessionStorage, browser.sessionStorage)
      && Objects.equals(localStorage, browser.localStorage)
      && Objects.equals(indexedDb, browser.indexedDb)
      && Objects.equals(addBehaviour, browser.addBehaviour)
      && Objects.equals(openDatabase, browser.openDatabase)
      && Objects.equals(cpuClass, browser.cpuClass)
      && Objects.equals(platform, browser.platform)
      && Objects.equals(plugins, browser.plugins)
      && Objects.equals(webglVendorAndRenderer, browser.webglVendorAndRenderer)
      && Objects.equals(webgl, browser.webgl)
      && Objects.equals(adBlock, browser.adBlock)
      && Objects.equals(hasLiedLanguages, browser.hasLiedLanguages)
      && Objects.equals(hasLiedResolution, browser.hasLiedResolution)
      && Objects.equals(hasLiedOs, browser.hasLiedOs)
      && Objects.equals(hasLiedBrowser, browser.hasLiedBrowser)
      && Objects.equals(touchSupport, browser.touchSupport)
      && Objects.equals(fonts, browser.fonts)
      && Objects.equals(audio, browser.audio);
  }

  /**
   * Hashes the same 27 fields that equals compares, so equal objects get equal hashes. Because
   * every field is mutable, changing one after the object is placed in a hash-based collection
   * leaves it stored under its old hash, where lookups no longer find it.
   */
  @Override
  public int hashCode() {
    // Objects.hash combines the values in argument order, and a null field contributes 0 at its
    // position rather than being skipped.
    return Objects.hash(userAgent, language, colorDepth, deviceMemory, hardwareConcurrency,
      screenResolution, availableScreenResolution, timezoneOffset, timezone, sessionStorage,
      localStorage, indexedDb, addBehaviour, openDatabase, cpuClass, platform, plugins,
      webglVendorAndRenderer, webgl, adBlock, hasLiedLanguages, hasLiedResolution, hasLiedOs,
      hasLiedBrowser, touchSupport, fonts, audio);
  }

  /**
   * Mirrors the Browser fields one for one. A field added to Browser needs a matching builder
   * field and setter, a copy in the constructor, and a line in from, equals and hashCode;
   * otherwise it is silently left null or ignored.
   */
  public static class Builder {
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

    public Builder() {}

    /**
     * Setters may be called in any order and more than once; the last value passed wins, and unset
     * fields stay null.
     */
    public Builder setUserAgent(final String userAgent) {
      this.userAgent = userAgent;
      return this;
    }

    public Builder setLanguage(final String language) {
      this.language = language;
      return this;
    }

    public Builder setColorDepth(final Integer colorDepth) {
      this.colorDepth = colorDepth;
      return this;
    }

    public Builder setDeviceMemory(final Integer deviceMemory) {
      this.deviceMemory = deviceMemory;
      return this;
    }

    public Builder setHardwareConcurrency(final Integer hardwareConcurrency) {
      this.hardwareConcurrency = hardwareConcurrency;
      return this;
    }

    /**
     * Keeps the caller's list reference, so the built Browser will share that list.
     */
    public Builder setScreenResolution(final List<Integer> screenResolution) {
      this.screenResolution = screenResolution;
      return this;
    }

    public Builder setAvailableScreenResolution(final List<Integer> availableScreenResolution) {
      this.availableScreenResolution = availableScreenResolution;
      return this;
    }

    public Builder setTimezoneOffset(final Integer timezoneOffset) {
      this.timezoneOffset = timezoneOffset;
      return this;
    }

    public Builder setTimezone(final String timezone) {
      this.timezone = timezone;
      return this;
    }

    public Builder setSessionStorage(final Boolean sessionStorage) {
      this.sessionStorage = sessionStorage;
      return this;
    }

    public Builder setLocalStorage(final Boolean localStorage) {
      this.localStorage = localStorage;
      return this;
    }

    public Builder setIndexedDb(final Boolean indexedDb) {
      this.indexedDb = indexedDb;
      return this;
    }

    public Builder setAddBehaviour(final Boolean addBehaviour) {
      this.addBehaviour = addBehaviour;
      return this;
    }

    public Builder setOpenDatabase(final Boolean openDatabase) {
      this.openDatabase = openDatabase;
      return this;
    }

    public Builder setCpuClass(final String cpuClass) {
      this.cpuClass = cpuClass;
      return this;
    }

    public Builder setPlatform(final String platform) {
      this.platform = platform;
      return this;
    }

    public Builder setPlugins(final Object plugins) {
      this.plugins = plugins;
      return this;
    }

    public Builder setWebglVendorAndRenderer(final String webglVendorAndRenderer) {
      this.webglVendorAndRenderer = webglVendorAndRenderer;
      return this;
    }

    public Builder setWebgl(final List<String> webgl) {
      this.webgl = webgl;
      return this;
    }

    public Builder setAdBlock(final Boolean adBlock) {
      this.adBlock = adBlock;
      return this;
    }

    public Builder setHasLiedLanguages(final Boolean hasLiedLanguages) {
      this.hasLiedLanguages = hasLiedLanguages;
      return this;
    }

    public Builder setHasLiedResolution(final Boolean hasLiedResolution) {
      this.hasLiedResolution = hasLiedResolution;
      return this;
    }

    public Builder setHasLiedOs(final Boolean hasLiedOs) {
      this.hasLiedOs = hasLiedOs;
      return this;
    }

    public Builder setHasLiedBrowser(final Boolean hasLiedBrowser) {
      this.hasLiedBrowser = hasLiedBrowser;
      return this;
    }

    public Builder setTouchSupport(final List<String> touchSupport) {
      this.touchSupport = touchSupport;
      return this;
    }

    public Builder setFonts(final List<String> fonts) {
      this.fonts = fonts;
      return this;
    }

    public Builder setAudio(final String audio) {
      this.audio = audio;
      return this;
    }

    /**
     * Each call creates a new Browser from the builder's current state, so one builder can produce
     * several instances that share any list or plugins object set on it.
     */
    public Browser build() {
      return new Browser(this);
    }
  }

}
