package unnamed;

import com.quanoro.pba.application.App;

import java.util.Vector;

/**
 * <p>Manages the level list: reads the level files named in the {@code semc-smb-levels-jar}
 * application property, parses their per-language display names and sort order with
 * {@link LineReader}, sorts the entries and tracks the current level index and its high
 * score table.
 *
 * <p>The first entry is always World Tour, which has no level file of its own.
 */
public final class LevelList implements ControlListener, IntOperation {

    /** Ordered container of all discovered level entries. Populated by {@link #rebuildListForLanguage()}. */
    private Vector entries;

    /** Index of the currently selected level entry. Zero indicates World Tour. */
    public int currentIndex;

    /** Result of the most recent score submission, or -1. */
    private int pendingResult = -1;

    /**
     * entries stays null until rebuildListForLanguage runs, so getCount returns 0 and lookups fall
     * back to their defaults.
     */
    public LevelList() {
    }

    /**
     * After this, entries is null until the next rebuild.
     */
    public final void clear() {
        if (this.entries == null) return;
        this.entries.removeAllElements();
        this.entries = null;
    }

    /**
     * True when o must move after o2. Equal sort orders never swap, so their order is kept.
     */
    private static boolean compareEntries(LevelEntry o, LevelEntry o2, int inSort) {
        if (inSort == 1) {
            if (LevelEntry.getSortOrder(o) > LevelEntry.getSortOrder(o2)) return true;
        } else {
            if (LevelEntry.getSortOrder(o) < LevelEntry.getSortOrder(o2)) return true;
        }
        return false;
    }

