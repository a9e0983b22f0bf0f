/*
 * Converts byte runs into objects and keeps them in a fixed array of buckets, so a repeated byte
 * run returns the object made the first time. A lookup probes up to four slots derived from the
 * caller's hash and the run length, matching on hash, length and exact bytes. Per-slot age bytes,
 * raised on hits and halved while probing, decide which occupied slot may be overwritten when no
 * probe finds an empty slot or a match.
 */
package sinfo.clientagent.impl;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class SimpleObjectCache {
	public static final int DEFAULT_OBJECT_CACHE_SIZE = 4094;
	public static final int MIN_OBJECT_CACHE_SIZE = 1022;
	public static final int LARGER_OBJECT_CACHE_SIZE = 8192;

	public static final int HASH_CODE_INITIAL_VALUE = 1402737925;

	private static final int MAX_HASH_ATTEMPTS = 4;

	public interface RawDataToObjectConverter {
		public Object rawDataToObject(byte[] rawBuf, int pos, int len);
	}

	public static final RawDataToObjectConverter DEFAULT_RAW_DATA_CONVERTER = new DefaultRawDataToObjectConverter();

	private static class BucketItem {
		private byte[] rawbuf;
		private int hashCode;
		private Object obj;
	}

	private BucketItem[] buckets;
	/**
	 * One age byte per bucket: a hit shifts the age left and sets its low bit, and probing halves
	 * it, so zero marks a slot that has not been hit lately.
	 */
	private byte[] ages;
	private int size = 0;
	private int prngLfsr = 1;
	private RawDataToObjectConverter objCreator;
	private int conflictCount;
	private int fastHitCount = 0;


	public SimpleObjectCache(RawDataToObjectConverter objCreator) {
		buckets = new BucketItem[DEFAULT_OBJECT_CACHE_SIZE];
		ages = new byte[DEFAULT_OBJECT_CACHE_SIZE];
		this.objCreator = objCreator;
		conflictCount = 0;
	}

	public SimpleObjectCache(RawDataToObjectConverter objCreator, int capacity) {
		buckets = new BucketItem[capacity];
		ages = new byte[capacity];
		this.objCreator = objCreator;
		conflictCount = 0;
	}


	public int capacity() {
		return buckets.length;
	}

	// resizing has no effect; the capacity stays as it is
	public void setCapacity(int newCapacity) {
		if (newCapacity <= buckets.length) {
			int length = buckets.length;
		}
	}

	public int size() {
		return size;
	}

	/**
	 * Empties every bucket but keeps the arrays at their current size; clearAndPurgeMemory below
	 * also shrinks them to the minimum size when they are larger.
	 */
	public void clear() {
		for (int i = 0; i < buckets.length; i++)
			buckets[i] = null;

		Arrays.fill(ages, (byte) 0);
		size = 0;
	}

	public void clearAndPurgeMemory() {
		for (int i = 0; i < buckets.length; i++)
			buckets[i] = null;

		if (buckets.length > MIN_OBJECT_CACHE_SIZE) {
			buckets = new BucketItem[MIN_OBJECT_CACHE_SIZE];
			ages = new byte[MIN_OBJECT_CACHE_SIZE];
		}

		Arrays.fill(ages, (byte) 0);
		size = 0;
	}

	public static int hashCode(byte[] buf, int start, int len) {
		int hashCode = HASH_CODE_INITIAL_VALUE;

		for (int i = start; i < start + len; i++)
			hashCode = nextHash(hashCode, buf[i]);

		return hashCode;
	}

	public static int nextHash(int intialHashCode, byte[] buf, int start, int len) {
		int hashCode = intialHashCode;
		for (int i = start; i < start + len; i++)
			hashCode = nextHash(hashCode, buf[i]);

		return hashCode;
	}

	/**
	 * Multiplies by 33 through a shift and an add, then adds the byte: nextHash(7, 2) gives 7 * 33
	 * + 2 = 233. Bytes are signed, so values from 0x80 up add a negative amount.
	 */
	public static int nextHash(int hashCode, int value) {
		return (((hashCode << 5) + hashCode) + value);
	}

	/**
	 * Steps the shift-register generator in prngLfsr and halves the age of the slot it lands on,
	 * so idle entries also age outside their own probe paths.
	 */
	private void randomSubtractAge() {
		int lowBits = -(prngLfsr & 1);
		prngLfsr = (prngLfsr >> 1) ^ (0x80200003 & lowBits);
		byte b = ages[(prngLfsr) & (buckets.length - 1)];
		ages[prngLfsr & (buckets.length - 1)] = (byte) (b >> 1);
	}

	public Object cachedObject(int hashcode, byte[] rawbuf, int start, int length) {
		int startIdx = hashcode & (buckets.length - 1);
		int i = startIdx;
		int lowestIndex = -1;
		for (int hashAttempt = 0; hashAttempt < MAX_HASH_ATTEMPTS; hashAttempt++) {
			BucketItem bktItem = buckets[i];
			if (bktItem == null) {

				BucketItem obj = new BucketItem();
				obj.rawbuf = new byte[length];
				System.arraycopy(rawbuf, start, obj.rawbuf, 0, length);
				obj.hashCode = hashcode;
				obj.obj = objCreator.rawDataToObject(rawbuf, start, length);
				buckets[i] = obj;
				size++;

				return obj.obj;
			} else {
				if (bktItem.hashCode == hashcode
						&& bktItem.rawbuf.length == length) {
					boolean bEqual = true;
					for (int j = 0; j < length && bEqual; j++) {
						if (bktItem.rawbuf[j] != rawbuf[start + j])
							bEqual = false;
					}

					if (bEqual) {

						fastHitCount ++;
						
						int agepos = i;
						ages[agepos] = (byte) ((ages[agepos] << 1) | 0x1);
						return bktItem.obj;
					}
				}

			}


			// The first probed slot with zero age becomes the replacement candidate; until one is
			// found, each probed slot and two random slots are aged.
			if (lowestIndex < 0 && ages[i] == 0)
				lowestIndex = i;

			if (lowestIndex < 0) {

				ages[i] = (byte) (ages[i] >> 1);

				randomSubtractAge();
				randomSubtractAge();
			}

			// Next probe slot: with hash 100, length 5 and 1024 buckets, the slots probed are 100,
			// 108, 116 and 124.
			i = (hashcode + (hashAttempt + 1) * length + (hashAttempt + 1) * 3)
					& (buckets.length - 1);
		}

		conflictCount++;

		// The candidate slot is always occupied, since an empty slot would have returned earlier,
		// so its entry is overwritten in place.
		if (lowestIndex >= 0) {

			BucketItem bucketItem = buckets[lowestIndex];

			if (bucketItem.obj == null)
				size++;

			bucketItem.rawbuf = new byte[length];

			System.arraycopy(rawbuf, start, bucketItem.rawbuf, 0, length);
			bucketItem.hashCode = hashcode;
			bucketItem.obj = objCreator.rawDataToObject(rawbuf, start, length);

			return bucketItem.obj;
		}

		// With no candidate, the object is built but not cached.
		return objCreator.rawDataToObject(rawbuf, start, length);
	}

	public int getConflictCount() {
		return conflictCount;
	}

	public int getFastHitCount() {
		return fastHitCount;
	}

	private static class DefaultRawDataToObjectConverter implements RawDataToObjectConverter {

		public Object rawDataToObject(byte[] rawBuf, int pos, int len) {
			try {
				return new String(rawBuf, pos, len, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}
		}

	};

}
