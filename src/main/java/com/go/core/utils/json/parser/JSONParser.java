/*
 * Fills Java objects from JSON text by reflection. fromJson parses the text through the shared
 * factory. parseJsonObject then creates or reuses the target, walks all fields from
 * JSONParserUtil.getAllFields, and lets setFieldToInstance convert each matching JSON value. Field
 * names map to JSON keys through the target's JSONEntityDesc map. Every class reached this way,
 * nested field and element types included, must implement JSONEntityDesc, and when created here
 * must have a no-arg constructor. Keys absent from the JSON leave the field untouched.
 */
package com.go.core.utils.json.parser;

import com.go.core.logging.Logs;
import com.go.core.utils.json.JsonCreater;
import com.go.core.utils.json.me.JSONArrayDef;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JSONParser {

	/**
	 * Never throws: any failure is logged together with the whole JSON text, and null is returned
	 * instead of a partly filled object.
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		JSONObjectDef jsonObj;
		T o = null;
		try {
			jsonObj =JsonCreater.getJSONFactory().createJSONObject(json);
			o = parseJsonObject(jsonObj, clazz);
		} catch (Exception e) {
			Logs.error("[json to object]:error, type is " + clazz.getName() + ", json string is " + json);
		}
		return o;
	}

	/**
	 * Unlike the Class overload, this fills the given instance and lets exceptions reach the
	 * caller.
	 */
	public static <T> T fromJson(String json, T t) throws Exception {
		JSONObjectDef jsonObj = JsonCreater.getJSONFactory().createJSONObject(json);
		return parseJsonObject(jsonObj, t);
	}

	private static <T> void fillCollection(JSONArrayDef jsonArray, Class<T> clazz, Collection<T> container)
			throws Exception {
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			T obj = (T) jsonArray.get(i);
			// Only the concrete JSONObject counts as a nested object; strings, numbers and other
			// values are added as the array holds them, without conversion to clazz.
			if (obj instanceof JSONObject) {
				container.add(parseJsonObject((JSONObject) obj, clazz));
			} else {
				container.add(obj);
			}
		}
	}

	private static <T> T fromJsonDef(JSONObjectDef jsonObj, Class<T> clazz) throws Exception {
		return parseJsonObject(jsonObj, clazz);
	}

	private static <T> List<T> parseJsonList(JSONArrayDef jsonArray, Class<T> clazz) throws Exception {
		List<T> result = new ArrayList<T>();
		fillCollection(jsonArray, clazz, result);
		return result;
	}

	private static <T> T parseJsonObject(JSONObjectDef jsonObj, Class<T> clazz) throws Exception {
		T result = clazz.newInstance();
		return parseJsonObject(jsonObj, result);
	}

	private static <T> T parseJsonObject(JSONObjectDef jsonObj, T result) throws Exception {
		// 取所有字段（含父类）
		List<Field> fields = JSONParserUtil.getAllFields(result.getClass());
		// A target that does not implement JSONEntityDesc fails here with ClassCastException
		// before any field is set.
		JSONEntityDesc desc = (JSONEntityDesc) result;
		Map<String, String> descMaps = desc.getJsonEntityDesc();

		// 真正更新值
		for (Field field : fields) {
			field.setAccessible(true);
			String pro = field.getName();

			// 如果对象中有对当前javabean的字段描述， 取json字段名称
			String jsonPro = descMaps.get(pro);
			if (jsonPro != null) {
				pro = jsonPro;
			}
			setFieldToInstance(field, pro, result, jsonObj);
		}
		return result;
	}

	private static <T> Set<T> parseJsonSet(JSONArrayDef jsonArray, Class<T> clazz) throws Exception {
		Set<T> result = new HashSet<T>();
		fillCollection(jsonArray, clazz, result);
		return result;
	}

	private static <T> void setFieldToInstance(Field field, String pro, T instance, JSONObjectDef jsonObj)
			throws Exception {

		// 1.检查json 存在否
		if (pro != null && !"".equals(pro) && jsonObj.has(pro)) {
			// 2.基础类型以及String的判断
			if (field.getType() == int.class) {
				// Numbers are read through getString and then parsed, so a value whose text is
				// "12.5" throws NumberFormatException for an int field.
				field.setInt(instance, Integer.parseInt(jsonObj.getString(pro)));
			} else if (field.getType() == String.class) {
				field.set(instance, jsonObj.getString(pro));
			}
			else if (field.getType() == double.class) {
				field.setDouble(instance, Double.parseDouble(jsonObj.getString(pro)));
			} else if (field.getType() == float.class) {
				field.setFloat(instance, Float.parseFloat(jsonObj.getString(pro)));
			} else if (field.getType() == long.class) {
				field.setLong(instance, Long.parseLong(jsonObj.getString(pro)));
			} else if (field.getType().isAssignableFrom(boolean.class)) {
				// "1" 或 "true" 视为真
				String value = jsonObj.getString(pro);
				// Only the exact strings "1" and "true" set true; "TRUE", "yes" or "0" all give
				// false.
				if ("1".equals(value) || "true".equals(value)) {
					field.setBoolean(instance, true);
				} else {
					field.setBoolean(instance, false);
				}
			} else if ("byte".equals(field.getType().toString())) {
				field.setByte(instance, Byte.parseByte(jsonObj.getString(pro)));
			} else if (field.getType().isEnum()) {
				// Enum fields need a public static from(String); the JSON text is passed to it and
				// its result is stored as is.
				Method possibleValues = field.getType().getMethod("from", String.class);
				field.set(instance, possibleValues.invoke(field.getType(), jsonObj.getString(pro)));
			} else if (field.getType().isAssignableFrom(short.class)) {
				field.set(instance, Short.parseShort(jsonObj.getString(pro)));
			}
			// 对于json的arraylist
			else if (field.getType().isAssignableFrom(ArrayList.class)) {

				// 1.从字段注解上取arraylist的元素类型
				JSONFieldType typeAnnotation = field.getAnnotation(JSONFieldType.class);
				// Without @JSONFieldType the element type is unknown, so the field is left
				// unchanged.
				if (typeAnnotation != null && typeAnnotation.value() != null) {
					Class<?> typeClass = typeAnnotation.value();
					// 2.开始反序列化
					List<?> list = parseJsonList(jsonObj.getJSONArray(pro), typeClass);
					field.set(instance, list);
				}
			}
			// 对于json的hashset
			else if (field.getType().isAssignableFrom(HashSet.class)) {

				// 1.从字段注解上取hashset的元素类型
				JSONFieldType typeAnnotation = field.getAnnotation(JSONFieldType.class);
				// Fields typed Collection or Object were already taken by the list branch, so only
				// set types such as Set or HashSet get here.
				if (typeAnnotation != null && typeAnnotation.value() != null) {
					Class<?> typeClass = typeAnnotation.value();
					// 2.开始反序列化

					Set<?> set = parseJsonSet(jsonObj.getJSONArray(pro), typeClass);
					field.set(instance, set);
				}
			}

			else {
				Class<?> fieldClass = field.getType();
				// Any other type, wrapper types like Integer included, is read as a nested JSON
				// object and built by a recursive parse.
				Object filedInstance = fromJsonDef(jsonObj.getJSONObject(pro), fieldClass);
				field.set(instance, filedInstance);
			}
		}
	}
}
