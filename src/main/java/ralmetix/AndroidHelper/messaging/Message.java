/*
 * Plain data holder for one message: a long id, two int codes and two string payloads, built for
 * Gson. Every field is marked @Expose, so all five are kept when Gson is set to serialize only
 * exposed fields.
 */
package ralmetix.AndroidHelper.messaging;

import com.google.gson.annotations.Expose;

public class Message
{
	@Expose
	private long MsgID;

	@Expose
	private int Cl;

	@Expose
	private int Instruction;

	@Expose
	private String Data1;

	@Expose
	private String Data2;

	/**
	 * Nothing is checked, so either string payload may be null.
	 */
	public Message(long msgID, int cl, int instruction, String data1, String data2)
	{
		MsgID = msgID;
		Cl = cl;
		Instruction = instruction;
		Data1 = data1;
		Data2 = data2;
	}

	public long getMsgID()
	{
		return MsgID;
	}

	public void setMsgID(long msgID)
	{
		MsgID = msgID;
	}

	public int getCl()
	{
		return Cl;
	}

	public void setCl(int cl)
	{
		Cl = cl;
	}

	public int getInstruction()
	{
		return Instruction;
	}

	public void setInstruction(int instruction)
	{
		Instruction = instruction;
	}

	public String getData1()
	{
		return Data1;
	}

	public void setData1(String data1)
	{
		Data1 = data1;
	}

	public String getData2()
	{
		return Data2;
	}

	public void setData2(String data2)
	{
		Data2 = data2;
	}
}
