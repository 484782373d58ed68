/*
 * Cache contract pairing key-value storage with per-key lock flags and a record of keys whose load
 * yielded nothing.
 */
package com.mivavan.hotcorners.utils.iconloadable;

public interface Cacheable<Key, Value> {
	public Value put(Key key, Value value);
	public Value get(Key key);

	public void lock(Key uri);
	public void unlock(Key uri);
	public boolean isLocked(Key uri);
	public boolean isUnavailable(Key uri);
	public void setUnavailable(Key uri);
}
