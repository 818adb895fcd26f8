/*
 * Declares an empty final class, used as the final parameter type of LevelEntry's public
 * constructor.
 */
package unnamed;

public final class LevelEntryTag {
}
