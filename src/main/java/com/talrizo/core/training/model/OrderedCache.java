/*
 * A map that remembers key order: a UniqueList of keys drives iteration, position and size, while
 * a ConcurrentHashMap holds the values. The put, remove, clear and set methods are synchronized
 * and update both structures together, so keys and map stay in step. Single-entry reads such as
 * get and containKey go to one structure without taking the lock.
 */
package com.talrizo.core.training.model;

import com.talrizo.core.data.UniqueList;
import com.talrizo.core.model.BaseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OrderedCache<Key, Value> extends BaseModel {

	private UniqueList<Key> keys = new UniqueList<Key>();
	private Map<Key, Value> map = new ConcurrentHashMap<Key, Value>(); 
	
	public synchronized void clear(){
		this.keys.clear();
		this.map.clear();
	}
	public boolean containKey(Key key){
		return this.keys.contains(key);
	}
	public boolean containValue(Value value){
		return this.map.containsValue(value);
	}
	public Value get(Key key){
		// ConcurrentHashMap throws on a null key, so a null key is answered here with null.
		if(key==null)return null;
		return this.map.get(key);
	}
	public UniqueList<Key> getKeys() {
		return this.keys;
	}
	public Map<Key, Value> getMap() {
		return this.map;
	}

	public synchronized List<Value> getValues(){
		List<Value> values = new ArrayList<Value>();
		for(Key key : this.keys){
			Value v = this.map.get(key);
			// Keys with no value in the map are skipped, so the result can be shorter than size().
			if(v!=null)values.add(v);
		}
		return values;
	}
	public synchronized void put(int index, Key key, Value v){
		// The index is clamped into 0..size: -3 becomes 0, and 9 on a four-key list becomes 4,
		// which appends.
		if(index < 0) index =0;
		if(index >this.keys.size()) index = this.keys.size();
		this.keys.insertAt(index, key);
		this.map.put(key, v);
	}
	public synchronized void put(Key key, Value v){
		// ConcurrentHashMap rejects a null key or value, so either makes map.put throw.
		this.keys.add(key);
		this.map.put(key, v);
	}
	public synchronized void putAll(Map<Key, Value> map){
		if(map == null) return;
		this.keys.addAll(map.keySet());
		this.map.putAll(map);
	}
	public synchronized void remove(Key key){
		if(key==null)return;
		this.keys.remove(key);
		this.map.remove(key);
	}
	public synchronized void set(OrderedCache<Key, Value> src){
		this.clear();
		if(src==null)return;
		// Copies src's keys and entries into this cache's own structures rather than sharing them;
		// a null src leaves this cache empty.
		this.keys.addAll(src.keys);
		this.map.putAll(src.map);
	}
	public synchronized void set(Map<Key, Value> map){
		this.clear();
		this.putAll(map);
	}
	public void setKeys(UniqueList<Key> keys) {
		this.keys = keys;
	}
	public void setMap(Map<Key, Value> map) {
		this.map = map;
	}
	public int size(){
		// Size counts keys, not map entries.
		return this.keys.size();
	}
}
