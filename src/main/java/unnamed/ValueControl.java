package unnamed;

public abstract class ValueControl extends LayoutNode implements IntOperation {

	public int value = -1;
	public ValueControl prev;
	public ValueControl next;

	private ControlListener handler;
	private int handlerId;

	public final ValueControl setWidth(int width) {
		this.width = width;
		layout();
		return this;
	}

	public final ValueControl setHandler(ControlListener handler, int id) {
		this.handler = handler;
		handlerId = id;
		return this;
	}

	public final ValueControl chainTo(ValueControl chainNext) {
		this.next = chainNext;
		chainNext.prev = this;
		return this;
	}

	/**
	 * Force state change (fire event)
	 */
	public void refresh() {
		return;
	}

	/**
	 * "Increment"
	 */
	public void increment() {
		return;
	}

	/**
	 * "Decrement"
	 */
	public void decrement() {
		return;
	}

	/**
	 * In some cases, reject input or adjust value per bounds
	 * @param val
	 * @return		true if {@code val} accepted as-is, else false
	 */
	public boolean setValue(int val) {
		value = val;
		return true;
	}


	public final void fireEvent() {
		if(handler != null) {
			handler.handleControlEvent(handlerId, value);
		}
	}

	public void onFocus() {
		return;
	}

	public void onBlur() {
		return;
	}

	public final int combine(int offsetX, int offsetY) {
		return value;
	}
}
