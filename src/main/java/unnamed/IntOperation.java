package unnamed;

/**
 * Callback that supplies an integer value for a pair of parameters.
 */
public interface IntOperation {

    /**
     * Retrieves the integer value for the given parameters.
     */
    int combine(int eventId, int param);
}
