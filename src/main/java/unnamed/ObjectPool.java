/*
 * Hands out Vector4 objects in order from a static preallocated array, so temporaries can be
 * reused instead of allocated. obtain returns the next item zeroed and advances index, doubling
 * the array when it runs out. acquireIndex records the current index on a stack, and releaseIndex
 * pops that mark, rewinding index so everything obtained since is reused. allocate must run before
 * obtain or acquireIndex.
 */
package unnamed;

public final class ObjectPool {
	private static Vector4[] items;
	private static int index;
	private static IntStack recentIndices;
	
	private ObjectPool() {
		
	}
	
	public static final void allocate(int n) {
		items = null;
		recentIndices = null;
		
		if (n < 1) {
			n = 1;
		}
		
		items = new Vector4[n];
		
		for (int i = 0; i < n; i++) {
			items[i] = new Vector4();
		}
		
		recentIndices = new IntStack(20);
	}
		
	/**
	 * Pair each call with releaseIndex, passing back the returned value.
	 */
	public static final int acquireIndex() {
		int position = index;
		recentIndices.push(position);
		
		return position;
	}
	
	/**
	 * Only rewinds when the popped mark equals position; a mismatched call still pops the mark.
	 */
	public static final void releaseIndex(int position) {
		if (recentIndices == null) {
			return;
		}
		
		if (recentIndices.size == 0) {
			return;
		}
		
		int lastIndex = recentIndices.pop();

		if (lastIndex == position) {
			index = lastIndex;
		}
	}
	
	/**
	 * Growth doubles the length, so a pool of 8 that is used up becomes 16.
	 */
	public static final Vector4 obtain() {
		int len = items.length;
		
		if (index >= len) {
			grow(len << 1);
		}
		
		Vector4 item = null;
		
		try {
			item = items[index++].set(0, 0, 0, 0);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			
		}
		
		return item;
	}

	public static final void grow(int amount) {
		int len = items.length;
		
		if (amount <= len) {
			return;
		}

		Vector4[] arr = new Vector4[amount];

		for (int i = len - 1; i < amount; i++) {
			arr[i] = new Vector4();
		}
		
		for (int i = 0; i < len; i++) {
			arr[i] = items[i];
		}

		items = arr;
	}
	
	public static final void free() {
		if (recentIndices == null || items == null) {
			return;
		}
		
		recentIndices = null;
		
		for (int i = 0; i < items.length; i++) {
			items[i] = null;
		}
		
		items = null;
	}
}
