/*
 * Serializes an object to JSON text by reflection. toJson builds a JSONObject, and
 * composeJsonObject visits every field returned by JSONParserUtil.getAllFields.
 * getFieldFromInstance writes each field under its trimmed @JSONField name, or under its Java
 * name. Primitives, non-null Strings and enums go in directly, and ArrayList-compatible fields
 * become arrays. Any other non-null value is serialized recursively by toJson and parsed back into
 * a nested object. Any failure is logged with the type name, and toJson then returns null.
 */
package com.go.core.utils.json.parser;

import com.go.core.logging.Logs;
import com.go.core.utils.json.JsonCreater;
import com.go.core.utils.json.me.JSONArrayDef;
import com.go.core.utils.json.me.JSONObjectDef;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class JSONAssembler {
	public static <T> String toJson(T t) {

		JSONObjectDef jsonObj;
		String s = null;
		try {
			jsonObj = JsonCreater.getJSONFactory().createJSONObject("");
			composeJsonObject(jsonObj, t);
			s = jsonObj.toString();
		} catch (Exception e) {
			Logs.error("[object to json]:error, type is " + (t == null ? "null" : t.getClass().getName()));
		}
		return s;
	}

	private static <T> void composeJsonObject(JSONObjectDef jsonObj, T result) throws Exception {

		// 取所有字段（含父类）
		List<Field> fields = JSONParserUtil.getAllFields(result.getClass());

		// 逐个字段写入json
		for (Field field : fields) {
			// Needed so private fields can be read; without it field.get throws
			// IllegalAccessException and the whole object fails.
			field.setAccessible(true);
			getFieldFromInstance(field, result, jsonObj);
		}
	}

	private static <T> void getFieldFromInstance(Field field, T instance, JSONObjectDef jsonObj) throws Exception {
		// 1.如果有声明， 取声明， 否则取字段名称
		String pro;
		JSONField annotation = field.getAnnotation(JSONField.class);
		if (annotation != null && annotation.value() != null && !"".equals(annotation.value())) {
			pro = annotation.value().trim();
		} else {
			pro = field.getName();
		}

		// 2.检查json字段名是否为空
		if (pro != null && !"".equals(pro)) {

			// 3.基础类型以及String的判断
			if (field.getType() == int.class) {
				jsonObj.put(pro, field.getInt(instance));
			}
			else if (field.getType() == String.class) {
				if (field.get(instance) != null) {
					jsonObj.put(pro, field.get(instance));
				}
			}
			else if (field.getType() == double.class) {
				jsonObj.put(pro, field.getDouble(instance));
			}
			else if (field.getType() == float.class) {
				jsonObj.put(pro, field.getFloat(instance));
			}
			else if (field.getType() == long.class) {
				jsonObj.put(pro, field.getLong(instance));
			}
			else if (field.getType().isAssignableFrom(boolean.class)) {
				jsonObj.put(pro, field.getBoolean(instance));
			}
			else if ("byte".equals(field.getType().toString())) {
				jsonObj.put(pro, field.getByte(instance));
			}
			else if (field.getType().isEnum()) {
				// Enums must declare a public no-arg getValue(); its result, not the constant
				// name, is what gets written.
				Method possibleValues = field.getType().getMethod("getValue");

				Object fieldObject = field.get(instance);

				if (fieldObject != null) {
					jsonObj.put(pro, possibleValues.invoke(fieldObject));
				}
			}
			else if (field.getType().isAssignableFrom(short.class)) {
				jsonObj.put(pro, field.getShort(instance));
			}
			else if (field.getType().isAssignableFrom(ArrayList.class)) {
				List<?> list = (List<?>) field.get(instance);
				// Returning here only skips this field, since each field gets its own call.
				if(list == null) return;
				JSONArrayDef arrry = JsonCreater.getJSONFactory().createJSONArray();
				for (int i = 0;i<list.size(); i++) {
					Object object = list.get(i);
					// Plain values and nulls are written as they are; other elements as JSON objects.
					if (object == null || object instanceof String || object instanceof Number || object instanceof Boolean) {
						arrry.put(i, object);
					} else {
						// A nested element goes through toJson and back through the factory, so
						// its array slot holds a parsed object, not a string.
						arrry.put(i, JsonCreater.getJSONFactory().createJSONObject(toJson(object)));
					}
				}
				jsonObj.put(pro, arrry);
			} else {
				Object fieldObject = field.get(instance);

				if (fieldObject != null) {
					// Other types are serialized recursively and written as a JSON object.
					JSONObjectDef jsonObject = JsonCreater.getJSONFactory().createJSONObject(toJson(fieldObject));
					jsonObj.put(pro, jsonObject);
				}
			}
		}
	}
}
