/*
 * Immutable value identifying a device by type, display name and unique id, plus an optional map
 * of string properties copied at construction. Equality and hashing cover all four fields
 * including the properties, while toString leaves the properties out. The class is Serializable
 * with a fixed serialVersionUID.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

/**
 * Unique identification of a data device in the system.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class DeviceIdentification implements Serializable
{
    private static final long serialVersionUID = 5174275314838634773L;

    private final String deviceType;
    private final String displayName;
    private final String uniqueId;
    private final Map<String, String> properties;

    public DeviceIdentification(final String deviceType, final String displayName,
            final String uniqueId)
    {
        this(deviceType, displayName, uniqueId, null);
    }

    public DeviceIdentification(final String deviceType, final String displayName,
            final String uniqueId, @Nullable final Map<String, String> properties)
    {
        this.deviceType = deviceType;
        this.displayName = displayName;
        this.uniqueId = uniqueId;
        // Copies the caller's map so later changes to it do not leak in; null becomes an empty
        // map, and getProperty then returns null for every key.
        this.properties = properties != null ? new HashMap<>(properties) : Collections.emptyMap();
    }

    public String getDeviceType()
    {
        return this.deviceType;
    }

    public String getDisplayName()
    {
        return this.displayName;
    }

    public String getUniqueId()
    {
        return this.uniqueId;
    }
    
    public Set<String> getPropertyNames()
    {
        // Returns a new set, so callers cannot alter the stored properties through it.
        return new HashSet<>(this.properties.keySet());
    }
    
    public String getProperty(final String key)
    {
        return this.properties.get(key);
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        // The class is final, so comparing classes here accepts exactly the same objects as an
        // instanceof check.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final DeviceIdentification other = (DeviceIdentification) obj;
        // Objects.equals treats two null fields as equal, so identifications with missing names
        // still compare correctly.
        if (!Objects.equals(this.deviceType, other.deviceType))
        {
            return false;
        }
        if (!Objects.equals(this.displayName, other.displayName))
        {
            return false;
        }
        if (!Objects.equals(this.uniqueId, other.uniqueId))
        {
            return false;
        }
        if (!Objects.equals(this.properties, other.properties))
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Combines the same four fields that equals compares, so equal objects always hash alike.
        // With all three strings null and no properties the result is 3·97⁴ = 265587843.
        int hash = 3;
        hash = 97 * hash + (this.deviceType != null ? this.deviceType.hashCode() : 0);
        hash = 97 * hash + (this.displayName != null ? this.displayName.hashCode() : 0);
        hash = 97 * hash + (this.uniqueId != null ? this.uniqueId.hashCode() : 0);
        hash = 97 * hash + (this.properties != null ? this.properties.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString()
    {
        return "DeviceIdentification{" + "deviceType=" + deviceType 
                + ", displayName=" + displayName + ", uniqueId=" + uniqueId + '}';
    }
}
