package ch.schiller.license.model.floating;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Represents a floating license use from a single host.
 * <P>
 * Instances of this class can be marshalled to XML and contain all settings that can be set for
 * the license.
 * <br>
 */
@XmlRootElement(name = "floatinglicense")
@XmlAccessorType(XmlAccessType.FIELD)
public final class FloatingLicense {

  /**
   * Written to the version attribute of every license built here.
   */
  private static final int DEFAULT_VERSION = 1;

  @XmlAttribute(name = "version")
  private final int version;

  private String applicationId;

  private String hostId;

  /**
   * Dates are written as ISO text, for example 2030-12-31.
   */
  @XmlJavaTypeAdapter(AdapterDate.class)
  private LocalDate expirationDate;

  private boolean trial;

  /**
   * Each option is written as its own option element.
   */
  @XmlElement(name = "option")
  private final Set<EFloatingLicenseOption> options;

  public static class AdapterDate extends XmlAdapter<String, LocalDate> {

    @Override
    public LocalDate unmarshal(String date) {
      return LocalDate.parse(date, DateTimeFormatter.ISO_DATE);
    }

    @Override
    public String marshal(LocalDate date) {
      return DateTimeFormatter.ISO_DATE.format(date);
    }

  }

  /**
   * Constructs a new floating license with no settings.
   */
  public FloatingLicense() {
    this.version = DEFAULT_VERSION;
    // Mutable empty set so the JAXB field access can fill options on unmarshalling.
    this.options = new HashSet<>();
  }

  /**
   * Constructs a new floating license for the given data.
   * <P>
   * <code>expirationDate</code>, <code>trial</code> and <code>options</code> are set to
   * <code>null</code>, <code>false</code> and an empty set respectively.
   * <br>
   *
   * @param applicationId The application ID of the application.
   * @param hostId The host ID which uses the floating license.
   */
  public FloatingLicense(String applicationId, String hostId) {
    // Collections.emptySet() is immutable, so a license built this way cannot take options later.
    this(applicationId, hostId, null, false, Collections.emptySet());
  }

  /**
   * Constructs a new floating license for the given data.
   *
   * @param applicationId The application ID of the application.
   * @param hostId The host ID which uses the floating license.
   * @param expirationDate The date when this all licensing options for this floating license
   * expires.
   * @param trial <code>true</code> when this floating license is flagged as trial license,
   * <code>false</code> when it is a full license.
   * @param options The options contained into the floating license.
   */
  public FloatingLicense(String applicationId, String hostId, LocalDate expirationDate, boolean trial, Set<EFloatingLicenseOption> options) {
    this.version = DEFAULT_VERSION;
    this.applicationId = applicationId;
    this.hostId = hostId;
    this.expirationDate = expirationDate;
    this.trial = trial;
    // The caller's set is kept as given without copying, so later changes to it show through
    // hasOption.
    this.options = options;
  }

  /**
   * Gets the version of the floating license object.
   *
   * @return The version.
   */
  public int getVersion() {
    return version;
  }

  /**
   * Gets the application ID of this floating license.
   *
   * @return The application ID.
   */
  public String getApplicationId() {
    return applicationId;
  }

  /**
   * Gets the host ID of this floating license.
   *
   * @return The host ID.
   */
  public String getHostId() {
    return hostId;
  }

  /**
   * Gets the expiration date of all licensing options on this floating license.
   *
   * @return The expiration date.
   */
  public LocalDate getExpirationDate() {
    return expirationDate;
  }

  /**
   * Returns <code>true</code> if this license is a trial, <code>false</code> of it is a full blown
   * actual license.
   *
   * @return <code>true</code> for trial, <code>false</code> for actual license.
   */
  public boolean isTrial() {
    return trial;
  }

  /**
   * Gets the availablity of the given option in this license.
   *
   * @param option The option to check the availablity for.
   * @return <code>true</code> if the option is available, <code>false</code> if not.
   */
  public boolean hasOption(EFloatingLicenseOption option) {
    // Throws NullPointerException if options was passed as null.
    return options.contains(option);
  }

  /**
   * Hash and equality use only applicationId and hostId, so two licenses for the same host and
   * application are equal whatever their options, trial flag or expiration.
   */
  @Override
  public int hashCode() {
    int hash = 7;
    hash = 83 * hash + Objects.hashCode(this.applicationId);
    hash = 83 * hash + Objects.hashCode(this.hostId);
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    // Exact class comparison; the class is final, so no subclass can share equality.
    if (getClass() != obj.getClass()) {
      return false;
    }
    final FloatingLicense other = (FloatingLicense) obj;
    if (!Objects.equals(this.applicationId, other.applicationId)) {
      return false;
    }
    if (!Objects.equals(this.hostId, other.hostId)) {
      return false;
    }
    return true;
  }
}
