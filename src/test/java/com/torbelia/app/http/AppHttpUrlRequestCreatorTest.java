/*
 * Checks that the request creator joins pairs with & in insertion order, puts the path and ?
 * before them only for the GET form, and passes already encoded values through unchanged.
 */
package com.torbelia.app.http;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;

import org.junit.Test;

public class AppHttpUrlRequestCreatorTest {

	@Test
	public void queryAndBodyJoinThePairsAsGiven() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("c", "U");
		params.put("a", "SetNick");
		params.put("nick", "%E5%B0%8F+a");
		assertEquals("p.php?c=U&a=SetNick&nick=%E5%B0%8F+a", AppHttpUrlRequestCreator.createGetRequestParams("p.php", params));
		assertEquals("c=U&a=SetNick&nick=%E5%B0%8F+a", AppHttpUrlRequestCreator.createRequestParamsString(params));
	}
}
