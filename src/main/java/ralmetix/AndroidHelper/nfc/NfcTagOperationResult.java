/*
 * A mutable holder for the outcome of a tag operation. It records whether the tag was read-locked
 * or write-locked beforehand, whether the unlock, read, write and lock steps succeeded, and an
 * integer status. It holds no logic. With the no-argument constructor every flag is false and
 * status is 0.
 */
package ralmetix.AndroidHelper.nfc;

public class NfcTagOperationResult {

	private boolean wasReadLocked;
	private boolean wasWriteLocked;

	private boolean unLockOk;
	private boolean readOk;
	private boolean writeOk;
	private boolean lockOk;
	/**
	 * The code here gives status no meaning; callers set it through setStatus.
	 */
	private int status;

	public NfcTagOperationResult() {

	}

	/**
	 * This constructor does not set status, so status stays 0.
	 */
	public NfcTagOperationResult(boolean wasReadLocked, boolean wasWriteLocked, boolean unLockOk, boolean readOk,
			boolean writeOk, boolean lockOk) {
		super();
		this.wasReadLocked = wasReadLocked;
		this.wasWriteLocked = wasWriteLocked;
		this.unLockOk = unLockOk;
		this.readOk = readOk;
		this.writeOk = writeOk;
		this.lockOk = lockOk;
	}

	public boolean isWasReadLocked() {
		return this.wasReadLocked;
	}

	public void setWasReadLocked(boolean wasReadLocked) {
		this.wasReadLocked = wasReadLocked;
	}

	public boolean isWasWriteLocked() {
		return this.wasWriteLocked;
	}

	public void setWasWriteLocked(boolean wasWriteLocked) {
		this.wasWriteLocked = wasWriteLocked;
	}

	public boolean isUnLockOk() {
		return this.unLockOk;
	}

	public void setUnLockOk(boolean unLockOk) {
		this.unLockOk = unLockOk;
	}

	public boolean isReadOk() {
		return this.readOk;
	}

	public void setReadOk(boolean readOk) {
		this.readOk = readOk;
	}

	public boolean isWriteOk() {
		return this.writeOk;
	}

	public void setWriteOk(boolean writeOk) {
		this.writeOk = writeOk;
	}

	public boolean isLockOk() {
		return this.lockOk;
	}

	public void setLockOk(boolean lockOk) {
		this.lockOk = lockOk;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
