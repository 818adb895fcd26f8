package unnamed;

/**
 * <p>Represents a single level's metadata and score data. Contains the level's file path,
 * display name (language-specific), sort order and the associated high score table.
 */
public final class LevelEntry {

    /** Resource file path (e.g. {@code /data/[name].pba}). */
    private String path;

    /** Language-specific display name loaded from the level file's Name tags. */
    private String displayName;

    /** High score table of the level. */
    private HighScoreTable levelData;

    /**
     * Sort order value read from the level file's SortOrder tag, -1 if none was found.
     */
    private int sortOrder;

    /**
     * Every entry gets its own HighScoreTable, including World Tour.
     */
    private LevelEntry(LevelList levelList, String aFileName, String aHsfName, String aText, int sort) {
        this.path = aFileName;
        this.levelData = new HighScoreTable(aHsfName);
        this.displayName = aText;
        this.sortOrder = sort;
    }

    public LevelEntry(LevelList levelList, String aFileName, String aHsfName, String aText, int sort,
            LevelEntryTag tag) {
        this(levelList, aFileName, aHsfName, aText, sort);
    }

    /**
     * The accessors are static and take the entry as an argument; a null entry throws
     * NullPointerException.
     */
    public static final int getSortOrder(LevelEntry aLe) {
        return aLe.sortOrder;
    }

    public static final String getDisplayName(LevelEntry aLe) {
        return aLe.displayName;
    }

    /**
     * Returns the value just set.
     */
    public static final String setDisplayName(LevelEntry aLe, String aDisplayName) {
        aLe.displayName = aDisplayName;
        return aDisplayName;
    }

    public static final int setSortOrder(LevelEntry aLe, int aValue) {
        aLe.sortOrder = aValue;
        return aLe.sortOrder;
    }

    /**
     * Null for the World Tour entry, which has no level file.
     */
    public static final String getPath(LevelEntry aLe) {
        return aLe.path;
    }

    public static final HighScoreTable getLevelData(LevelEntry aLe) {
        return aLe.levelData;
    }

}
