package com.solvalio.edit;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * I provide a wrapper for storing objects in a cache based on the access time.
 * The nodes that have been accessed the less recently will get pushed out of the pool first.
 *  
 */
public class LruCache <K,V>{
	// Hold the listeners that want to be notified of evictions.
	private List<EvictionListener<K, V>> listeners = new ArrayList<EvictionListener<K, V>>();
	
	// LRU caches use a linked list.  The head has the most recent value.
	private CacheEntry<K,V> head, tail;

	// Maximum number of entries to be stored.
	private int capacity;
	/**
	 * The map finds an entry by key, while the linked list keeps the access order; every change
	 * must update both.
	 */
	private Hashtable<K, CacheEntry<K,V>> map;
	
	public LruCache(int _capacity) {
		this.capacity = _capacity;
		// Hashtable rejects null keys and values, so a put with either one throws.
		map= new Hashtable<K, CacheEntry<K,V>>(_capacity);
	}
	
	public V get (K key) {
		CacheEntry<K,V> item = this.map.get(key);
		if (item != null) {
			moveToFront(item);
			return item.value;
		}
		return null;
	}
	
	public void put (K key, V value) {
		// An existing key is updated in place and moved to the head, so the entry count grows only
		// for new keys.
		CacheEntry<K, V> item = this.map.get(key);
		if (item == null) {
			// item is null go ahead and put it in the cache.
			// we need to make room if the cache is full.
			if (map.size() >= capacity) {
				evictOldest();
			}
			
			//create the new cache item and put it into the map.
			item = new CacheEntry<K,V>();
			
		}
		
		item.value = value;
		item.key = key;
		
		//put this new item into the map and ensure it is the head.
		moveToFront(item);
		this.map.put(key, item);
	}
	
	/**
	 * Removes all items currently in the cache.
	 */
	public void clear() {
		
		// clear out all the items in the cache one by one.
		while (tail != null) {
			evictOldest();
		}
	}
	
	/**
	 * This method removes the oldest value from the map.
	 */
	private void evictOldest() {
		// The entry at tail is evicted; listeners are told before it leaves the map, so they can
		// still see its key and value.
		if (this.tail != null) {
			// First notify any listeners that this object will be evicted.
			notifyEvicted(tail);
			
			// Now remove the value from the map.
			map.remove(tail.key);
			if (tail.next != null) {
				tail.next.prev = null;
			} else {
				head = null;
			}
			// Entries link toward the head through next, so the tail advances along next.
			tail = tail.next;
		}
	}
	
	/**
	 * Moves the given cache entry to the head of the list.
	 * @param item
	 */
	private void moveToFront (CacheEntry<K,V> item) {
		// Returning early also keeps a lone entry from linking to itself.
		if (item == head) {
			// Item is already the head... get out of here.
			return;
		}
		
		// The entry is unlinked first so that its neighbours join around it before it is relinked
		// at the head.
		if (item.next != null) {
			item.next.prev = item.prev;
		}
		if (item.prev != null) {
			item.prev.next = item.next;
		}
		if (this.tail == item) {
			tail = item.next;
		}
		
		//If head is null, it is the only item so far, so no connections need to be made.
		if (head != null) {
			// link the current head's prev to what we are setting
			// and link the new object to this head.
			item.prev = head;
			head.next = item;
		}
		
		// make sure item becomes the head.
		head = item;
		item.next = null;
		// Only the first entry placed in an empty list sets the tail here.
		if (tail == null) {
			tail = head;
		}
	}
	
	
	public static class CacheEntry <K,V> {
		K key;
		V value;
		
		CacheEntry<K, V> next, prev;
	}
	
	public Set<K> keys() {
		// This is a live view of the map keys, so it changes with later puts and evictions.
		return map.keySet();
	}
	
	/**
	 * Adds a listener to this cache to be notified when a cache entry is evicted.
	 * @param el
	 */
	public void addListener(EvictionListener<K,V> el) {
		// Duplicates are dropped, so adding the same listener twice still gives only one call per
		// eviction.
		if (!listeners.contains(el)) {
			listeners.add(el);
		}
	}
	
	private void notifyEvicted(CacheEntry<K,V> evicted) {
		for (EvictionListener<K, V> el : listeners) {
			el.onEvict(evicted);
		}
	}
	
	public static interface EvictionListener <K,V> {
		void onEvict(CacheEntry<K,V> evictedEntry);
	}
}
