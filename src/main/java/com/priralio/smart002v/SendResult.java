/*
 * Pairs a success list and a failure list of strings, keeping the exact list objects passed to the
 * constructor.
 */
package com.priralio.smart002v;

import java.util.ArrayList;

class SendResult
{
	ArrayList<String> successList;

	ArrayList<String> failList;

	SendResult(ArrayList<String> successList, ArrayList<String> failList)
	{

		this.successList = successList;
		this.failList = failList;

	}

}
