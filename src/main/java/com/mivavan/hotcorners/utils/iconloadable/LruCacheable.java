/*
 * LRU cache adding two key lists: keys locked while a load runs, guarded by synchronizing on that
 * list, and keys marked unavailable after a load returned nothing.
 */
package com.mivavan.hotcorners.utils.iconloadable;

import android.support.v4.util.LruCache;

import java.util.ArrayList;

public class LruCacheable<Key, Value> extends LruCache<Key, Value> implements Cacheable<Key, Value> {
	protected ArrayList<Key> mLocked = new ArrayList<Key>();
	protected ArrayList<Key> mUnavalable = new ArrayList<Key>();
	
	public LruCacheable(int maxSize) {
		super(maxSize);
	}
	
	@Override
	public void lock(Key uri) {
		synchronized(mLocked) {
			// A list, not a set: locking the same key twice needs two unlocks, since remove drops
			// only one occurrence.
			mLocked.add(uri);
		}
	}

	@Override
	public void unlock(Key uri) {
		synchronized(mLocked) {
			mLocked.remove(uri);
		}
		
	}

	@Override
	public boolean isLocked(Key uri) {
		synchronized(mLocked) {
			return mLocked.contains(uri);
		}
	}
	
	@Override
	public boolean isUnavailable(Key uri) {
		return mUnavalable.contains(uri);
	}
	
	@Override
	public void setUnavailable(Key uri) {
		mUnavalable.add(uri);
	}
	
}
