/*
 * Pairs a status code with a result string, both replaced together by setData; until then the code
 * is -1000000 and the result null.
 */
package com.samsung.techwin.ssm.control;

final class ResponseData 
{
	private int statusCode = -1000000;
	private String result = null;

	
	public int getStatusCode()
	{
		return statusCode;
	}
	
	public String getResult()
	{
		return result;
	}
	
	public void setData(int _statusCode, String _result)
	{
		this.statusCode = _statusCode;
		this.result = _result;
	}
}
