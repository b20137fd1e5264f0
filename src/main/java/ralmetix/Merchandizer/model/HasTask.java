/*
 * Abstract Parcelable base that adds a hasTask flag; nothing here writes that flag into a parcel.
 */
package ralmetix.Merchandizer.model;

import android.os.Parcelable;

public abstract class HasTask implements Parcelable{
    private boolean hasTask;

    public boolean isHasTask() {
        return hasTask;
    }

    public void setHasTask(boolean hasTask) {
        this.hasTask = hasTask;
    }
}
