/*
 * Converts between JSON text and Java objects with one Jackson ObjectMapper, created on first use
 * by getMapper, that ignores unknown properties when reading and leaves out null fields when
 * writing. Every reader returns null for a null or empty string or a parse failure, and the
 * collection and map readers all go through fromJsonParameterized with a concrete container class;
 * fromMap, toList and copyList convert by writing to JSON and reading it back.
 */
package com.talrizo.core.util;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.JavaType;

public class JsonUtil {

	private static ObjectMapper mapper;

	/**
	 * 将一个非空字符串转化为实例
	 */
	public final static <T> T fromJson(String json, Class<T> clazz) {
		if (json == null || json.length() <= 0 || clazz == null)
			return null;
		try {
			return getMapper().readValue(json, clazz);
		} catch (Throwable e) {
		}
		return null;
	}

	public final static <T> T fromJsonParameterized(String json,
			Class<T> hostType, Class<?>... vClass) {
		if (json == null || json.length() <= 0 || hostType == null
				|| vClass == null)
			return null;
		ObjectMapper mapper = getMapper();
		TypeFactory typeFactory = mapper.getTypeFactory();
		// Builds the host class parameterised by vClass in order, e.g. HashMap with String and
		// Integer becomes HashMap<String, Integer>, so the parser creates the element types
		// instead of generic maps.
		JavaType javaType = typeFactory.constructParametricType(hostType,
				vClass);
		try {
			return mapper.readValue(json, javaType);
		} catch (Throwable e) {
		}
		return null;
	}

	public final static <T> T fromMap(Map<?, ?> map, Class<T> clazz) {
		return fromJson(toJson(map), clazz);
	}

	/**
	 * A null object gives the empty string, which every reader here turns into null; a write
	 * failure is swallowed and whatever the writer already holds is returned.
	 */
	public final static String toJson(Object obj) {
		if (obj != null) {
			ObjectMapper mapper = getMapper();
			StringWriter w = new StringWriter();
			try {
				mapper.writeValue(w, obj);
			} catch (Throwable t) {
			}
			return w.toString();
		}
		return "";
	}

	public final static <T> List<T> toList(Object object, Class<T> clazz) {
		return fromJsonToList(toJson(object), clazz);
	}

	public final static <K, V> Map<K, V> fromJsonToMap(String json,
			Class<K> keyClass, Class<V> valueClass) {
		return fromJsonParameterized(json, HashMap.class, keyClass, valueClass);
	}

	public final static <K, V> LinkedHashMap<K, V> fromJsonToLinkedMap(
			String json, Class<K> keyClass, Class<V> valueClass) {
		return fromJsonParameterized(json, LinkedHashMap.class, keyClass,
				valueClass);
	}

	public final static <T> List<T> fromJsonToList(String json, Class<T> clazz) {
		// The list, set and map readers differ only in the container class passed here, which
		// decides the returned type and, for the linked variants, that input order is kept.
		return fromJsonParameterized(json, ArrayList.class, clazz);
	}

	public final static <T> Set<T> fromJsonToSet(String json, Class<T> clazz) {
		return fromJsonParameterized(json, HashSet.class, clazz);
	}

	public final static <T> LinkedHashSet<T> fromJsonToLinkedSet(String json,
			Class<T> clazz) {
		return fromJsonParameterized(json, LinkedHashSet.class, clazz);
	}

	private final static ObjectMapper getMapper() {
		// Configuration happens once here, so it applies to every later read and write.
		if (mapper == null) {
			mapper = new ObjectMapper();
			mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
		}
		return mapper;
	}

	// The names callers use for the readers above.

	public final static <T> T toObject(String json, Class<T> clazz) {
		return fromJson(json, clazz);
	}

	public final static <T> T toObject(Map<?, ?> map, Class<T> clazz) {
		return fromMap(map, clazz);
	}

	public final static <T> List<T> fromJsonList(String json, Class<T> clazz) {
		return fromJsonToList(json, clazz);
	}

	/**
	 * A deep copy made through JSON.
	 */
	public final static <T> List<T> copyList(List<T> list, Class<T> clazz) {
		return toList(list, clazz);
	}

	public final static <T> Set<T> parseSet(String json, Class<T> clazz) {
		return fromJsonToSet(json, clazz);
	}

	public final static <K, V> Map<K, V> fromJsonMap(String json, Class<K> keyClass, Class<V> valueClass) {
		return fromJsonToMap(json, keyClass, valueClass);
	}
}
