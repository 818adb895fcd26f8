/*
 * Growable list of LayoutNode that grows by exactly one slot per add, so the array length always
 * equals the item count.
 */
package unnamed;

public final class ItemList
{
	private LayoutNode[] items;
	
	public final int size()
	{
		if (items == null)
			return 0;
		else
			return items.length;
	}
	
	/**
	 * Returns the new index, or -1 for null. Each add copies the whole array.
	 */
	public final int add(LayoutNode node)
	{
		if (node == null) return -1;
		final int index = size();
		
		/*
		 * Grow the array by one slot
		 */
		if (items != null)
		{
			final LayoutNode[] grown = new LayoutNode[items.length + 1];
			System.arraycopy(items, 0, grown, 0, items.length);
			
			items = null;
			items = grown;
		}
		
		else
		{
			items = new LayoutNode[1];
		}

		items[index] = node;
		
		return index;
	}
	
	public final LayoutNode get(final int index)
	{
		// Throws if the list is empty or the index is out of range.
		return items[index];
	}
	
	public final void clear()
	{
		if (items == null) return;
		
		for (int i = 0; i < items.length; i++) items[i] = null;
		
		items = null;
	}
}
