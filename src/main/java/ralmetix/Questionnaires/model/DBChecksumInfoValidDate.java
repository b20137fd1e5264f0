/*
 * Extends DBChecksumInfo with an UpdateDate, which stays null until setUpdateDate is called.
 */
package ralmetix.Questionnaires.model;

import java.util.Date;

public class DBChecksumInfoValidDate<T> extends DBChecksumInfo
{
	private Date UpdateDate;

	public Date getUpdateDate()
	{
		return UpdateDate;
	}

	public void setUpdateDate(Date updateDate)
	{
		UpdateDate = updateDate;
	}
}
