/*
 * Unchecked error type, thrown with or without a message.
 */
package unnamed;

public final class GameError extends Error {
	public GameError() {
		super();
	}
	
	public GameError(String message) {
		super(message);
	}
}
