package com.beldelia.common.utils;

/**
 * Outcome of a call: error tells whether it failed, message carries the error or a success text.
 */
public class CallResult
{
public boolean error=false;
public String message="";

public static CallResult error(String message)
	{
	CallResult result=new CallResult();
	result.error=true;
	result.message=message;
	return result;
	}

/**
 * The cause is dropped; only the message is kept.
 */
public static CallResult error(String message,Throwable cause)
	{
	return error(message);
	}

public static CallResult success()
	{
	return new CallResult();
	}

/**
 * A message alone does not make it an error.
 */
public static CallResult success(String message)
	{
	CallResult result=new CallResult();
	result.message=message;
	return result;
	}

}
