/*
 * Contract for items that carry a string checksum and expose an identifier of type ID.
 */
package ralmetix.AndroidHelper.model;

public interface HasChecksum<ID>
{
	String getChecksum(); 

	void setChecksum(String checksum);
	
	ID getiD();
}
