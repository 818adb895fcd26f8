/*
 * Holds an int clamped to min..max; increment and decrement step it by one, wrapping to the
 * opposite bound when circular or stopping at the bound otherwise, then fire the value to the
 * handler.
 */
package unnamed;

public final class BoundedSpinner extends ValueControl {

	private int min;
	private int max;
	private boolean wrap;

	public BoundedSpinner(int width, int minVal, int maxVal, boolean circular) {
		this.width = width;
		min = minVal;
		max = maxVal;
		wrap = circular;

		if(UserInterface.bulletSprite0 == null) {
			return;
		}
		height = UserInterface.bulletSprite0.height;
	}


	public final boolean setValue(int newVal) {
		if(newVal == Integer.MIN_VALUE) {
			return false;
		}

		value = newVal;
		if(value < min) value = min;
		if(value > max) value = max;

		// Reports whether clamping left the input unchanged, e.g. with bounds 0..9, setValue(12)
		// stores 9 and returns false.
		if(value == newVal) {
			return true;
		}
		return false;
	}

	public final void onRender() {
		UserInterface.drawArrows(this, wrap || value > min, wrap || value < max);
	}


	public final void increment() {
		if(++value > max) {
			value = (wrap)? min : max;
		}
		fireEvent();
	}

	public final void decrement() {
		if(--value < min) {
			value = (wrap)? max : min;
		}
		fireEvent();
	}

	public final void refresh() {
		int old = value;
		value = Integer.MIN_VALUE;
		fireEvent();
		value = old;
	}
}
