/*
 * User data carried as a custom NDEF record. getPayload serialises the fields to UTF-8 JSON with
 * GsonUtils, and fromNdefPayload turns such bytes back into a record. The same fields also travel
 * as a Parcelable, where writeToParcel and CREATOR must handle them in the same order.
 */
package ralmetix.Merchandizer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ralmetix.AndroidHelper.nfc.BaseNdefRecord;
import ralmetix.Merchandizer.webservice.GsonUtils;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.UUID;

public class NDEFUserRecord extends BaseNdefRecord {

	/**
	 * 4 is the NDEF external-type TNF, used together with the domain:type string in RECORD_TYPE.
	 */
	public static final short TNF = 4;	
	public static final String RECORD_TYPE = "gr.ralmetix:usr";
	
	public NDEFUserRecord() {
		super(TNF, RECORD_TYPE);
	}
	
	/**
	 * The SerializedName keys, not the field names, are the JSON property names, so changing a key
	 * stops payloads written with the old key from filling that field.
	 */
	@Expose @SerializedName("id")
	private UUID userID;
		public UUID getUserID() {
			return userID;
		}
		public void setUserID(UUID userID) {
			this.userID = userID;
		}
	
	@Expose @SerializedName("name")
	private String userName;
		public String getUserName() {
			return userName;
		}
		public void setUserName(String userName) {
			this.userName = userName;
		}
		
	@Expose @SerializedName("ps")
	private String password;
		public String getPassword() {
			return password;
		}
		public void setPassword(String password) {
			this.password = password;
		}		
		
	@Expose @SerializedName("ut")
	private int userType;
		public int getUserType() {
			return userType;
		}
		public void setUserType(int userType) {
			this.userType = userType;
		}		
		
	@Expose @SerializedName("cn")
	private String companyName;
		public String getCompanyName() {
			return companyName;
		}
		public void setCompanyName(String companyName) {
			this.companyName = companyName;
		}		
		
	@Expose @SerializedName("ud")
	private Date lastUpdated;
		public Date getLastUpdated() {
			return lastUpdated;
		}
		public void setLastUpdated(Date lastUpdated) {
			this.lastUpdated = lastUpdated;
		}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// UUID and Date go through writeSerializable because Parcel has no typed writers for them.
		// The order here is the read order in createFromParcel.
		dest.writeSerializable(getUserID());
		dest.writeString(getUserName());
		dest.writeString(getPassword());
		dest.writeInt(getUserType());
		dest.writeString(getCompanyName());
		dest.writeSerializable(getLastUpdated());				
	}	
	
	public static final Parcelable.Creator<NDEFUserRecord> CREATOR  = new Parcelable.Creator<NDEFUserRecord>() {

		@Override
		public NDEFUserRecord createFromParcel(Parcel source) {
			NDEFUserRecord retrievedRecord = new NDEFUserRecord();
			
			retrievedRecord.setUserID((UUID) source.readSerializable());
			retrievedRecord.setUserName(source.readString());			
			retrievedRecord.setPassword(source.readString());
			retrievedRecord.setUserType(source.readInt());
			retrievedRecord.setCompanyName(source.readString());
			retrievedRecord.setLastUpdated((Date) source.readSerializable());
			
			return retrievedRecord;
		}

		@Override
		public NDEFUserRecord[] newArray(int size) {
			return new NDEFUserRecord[size];
		}
	};

	@Override
	public byte[] getPayload() {
		// On UnsupportedEncodingException the method returns null. Every Java runtime must support
		// UTF-8, so that path is not expected.
		String jsonSkeleton = GsonUtils.createGson().toJson(this);
		
		byte[] payload = null;

		try {
			payload = jsonSkeleton.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		
		return payload;
	}
	
	public static NDEFUserRecord fromNdefPayload(byte[] payload) {
		String json = null;
		
		try {
			// The payload must be non-null: a null array makes new String throw
			// NullPointerException, which this catch does not cover.
			json = new String(payload, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// should not happen
			e.printStackTrace();
		}
		
		return GsonUtils.createGson().fromJson(json, NDEFUserRecord.class);
	}

}