    /**
     * Out-of-range indices leave the list unchanged.
     */
    private void swapEntries(int idx1, int idx2) {
        if (this.entries == null) return;
        try {
            Object _o = this.entries.elementAt(idx1);
            this.entries.setElementAt(this.entries.elementAt(idx2), idx1);
            this.entries.setElementAt(_o, idx2);
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    /**
     * <p>Bubble sort of the level entries by their sort order value (ascending when
     * {@code inSort} is 1, descending otherwise).
     *
     * <p>The World Tour entry at index 0 is excluded from sorting.
     */
    private void sortEntries(int inSort) {
        if (this.entries == null || this.entries.size() == 0) return;
        for (int i = this.entries.size() - 1; i >= 0; i--) {
            // j starts at 1, so index 0 (World Tour) is never compared or moved.
            for (int j = 1; j <= (i - 1); j++) {
                if (compareEntries((LevelEntry) this.entries.elementAt(j),
                        (LevelEntry) this.entries.elementAt(j + 1),
                        inSort))
                    swapEntries(j, j + 1);
            }
        }
    }

    /**
     * Rebuilds the level list from the level files named in the application property and
     * creates {@link LevelEntry} objects with language-specific display names.
     *
     * <p>The first entry is always "World Tour" (no file exists for it). Subsequent entries
     * are loaded from /data/[name].pba files. Display names and sort order are read from
     * the Name and SortOrder tags.
     */
    public final int rebuildListForLanguage() {
        // Fails loudly rather than building an empty list.
        if (App.instance == null)
            throw new RuntimeException("LevelList.rebuildListForLanguage() - "
                    + "App.instance is null. Unable to proceed");

        String _jarValue = App.instance.getAppProperty(
                "semc-smb-levels-jar");
        if (_jarValue == null)
            throw new RuntimeException("LevelList.rebuildListForLanguage() - "
                    + "Unable to find system property \"semc-smb-levels-jar"
                    + "\". Level files need to be listed in the manner \"australia,japan,uk\"");

        // "australia,japan,uk" gives three names, each read from /data/<name>.pba with scores in
        // <name>.hsc.
        String[] _levelNames = ConfigTokenizer.split(_jarValue, ",");
        if (_levelNames == null)
            throw new RuntimeException("LevelList.rebuildListForLanguage() - "
                    + "System property \"semc-smb-levels-jar"
                    + "\" is empty. Level files need to be listed in the manner \"australia,japan,uk\"");

        // Drops earlier entries so a rebuild after a language change does not add duplicates.
        this.clear();
        final int _initialSize = 10;
        final int _growBy = 5;
        this.entries = new Vector(_initialSize, _growBy);

        // Create the World Tour entry (no level file -- it is a synthetic entry)
        LevelEntry _le = new LevelEntry(this, null, "/data/worldtour.hsc",
                Messages.menuWorldTourText, 0, null);
        // Stays at index 0 because sorting never touches that index.
        this.entries.addElement(_le);

        String _language = GameSettings.language.toString();
        for (int i = 0; i < _levelNames.length; i++) {
            String _pbaName = "/data/" + _levelNames[i] + ".pba";
            String _hscName = _levelNames[i] + ".hsc";
            LineReader _lr = new LineReader(null, _pbaName,
                    1, "UTF-8");
            // Level files that cannot be opened are left out of the list.
            if (!_lr.isClosed()) {
                LevelEntry le = new LevelEntry(this, _pbaName, _hscName, null, -1, null);
                readLevelHeader(le, _lr, _language);
                // ConfigTokenizer keeps static state; resetting it stops the next file from seeing
                // this file's tokens.
                ConfigTokenizer.reset();
                // Fallback name is the upper-cased file name, e.g. "JAPAN".
                if (LevelEntry.getDisplayName(le) == null)
                    LevelEntry.setDisplayName(le, _levelNames[i].toUpperCase());
                this.entries.addElement(le);
            }
        }
        this.entries.trimToSize();
        // Ascending by SortOrder. Entries without one have -1 and so come right after World Tour.
        this.sortEntries(1);
        // Reapplies the old index so the selection survives a rebuild; an index now out of range
        // falls back to 0.
        this.setCurrentIndex(this.currentIndex);
        return this.entries.size();
    }

    /**
     * Reads level header information from a level file by parsing Name and SortOrder
     * tags using the {@link ConfigTokenizer}. Name tags are filtered by language code.
     *
     * @param le       Target {@code LevelEntry} to populate with display name and sort order.
     * @param lr       {@code LineReader} on the open level file stream.
     * @param language The current language string from {@link GameSettings}.
     */
    private static void readLevelHeader(LevelEntry le, LineReader lr, String language) {
        // Reads until end of file or until both a name in this language and a sort order are
        // found. Values not found leave the name null and the sort order -1.
        if (lr == null || language == null || le == null) return;
        int _sort = -1;
        String _nameStr = null;
        while (lr.ready) {
            if (ConfigTokenizer.load(lr.readLine())) {
                if (ConfigTokenizer.command.equalsIgnoreCase(
                        "Name")) {
                    if (ConfigTokenizer.hasTokens(2)) {
                        // The language token is matched ignoring case. Names made of several
                        // tokens are rejoined with single spaces.
                        if (ConfigTokenizer.nextToken().equalsIgnoreCase(language)) {
                            int _count = ConfigTokenizer.tokenCount();
                            if (_count > 2) {
                                StringBuffer _sb = new StringBuffer(ConfigTokenizer.nextToken());
                                for (int i = 2; i < _count; i++) {
                                    _sb.append(' ');
                                    String _token = ConfigTokenizer.nextToken();
                                    _sb.append(_token);
                                }
                                _nameStr = _sb.toString();
                            } else
                                _nameStr = ConfigTokenizer.nextToken();
                        }
                    }
                } else if (ConfigTokenizer.command.equalsIgnoreCase(
                        "SortOrder")) {
                    // A SortOrder tag without a value sets -1 again.
                    _sort = ConfigTokenizer.hasTokens(1)
                            ? ConfigTokenizer.nextInt()
                            : -1;
                }
            }
            if (_sort != -1 && _nameStr != null) break;
        }
        LevelEntry.setDisplayName(le, _nameStr == null ? null : _nameStr.toUpperCase());
        LevelEntry.setSortOrder(le, _sort);
    }

    public final int getCount() {
        if (this.entries == null) return 0;
        return this.entries.size();
    }

    public final String getName(int index) {
        String _ret = null;
        try {
            _ret = LevelEntry.getDisplayName((LevelEntry) this.entries.elementAt(index));
        } catch (Exception e) {
        }
        return _ret;
    }

    public final String getPath(int index) {
        String _ret = null;
        try {
            _ret = LevelEntry.getPath((LevelEntry) this.entries.elementAt(index));
        } catch (Exception e) {
        }
        return _ret;
    }

    /**
     * Any index change clears pendingResult, so a result is never reported against another level.
     * Out-of-range indices fall back to World Tour without updating Messages.levelName.
     */
    public final void setCurrentIndex(int index) {
        this.pendingResult = -1;
        this.currentIndex = index;
        if (this.currentIndex < 0 || this.currentIndex > this.entries.size() - 1) {
            this.currentIndex = 0;
            return;
        }
        Messages.levelName = this.getCurrentName();
    }

    public final String getCurrentName() {
        String _ret = null;
        try {
            LevelEntry _le = (LevelEntry) this.entries.elementAt(this.currentIndex);
            _ret = LevelEntry.getDisplayName(_le);
        } catch (Exception e) {
        }
        return _ret;
    }

    /**
     * Place 0 is the top of the current level's table.
     */
    public final int getTopScore() {
        return getEntryScore(0);
    }

    public final int getLowestScore() {
        int _ret = 0;
        try {
            LevelEntry _le = (LevelEntry) this.entries.elementAt(this.currentIndex);
            HighScoreTable _table = LevelEntry.getLevelData(_le);
            // count - 1 is the last place. Any lookup failure yields 0.
            _ret = _table.getScore((_table.count - 1));
        } catch (Exception e) {
        }
        return _ret;
    }

    public final int getLastName() {
        int _ret = GameSettings.getLastName();
        try {
            LevelEntry _le = (LevelEntry) this.entries.elementAt(this.currentIndex);
            _ret = GameSettings.getLastName();
        } catch (Exception e) {
        }
        return _ret;
    }

    /**
     * index is a place in the current level's table, not a level index.
     */
    public final int getEntryName(int index) {
        int _ret = 0;
        try {
            LevelEntry _le = (LevelEntry) this.entries.elementAt(this.currentIndex);
            HighScoreTable _table = LevelEntry.getLevelData(_le);
            _ret = _table.getEntryKey(index);
        } catch (Exception e) {
        }
        return _ret;
    }

    public final int getEntryScore(int index) {
        int _ret = 0;
        try {
            LevelEntry _le = (LevelEntry) this.entries.elementAt(this.currentIndex);
            HighScoreTable _table = LevelEntry.getLevelData(_le);
            _ret = _table.getScore(index);
        } catch (Exception e) {
        }
        return _ret;
    }

    /**
     * Reading consumes the result; later calls return -1 until the next submission.
     */
    public final int takePendingResult() {
        int _ret = this.pendingResult;
        this.pendingResult = -1;
        return _ret;
    }

    /**
     * The table is saved only when addScore returns something other than -1.
     */
    public final void computeResult(int name, int score) {
        try {
            LevelEntry _le = (LevelEntry) this.entries.elementAt(this.currentIndex);
            HighScoreTable _table = LevelEntry.getLevelData(_le);
            this.pendingResult = _table.addScore(name, score);
            if (this.pendingResult != -1) _table.save();
        } catch (Exception e) {
        }
    }

    /**
     * False at the last entry and for an empty list.
     */
    public final boolean hasNextLevel() {
        return ((this.currentIndex + 1) <= (getCount() - 1)) ? true : false;
    }

    public final boolean handleControlEvent(int aControlEvent, int intParam) {
        String _name = null;
        // Event 0 starts level intParam, event 1 submits the score under name intParam, event 2
        // reports uploads. Unknown events return false.
        switch (aControlEvent) {
            case 0:
                // 0 selects World Tour mode, which starts at the first real level, index 1.
                if (intParam == 0) {
                    App.instance.worldTourMode = true;
                    intParam = 1;
                } else
                    App.instance.worldTourMode = false;
                _name = getPath(intParam);
                // An out-of-range index has no path, so nothing starts.
                if (_name == null) return true;
                // Set before startGame so Messages.levelName already names the new level.
                setCurrentIndex(intParam);
                App.instance.startGame(_name);
                Avatar.setScore(0);
                UserInterface.resetScoreCounter();
                return true;
            case 1:
                computeResult(intParam, Avatar.getScore());
                App.instance.handleControlEvent(3, 2);
                return true;

            case 2:
                LevelEntry _entry;
                HighScoreTable _table;
                int _uploads = 0;
                int _count = getCount();
                int i;
                // Starts at 0, so World Tour's table is checked as well.
                for (i = 0; i < _count; i++) {
                    _entry = ((LevelEntry) this.entries.elementAt(i));
                    if ((_table = LevelEntry.getLevelData(_entry)) == null) continue;
                    if (_table.isModified()) {
                        _uploads++;
                        _table.isFull();
                        break;
                    }
                }
                // i != _count when the loop stopped at a modified table
                if (i != _count)
                    UserInterface.setScreen(UserInterface.highscoreUploadFailedMsg);
                else if (_uploads == 0)
                    UserInterface.setScreen(UserInterface.noUploadsMsg);
                else UserInterface.setScreen(UserInterface.uploadSuccessMsg);
                return true;
            default:
                return false;
        }
    }

    /**
     * Key 0 returns the name value at place offset, key 1 the score; any other key returns 0.
     */
    public final int combine(int key, int offset) {
        int _ret = 0;
        switch (key) {
            case 0:
                _ret = getEntryName(offset);
                break;
            case 1:
                _ret = getEntryScore(offset);
                break;
        }
        return _ret;
    }

}
