/*
 * A map whose values are held by soft references, so the garbage collector may reclaim them under
 * memory pressure. A cleared value reads as null.
 */
package com.telvirix.urlimageview;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class SoftReferenceHashTable<K, V> {

	Hashtable<K, SoftReference<V>> mTable = new Hashtable<K, SoftReference<V>>();

	public V put(K key, V value) {
		SoftReference<V> old = mTable.put(key, new SoftReference<V>(value));
		return old == null ? null : old.get();
	}

	public V get(K key) {
		SoftReference<V> val = mTable.get(key);
		
		V ret = val == null ? null : val.get();
		// drop entries whose value has been garbage collected
		if(val != null && ret == null) {
			mTable.remove(key);
		}
		return ret;
	}
	
	/**
	 * Includes entries whose value was collected but has not yet been looked up.
	 */
	public int getCount() {
		return mTable.size();
	}

}
