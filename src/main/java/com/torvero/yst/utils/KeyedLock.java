package com.torvero.yst.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 按key加锁: 同一个key同时只有一个线程能进入, 不同key互不影响. lock 和 unlock 必须成对调用.
 */
public class KeyedLock<K> {

	private final Map<K, LockEntry> mLocks = new HashMap<K, LockEntry>();

	private static class LockEntry {
		final ReentrantLock lock = new ReentrantLock();
		int users = 0;
	}

	public void lock(K key) {
		LockEntry entry;
		synchronized (mLocks) {
			entry = mLocks.get(key);
			if (entry == null) {
				entry = new LockEntry();
				mLocks.put(key, entry);
			}
			entry.users++;
		}
		entry.lock.lock();
	}

	public void unlock(K key) {
		synchronized (mLocks) {
			LockEntry entry = mLocks.get(key);
			if (entry == null) {
				return;
			}
			entry.lock.unlock();
			entry.users--;
			if (entry.users == 0) {
				mLocks.remove(key);
			}
		}
	}
}
