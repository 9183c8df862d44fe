/*
 * KeyValueEntry pairs a key and a value with an optional identifier. toString, equals and hashCode
 * are all built on the single text form produced by getDesc, so two entries match when their parts
 * print the same.
 */
package com.talrizo.core.model;

import org.codehaus.jackson.annotate.JsonIgnore;

public class KeyValueEntry<Key, Value> extends BaseModel {
	private Key key;
	private Value value;
	private String identifier;

	public KeyValueEntry() {
	}

	public KeyValueEntry(Key key, Value value) {
		this.key = key;
		this.value = value;
	}

	public KeyValueEntry(Key key, Value value, String identifier) {
		this.key = key;
		this.value = value;
		this.identifier = identifier;
	}

	@JsonIgnore
	private String getDesc() {
		String desc = "{" + (key != null ? key.toString() : "") + ":"
				+ (value != null ? value.toString() : "");
		if (identifier != null) {
			desc += ",identifier:" + identifier;
		}
		desc += "}";
		return desc;
	}

	public final static <K, V> KeyValueEntry<K, V> newEntry(K key, V value) {
		return new KeyValueEntry<K, V>(key, value);
	}

	public final static <K, V> KeyValueEntry<K, V> newEntry(K key, V value, String identifier) {
		return new KeyValueEntry<K, V>(key, value, identifier);
	}

	public boolean equals(Object ob) {
		// Only the text form is compared, so an Integer key 1 and a String key "1" with equal
		// values count as equal entries. Because the hash is recomputed from the current fields,
		// changing the key or value of an entry already in a hash set changes its hash.
		return ob instanceof KeyValueEntry && ((KeyValueEntry) ob).getDesc().equals(this.getDesc());
	}

	public String getIdentifier() {
		return identifier;
	}

	public Key getKey() {
		return key;
	}

	public Value getValue() {
		return value;
	}

	public int hashCode() {
		return this.getDesc().hashCode();
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setKey(Key key) {
		this.key = key;
	}

	public void setValue(Value value) {
		this.value = value;
	}

	public String toString() {
		return getDesc();
	}

}
