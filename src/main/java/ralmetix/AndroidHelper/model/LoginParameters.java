/*
 * Holds login data (user name, password, company and version names) for Gson serialization. The
 * password setter stores a SHA-1 hash of the password, so getPassword returns the hash. The
 * success flag has no @Expose, so it is left out when Gson serializes only exposed fields.
 */
package ralmetix.AndroidHelper.model;

import com.google.gson.annotations.Expose;

import ralmetix.AndroidHelper.lang.CryptographyHelper;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class LoginParameters
{
	@Expose
	private String userName;

	@Expose
	private String password;

	@Expose
	private String companyName;

	@Expose
	private String versionName;

	private boolean success;

	public LoginParameters(String username, String password, String companyName, String versionName)
	{
		setUsername(username);
		setPassword(password);
		setCompanyName(companyName);
		setVersionName(versionName);
	}

	/**
	 * companyName stays null with this constructor.
	 */
	public LoginParameters(String username, String password, String versionName)
	{
		setUsername(username);
		setPassword(password);
		setVersionName(versionName);
	}

	public String getUsername()
	{
		return userName;
	}

	protected void setUsername(String username)
	{
		this.userName = username;
	}

	public String getPassword()
	{
		return password;
	}

	protected void setPassword(String password)
	{
		// Генерираме хеш от паролата:

		String hash = null;
		try
		{
			// The hash is taken over the UTF-8 bytes. A null password makes getBytes throw
			// NullPointerException, which the catch below does not handle.
			hash = CryptographyHelper.generateSHA1Hash(password.getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException | NoSuchAlgorithmException uae)
		{

		}

		// If either caught exception occurs, hash is still null and null is stored as the
		// password.
		this.password = hash;
	}

	public String getCompanyName()
	{
		return companyName;
	}

	public void setCompanyName(String companyName)
	{
		this.companyName = companyName;
	}

	public String getVersionName()
	{
		return versionName;
	}

	public void setVersionName(String versionName)
	{
		this.versionName = versionName;
	}

	public boolean getSuccess()
	{
		return success;
	}

	public void setSuccess(boolean success)
	{
		this.success = success;
	}
}
