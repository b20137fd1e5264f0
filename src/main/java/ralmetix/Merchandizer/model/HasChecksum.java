/*
 * Contract for records that carry a changeable checksum string and a UUID identity.
 */
package ralmetix.Merchandizer.model;

import java.util.UUID;

public interface HasChecksum {
    String getChecksum();

    void setChecksum(String v);

    UUID getID();
}
