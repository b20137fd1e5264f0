package ralmetix.Merchandizer.model;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.UUID;

/**
 * A message for the employee: id and text from Info, plus the date it is valid from.
 */
public class NotificationInfo extends Info<UUID> {

    @Expose
    private Date validFrom;

    public Date getValidFrom() {
        return validFrom;
    }
}
