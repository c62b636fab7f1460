/*
 * Checks the shared core library through its public calls. The JSON helpers read values as
 * strings, remove keys while the keys are being walked, and keep key order. The XML parser and
 * builder turn elements to and from text, escape entities, and clone elements. Beans written to
 * JSON, including nested beans and lists, parse back with their values. MD5 gives a fixed hex
 * digest. A fired packet reaches a listener only while it is registered.
 */
package com.go.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.go.core.protocol.listener.MessageListener;
import com.go.core.protocol.listener.MessageListenerRegister;
import com.go.core.protocol.packet.ProtocolPacket;
import com.go.core.utils.encryption.MD5Utils;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.impl.JSONArray;
import com.go.core.utils.json.me.impl.JSONObject;
import com.go.core.utils.json.parser.JSONAssembler;
import com.go.core.utils.json.parser.JSONEntityDesc;
import com.go.core.utils.json.parser.JSONFieldType;
import com.go.core.utils.json.parser.JSONParser;
import com.go.core.utils.xml.Document;
import com.go.core.utils.xml.DocumentCreator;
import com.go.core.utils.xml.Element;
import com.go.core.utils.xml.XmlParser;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CoreLibraryTest {

	@Test
	public void jsonReadsAndRemovesWhileWalkingKeys() {
		// The numeric code 1 is read back as the string "1" by the helper.
		JSONObject json = (JSONObject) JSONUtil.createJSONObject(
				"{\"code\":1,\"data\":{\"a\":{\"t\":\"x\"},\"b\":{\"t\":\"y\"},\"c\":{\"t\":\"z\"}},\"list\":[\"p\",{\"q\":2}]}");
		assertEquals("1", JSONUtil.getStringFromJson("code", json));
		JSONObject data = (JSONObject) JSONUtil.getObjectFromJsonThenRemove("data", json);
		List<String> seen = new ArrayList<String>();
		for (Enumeration<String> keys = data.keys(); keys.hasMoreElements();) {
			String key = keys.nextElement();
			// Each key is removed from data while its Enumeration is still being walked, and the
			// test needs all three values.
			seen.add(JSONUtil.getStringFromJson("t", JSONUtil.getObjectFromJsonThenRemove(key, data)));
		}
		assertEquals(3, seen.size());
		assertFalse(data.keys().hasMoreElements());
		assertFalse(json.has("data"));
		JSONArray list = (JSONArray) JSONUtil.getArrayFromJson("list", json);
		assertEquals("p", (String) list.get(0));
		assertEquals("2", ((JSONObject) list.get(1)).getString("q"));
		// After "data" is removed, the serialised text keeps the remaining keys in their original
		// order.
		assertEquals("{\"code\":1,\"list\":[\"p\",{\"q\":2}]}", json.toString());
	}

	@Test(expected = JSONException.class)
	public void missingKeyThrows() {
		// Asking for a key that is absent throws JSONException.
		JSONUtil.getStringFromJson("nothere", JSONUtil.createJSONObject("{}"));
	}

	@Test
	public void hasKeyWantsNonEmptyValue() {
		// hasKey is false for an empty string value, not only for a missing key.
		assertFalse(JSONUtil.hasKey("a", JSONUtil.createJSONObject("{\"a\":\"\"}")));
		assertTrue(JSONUtil.hasKey("a", JSONUtil.createJSONObject("{\"a\":\"v\"}")));
	}

	@Test
	public void xmlParsesAndBuilds() {
		Document parsed = XmlParser.parse("<msg id=\"7\"><to>ann</to></msg>");
		Element root = parsed.getDocumentElement();
		assertEquals("msg", root.getNodeName());
		assertEquals("7", root.getAttribute("id"));
		// The root's first child is the to element, and its node value is its text.
		assertEquals("ann", root.getFirstChild().getNodeValue());
		// Serialising gives no declaration and no added whitespace.
		assertEquals("<msg id=\"7\"><to>ann</to></msg>", parsed.toString());

		Document built = DocumentCreator.createDocument();
		Element element = built.createElement("ping");
		element.setAttribute("seq", "1");
		built.appendChild(element);
		assertEquals("<ping seq=\"1\"></ping>", built.toString());
	}

	@Test
	public void aClonedElementIsAnElementWithItsOwnAttributesAndChildren() {
		Element msg = XmlParser.parse("<msg id=\"7\"><to>ann</to></msg>").getDocumentElement();
		Element deep = (Element) msg.cloneNode(true);
		assertEquals("<msg id=\"7\"><to>ann</to></msg>", deep.toString());
		// In a deep clone, the copied children point back to the clone as their parent.
		assertEquals(deep, deep.getFirstChild().getParentNode());

		Element shallow = (Element) msg.cloneNode(false);
		shallow.setAttribute("id", "8");
		// Changing an attribute on a shallow clone leaves the attributes of the source unchanged.
		assertEquals("7", msg.getAttribute("id"));
	}

	@Test
	public void xmlTextIsWholeAcrossEntitiesAndTheBuiltTextParsesBack() {
		// The &amp; entity is decoded, and the node value is the whole text around it.
		assertEquals("Tom & Jerry", XmlParser.parse("<item>Tom &amp; Jerry</item>").getDocumentElement().getNodeValue());

		Document built = DocumentCreator.createDocument();
		Element reply = built.createElement("reply");
		reply.setNodeValue("收到 <ok>");
		built.appendChild(reply);
		// Angle brackets in text are written as entities, and the non-ASCII characters are written
		// unchanged.
		assertEquals("<reply>收到 &lt;ok&gt;</reply>", built.toString());
		assertEquals("收到 <ok>", XmlParser.parse(built.toString()).getDocumentElement().getNodeValue());
	}

	public static class Tag implements JSONEntityDesc {
		public String name;

		@Override
		public Map<String, String> getJsonEntityDesc() {
			// This returns an empty map, and the round trips below still carry every public field.
			return new HashMap<String, String>();
		}
	}

	public static class Card extends Tag {
		public Tag main;
		/**
		 * Names the list's element type, which erasure removes from List<Tag> at run time.
		 */
		@JSONFieldType(Tag.class)
		public List<Tag> tags;
	}

	@Test
	public void jsonWrittenWithNestedBeansAndListsParsesBack() {
		Card card = new Card();
		card.name = "卡";
		card.main = new Tag();
		card.main.name = "甲";
		card.tags = new ArrayList<Tag>();
		card.tags.add(new Tag());
		card.tags.get(0).name = "乙";

		Card back = JSONParser.fromJson(JSONAssembler.toJson(card), Card.class);
		assertEquals("卡", back.name);
		assertEquals("甲", back.main.name);
		assertEquals(1, back.tags.size());
		assertEquals("乙", back.tags.get(0).name);
	}

	public static class Note extends Tag {
		@JSONFieldType(String.class)
		public List<String> words;
	}

	@Test
	public void jsonWrittenWithPlainValuesInAListParsesBack() {
		Note note = new Note();
		note.name = "记";
		note.words = Arrays.asList("甲", null);

		Note back = JSONParser.fromJson(JSONAssembler.toJson(note), Note.class);
		assertEquals("记", back.name);
		// A null element in a list survives the round trip as null.
		assertEquals(Arrays.asList("甲", null), back.words);
	}

	@Test
	public void md5OfKnownText() {
		// The digest is written as lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.md5Encrypt("abc"));
	}

	static class EchoPacket extends ProtocolPacket {
		@Override
		public void onEvent(MessageListener listener) {
			listener.onEchoMessage("hi");
		}

		void send() {
			// fire() sends the packet, and onEvent then calls onEchoMessage on each listener that
			// gets it.
			fire();
		}
	}

	@Test
	public void firedPacketReachesRegisteredListenersOnly() {
		final List<String> got = new ArrayList<String>();
		MessageListener listener = (MessageListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { MessageListener.class }, (proxy, method, args) -> {
					// equals and hashCode work by identity, so the register can find this proxy
					// again. Every other method returns null, and onEchoMessage also records its
					// text.
					switch (method.getName()) {
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					case "onEchoMessage":
						got.add((String) args[0]);
					}
					return null;
				});
		MessageListenerRegister register = new MessageListenerRegister();
		register.register(listener);
		new EchoPacket().send();
		register.unregister();
		new EchoPacket().send();
		// Only the first send, made while the listener was registered, reaches it.
		assertEquals(Arrays.asList("hi"), got);
	}
}
