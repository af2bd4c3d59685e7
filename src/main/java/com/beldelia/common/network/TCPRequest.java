package com.beldelia.common.network;

/**
 * One message sent or received through TCPSocket; send writes bytes, or data's text when there are
 * no bytes, and response holds the reply's text.
 */
public class TCPRequest
{

	public boolean error = false;
	public String errorText = "";

	public String response = "";
	public String data = "";

	public byte[] bytes;

	public long sent = 0;
	public long id;


	/**
	 * Always returns false so a caller can mark the error and return in one statement.
	 */
	public boolean onError(String error)
	{
		this.error = true;
		this.errorText = error;


		return false;
	}

	public static TCPRequest error(String error)
	{

		TCPRequest request = new TCPRequest();

		request.onError(error);

		return request;
	}

	public static TCPRequest success()
	{
		return new TCPRequest();
		
	}

}
