package ralmetix.Merchandizer.model;

/**
 * Progress of saving merchandizing info: a percentage and a "done/total" text.
 */
public class MerchInfoUpdateProgress {

    private int progress;
    private String progressString;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getProgressString() {
        return progressString;
    }

    public void setProgressString(String progressString) {
        this.progressString = progressString;
    }
}
