/*
 * List entry base holding a listener with its event id and an offset; setters return this for
 * chaining.
 */
package unnamed;

public abstract class ListItem extends LayoutNode {

	public IntOperation listener;
	public int eventId;
	public int offset;

	public final ListItem setListener(IntOperation handler, int handlerId) {
		listener = handler;
		eventId = handlerId;
		return this;
	}

	public final ListItem setOffset(int y) {
		offset = y;
		return this;
	}
}
