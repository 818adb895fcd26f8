package unnamed;

/**
 * Receiver for control events.
 */
public interface ControlListener {
	
    /**
     * Handles a control event.
     */
    boolean handleControlEvent(int action, int param);


}
