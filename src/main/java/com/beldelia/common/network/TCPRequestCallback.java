/*
 * Callback TCPSocket calls with connection results, send failures and each received reply.
 */
package com.beldelia.common.network;

public interface TCPRequestCallback
{
	public boolean connected(TCPRequest request);
	public boolean completed(TCPRequest request);	

}
