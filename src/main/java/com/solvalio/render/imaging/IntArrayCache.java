/*
 * Caches one int value per int array, keyed by the array's contents, in an access-ordered
 * LinkedHashMap that drops its least recently used entry once it is full.
 */
package com.solvalio.render.imaging;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class IntArrayCache 
{
	private LruMap cache;
	
	public IntArrayCache (int cnt)
	{
		cache = new LruMap (cnt);
	}
	
	public Integer get (int[] idx)
	{
		return cache.get(new ArrayKey(idx));
	}
	
	public void put (int[] src, int val)
	{
		int[] idx = new int[src.length];
		// put copies the caller's array so that later writes to it cannot change a stored key; get
		// wraps its array without copying because that key is used only for the lookup.
		System.arraycopy(src, 0, idx, 0, src.length);
		ArrayKey akey = new ArrayKey (idx); 
		cache.put(akey, val);
	}


	private static class ArrayKey
	{
		int[] vals;
		
		public ArrayKey (int[] vals)
		{
			this.vals = vals;
		}
		
		public boolean equals (Object other)
		{
			ArrayKey o = (ArrayKey) other;
			return Arrays.equals(vals, o.vals);
		}
		
		public int hashCode ()
		{
			// The hash is the XOR of all elements, so [1, 3] and [3, 1] both hash to 2, and equals
			// tells them apart.
			int hash = vals[0];
			for (int i = 1; i < vals.length; i++)
			{
				hash ^= vals[i];
			}
			return hash;
		}
	}

	private static class LruMap extends LinkedHashMap<ArrayKey, Integer>
	{
		int capacity;
		
		public LruMap(int capacity)
		{
			super (capacity, 0.75f, true);
			this.capacity = capacity;
		}
		
	    protected boolean removeEldestEntry(Map.Entry<ArrayKey, Integer> eldest)
	    {
	         if (size() >= capacity) 
	             return true;
	         else
	             return false;
	    }		
	}
	
}
