/*
 * Builds and drives the menu, dialog and in-game screens as static state. initialize loads the
 * shared background scene and bullet sprites. reloadScreens loads strings and fonts for the
 * current language, registers the dialog screens in screenList and then builds the options, menu
 * and HUD screen trees. The host loop calls updateScreen, tickScreen and paint and passes input to
 * handleKeys, which moves focus and activates the focused widget. Widgets report back to
 * handleControlEvent on the single private instance, which switches screens through changeState,
 * setScreen and a three-slot back stack; game-over results come from Avatar, Level and the level
 * list.
 */
package unnamed;

import com.quanoro.pba.application.App;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.World;

/**
 * Implements ControlListener so that widgets given uiInstance as their handler send their event
 * numbers and values to handleControlEvent. Everything else in the class is static, and the
 * private constructor is only called once, from initialize.
 */
public final class UserInterface implements ControlListener
{
    public static RichText hudInactiveFont;
    public static RichText hudActiveFont;
    public static RichText headerFont;
    public static RichText menuInactiveFont;
    public static RichText menuActiveFont;
    public static Sprite bulletSprite0;
    public static Sprite bulletSprite1;
    public static Sprite bulletSprite2;
    public static Sprite bulletSprite3;
    public static Sprite bulletSprite4;
    public static Sprite bulletSprite5;
    public static Sprite bulletSprite6;
    public static Sprite bulletSprite7;
    public static Sprite hudTopImage;
    public static Sprite hudBottomImage;
    private static Renderer highscoreScreen;
    private static Renderer mainMenuScreen;
    private static Renderer levelSelectScreen;
    private static Renderer instructionsScreen;
    private static Renderer optionsScreen;
    private static Renderer pauseScreen;
    private static Renderer gameOverScreen;
    private static Renderer gameHudScreen;
    private static Renderer languageScreen;
    /**
     * The screen that updates, rendering and key handling go to. When it is null, handleKeys,
     * updateScreen and drawScreen do nothing.
     */
    private static Renderer currentScreen;
    /**
     * Holds the dialog renderers appended by addDialog. The int message fields below are indices
     * into it, and setScreen takes those indices.
     */
    private static ItemList screenList;
    /**
     * Back stack with a fixed capacity of three, filled by pushScreen and emptied by popScreen.
     * screenStackSize counts the used slots from index 0, so the top entry is at screenStackSize -
     * 1.
     */
    private static Renderer[] screenStack;
    private static int screenStackSize;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Key state seen by the previous handleKeys call. A call with the same state returns at once,
     * so a held key acts once until the state changes; changeState(6) sets it to 0 so the next
     * sample always counts.
     */
    private static int lastKeyState;
    /**
     * Set when the shown screen changes and read through isDirty(). It is cleared on entering the
     * HUD (state 7), on an unknown state and by clearScreens.
     */
    private static boolean isDirty;
    private static MessageBanner messageBox;
    public static World world;
    private static Camera camera;
    /**
     * Rotation of the background camera about the Y axis in degrees, kept in the range 0 to 360 by
     * updateScreen.
     */
    private static float cameraAngle;
    /**
     * Remembered apart from the panel so that a cannon panel built later by buildHudScreen starts
     * with the right visibility.
     */
    private static boolean insideCannonFlag;
    private static UserInterface uiInstance;
    /**
     * Time counter in 1/1024 units of the update step. buildScreens resets it to 0, and drawArrows
     * derives its blink phase from it.
     */
    public static int elapsedTicks;
    private static OptionList languageSelector;
    private static BoundedSpinner levelPicker;
    private static TextEntry gameOverTitle;
    private static LayoutBox timeBonusPanel;
    private static CountText finalScoreValue;
    private static CountText timeBonusValue;
    private static CountText scoreCounter;
    private static CountdownTimer retryButton;
    private static CountdownTimer menuButton;
    private static LabelWidget nameEntry;
    private static LayoutBox highScoreSection;
    private static LayoutBox cannonPanel;
    /**
     * Instruction pages in the order they were added. A page is only present when its text and,
     * where used, its image were found, so the page count depends on the language.
     */
    private static Vector instructionItems;
    private static BoundedSpinner instructionPager;
    /**
     * The ten high-score rows, kept so that setSelectedLevel can switch which row is highlighted.
     */
    private static NumberLabel[] levelEntries;
    /**
     * Indices into screenList of the dialog screens made by reloadScreens. Each is -1 until that
     * dialog has been added.
     */
    public static int highscoreUploadFailedMsg;
    public static int noUploadsMsg;
    public static int uploadSuccessMsg;
    public static int loadingFailedMsg;
    public static int saveOptionsFailedMsg;
    public static int confirmExitMsg;
    public static int restoreDefaultsMsg;
    /**
     * Spacing in pixels between stacked widgets and around icons. Set in the static initializer.
     */
    private static int gapLarge;
    private static int gapMedium;
    private static int gapSmall;
    private static int titleSpacing;
    private static int iconPadding;
    private static String hudInactiveFontName;
    private static String hudActiveFontName;
    private static String headerFontName;
    private static String menuInactiveFontName;
    private static String menuActiveFontName;
    private static String topImagePath;
    private static String bottomImagePath;
    
    private UserInterface() {
    }
    
    /**
     * Width read from the app canvas in initialize; it is 0 until then.
     */
    public static final int getScreenWidth() {
        return screenWidth;
    }
    
    public static final int getScreenHeight() {
        return screenHeight;
    }
    
    /**
     * Must run after App.instance is set and before any build method, because it reads the canvas
     * size and loads the bullet sprites used by drawArrows. A failure loading the background scene
     * is not fatal: world becomes null and tickScreen then skips the background. A failure loading
     * the bullet sheet throws.
     */
    public static final void initialize() {
        if (App.instance == null) {
            throw new RuntimeException("UserInterface.constructor() - App.instance is null. Unable to proceed");
        }
        final Displayable appCanvas = App.instance.appCanvas;
        UserInterface.screenWidth = appCanvas.getWidth();
        UserInterface.screenHeight = appCanvas.getHeight();
        UserInterface.uiInstance = new UserInterface();
        try {
            final Object3D[] objects = AssetLoader.loadModels("/data/ui_background.m3g");
            UserInterface.world = (World)objects[0];
            // The code expects the loaded world's first child to be a Mesh. A ClassCastException
            // here is caught below and leaves world null.
            final Mesh mesh = (Mesh)UserInterface.world.getChild(0);
            final Appearance appearance = mesh.getAppearance(0);
            // Fog is removed, back-face culling is switched off, and depth test and depth write
            // are disabled. As a result the background mesh is drawn from both sides and neither
            // reads nor writes the depth buffer.
            appearance.setFog(null);
            final PolygonMode polygonMode = appearance.getPolygonMode();
            polygonMode.setCulling(PolygonMode.CULL_NONE);
            final CompositingMode compositingMode = appearance.getCompositingMode();
            compositingMode.setDepthTestEnable(false);
            compositingMode.setDepthWriteEnable(false);
            final Background background = UserInterface.world.getBackground();
            background.setColor(-16777216);
            (UserInterface.camera = new Camera()).setParallel(6.0f, 0.5f, -6.0f, 6.0f);
            UserInterface.world.addChild(UserInterface.camera);
            UserInterface.world.setActiveCamera(UserInterface.camera);
        }
        catch (Exception ex) {
            UserInterface.world = null;
        }
        try {
            final String string;
            // Each bullet is a separate Sprite loaded from the same sheet, limited by setRegion to
            // one 13 by 13 cell. The eight cells form a 4 by 2 grid; for example, bulletSprite2 is
            // the cell at x 39, y 0.
            UserInterface.bulletSprite0 = Sprite.load(string = "/data/ui_bullets.png", 0, 0);
            UserInterface.bulletSprite0.setRegion(26, 0, 13, 13);
            UserInterface.bulletSprite1 = Sprite.load(string, 0, 0);
            UserInterface.bulletSprite1.setRegion(26, 13, 13, 13);
            UserInterface.bulletSprite2 = Sprite.load(string, 0, 0);
            UserInterface.bulletSprite2.setRegion(39, 0, 13, 13);
            UserInterface.bulletSprite3 = Sprite.load(string, 0, 0);
            UserInterface.bulletSprite3.setRegion(39, 13, 13, 13);
            UserInterface.bulletSprite4 = Sprite.load(string, 0, 0);
            UserInterface.bulletSprite4.setRegion(0, 0, 13, 13);
            UserInterface.bulletSprite5 = Sprite.load(string, 0, 0);
            UserInterface.bulletSprite5.setRegion(0, 13, 13, 13);
            UserInterface.bulletSprite6 = Sprite.load(string, 0, 0);
            UserInterface.bulletSprite6.setRegion(13, 0, 13, 13);
            UserInterface.bulletSprite7 = Sprite.load(string, 0, 0);
            UserInterface.bulletSprite7.setRegion(13, 13, 13, 13);
        }
        catch (Exception ex2) {
            // Any exception while loading or cutting the sheet ends initialization with this
            // error.
            throw new RuntimeException("UserInterface.init() - Failed to load shared images");
        }
    }
    
    /**
     * Parses the five fonts named by the font name fields, which reloadScreens must fill first. A
     * menu font whose file name equals the matching HUD font name reuses that RichText object
     * instead of parsing the file again. Any parse failure throws with the font's name.
     */
    private static void loadBitmapFonts() {
        UserInterface.hudInactiveFont = new RichText();
        UserInterface.hudActiveFont = new RichText();
        UserInterface.headerFont = new RichText();
        if (!UserInterface.hudInactiveFont.parse("/data/" + UserInterface.hudInactiveFontName)) {
            throw new RuntimeException("UserInterface.loadBitmapFonts() - Failed to load inactive hud font \"" + UserInterface.hudInactiveFontName + "\"");
        }
        if (!UserInterface.hudActiveFont.parse("/data/" + UserInterface.hudActiveFontName)) {
            throw new RuntimeException("UserInterface.loadBitmapFonts() - Failed to load active hud font \"" + UserInterface.hudActiveFontName + "\"");
        }
        if (!UserInterface.headerFont.parse("/data/" + UserInterface.headerFontName)) {
            throw new RuntimeException("UserInterface.loadBitmapFonts() - Failed to load header font \"" + UserInterface.headerFontName + "\"");
        }
        if (UserInterface.menuInactiveFontName.equals(UserInterface.hudInactiveFontName)) {
            UserInterface.menuInactiveFont = UserInterface.hudInactiveFont;
        }
        else {
            UserInterface.menuInactiveFont = new RichText();
            if (!UserInterface.menuInactiveFont.parse("/data/" + UserInterface.menuInactiveFontName)) {
                throw new RuntimeException("UserInterface.loadBitmapFonts() - Failed to load inactive menu font \"" + UserInterface.menuInactiveFontName + "\"");
            }
        }
        if (UserInterface.menuActiveFontName.equals(UserInterface.hudActiveFontName)) {
            UserInterface.menuActiveFont = UserInterface.hudActiveFont;
        }
        else {
            UserInterface.menuActiveFont = new RichText();
            if (!UserInterface.menuActiveFont.parse("/data/" + UserInterface.menuActiveFontName)) {
                throw new RuntimeException("UserInterface.loadBitmapFonts() - Failed to load active menu font \"" + UserInterface.menuActiveFontName + "\"");
            }
        }
    }
    
    /**
     * Builds a full-screen dialog, with a wrapped message above one control, and appends it to
     * screenList. It returns the dialog's index for setScreen. Kind 1 gives a yes/no DualStateItem
     * and kind 0 a single OK TextWidget; both send event n2 to the given listener and start with
     * value n3. Any other kind leaves a dialog with no widget and no focus.
     */
    private static int addDialog(final int n, final String s, final ControlListener list, final int n2, final int n3) {
        final Renderer renderer;
        (renderer = new Renderer()).setSize(-1, -1);
        final WrappedText wrappedText;
        (wrappedText = new WrappedText(s, UserInterface.menuActiveFont, 200)).setAnchor(11);
        // Attaches the message to the control's side and moves it gapMedium pixels further out, so
        // the text keeps a gap from the buttons.
        wrappedText.setOffset(0, -UserInterface.gapMedium);
        wrappedText.setAlignment(10);
        switch (n) {
            case 1: {
                final DualStateItem dualStateItem;
                (dualStateItem = new DualStateItem(Localizer.getMessage("ui_yes"), Localizer.getMessage("ui_no"))).setHandler(list, n2);
                dualStateItem.setValue(n3);
                dualStateItem.setAnchor(10);
                dualStateItem.addChild(wrappedText, 9);
                renderer.addChild(dualStateItem, 10);
                renderer.setFocus(dualStateItem);
                break;
            }
            case 0: {
                final TextWidget textWidget;
                (textWidget = new TextWidget(Localizer.getMessage("ui_ok"))).setHandler(list, n2);
                textWidget.setValue(n3);
                textWidget.setAnchor(10);
                textWidget.addChild(wrappedText, 9);
                renderer.addChild(textWidget, 10);
                renderer.setFocus(textWidget);
                break;
            }
        }
        // The returned index stays valid until unloadScreens clears screenList.
        return UserInterface.screenList.add(renderer);
    }
    
    /**
     * Shows the screen at index n of screenList and pushes the current one, so the back key
     * returns to it. If the lookup throws (for example on an index of -1), nothing has been pushed
     * yet and the catch leaves the current screen and stack unchanged.
     */
    public static final void setScreen(final int n) {
        try {
            final Renderer currentScreen = (Renderer)UserInterface.screenList.get(n);
            if (UserInterface.currentScreen != null) {
                pushScreen(UserInterface.currentScreen);
            }
            UserInterface.currentScreen = currentScreen;
            UserInterface.isDirty = true;
        }
        catch (Exception ex) {}
    }
    
    /**
     * Empties the level list and the dialog list, forgets the font names and every screen, and
     * releases the loaded fonts before requesting garbage collection. Only five of the dialog
     * indices are set back to -1 here; confirmExitMsg and restoreDefaultsMsg keep their values
     * until reloadScreens sets them again.
     */
    public static final void unloadScreens() {
        App.levelList.clear();
        UserInterface.screenList.clear();
        final int highscoreUploadFailedMsg = -1;
        UserInterface.noUploadsMsg = highscoreUploadFailedMsg;
        UserInterface.uploadSuccessMsg = highscoreUploadFailedMsg;
        UserInterface.loadingFailedMsg = highscoreUploadFailedMsg;
        UserInterface.highscoreUploadFailedMsg = highscoreUploadFailedMsg;
        UserInterface.saveOptionsFailedMsg = highscoreUploadFailedMsg;
        UserInterface.hudInactiveFontName = null;
        UserInterface.hudActiveFontName = null;
        UserInterface.headerFontName = null;
        UserInterface.menuInactiveFontName = null;
        UserInterface.menuActiveFontName = null;
        UserInterface.languageScreen = null;
        UserInterface.scoreCounter = null;
        // The value 7 sets all three group bits checked in clearScreens. The HUD, menu and options
        // screens are therefore all dropped, and the back stack is emptied.
        clearScreens(7);
        if (UserInterface.hudInactiveFont != null) {
            UserInterface.hudInactiveFont.release();
            UserInterface.hudInactiveFont = null;
        }
        if (UserInterface.hudActiveFont != null) {
            UserInterface.hudActiveFont.release();
            UserInterface.hudActiveFont = null;
        }
        if (UserInterface.headerFont != null) {
            UserInterface.headerFont.release();
            UserInterface.headerFont = null;
        }
        if (UserInterface.menuInactiveFont != null) {
            UserInterface.menuInactiveFont.release();
            UserInterface.menuInactiveFont = null;
        }
        if (UserInterface.menuActiveFont != null) {
            UserInterface.menuActiveFont.release();
            UserInterface.menuActiveFont = null;
        }
        System.gc();
    }
    
    /**
     * Builds the language choice screen, with one icon per non-empty locale from GameSettings, and
     * makes it current. Each icon sends event 6 with its locale index to App.instance. It throws
     * when no locales are listed, so GameSettings must already hold the locale list.
     */
    public static final void buildLanguageScreen() {
        UserInterface.languageScreen = new Renderer();
        UserInterface.languageScreen.setSize(-1, -1);
        final LayoutBox box;
        (box = new LayoutBox()).setAnchor(10);
        UserInterface.languageScreen.addChild(box, 10);
        // Turns a device locale such as "en-US" into "en_US" before matching it against the listed
        // locales, ignoring case.
        final String replace = System.getProperty("microedition.locale").replace('-', '_');
        final int localeCount;
        if ((localeCount = GameSettings.getLocaleCount()) > 0) {
            LanguageIcon firstIcon = null;
            LanguageIcon selectedIcon = null;
            LanguageIcon previousIcon = null;
            for (int i = 0; i < localeCount; ++i) {
                final String locale;
                if ((locale = GameSettings.getLocale(i)).length() == 0) {
                    continue;
                }
                final LanguageIcon languageIcon;
                (languageIcon = new LanguageIcon(locale)).setHandler(App.instance, 6);
                languageIcon.setValue(i);
                languageIcon.setAnchor(9);
                // Each icon after the first is attached below the previous one and chained to it
                // for up/down focus. That is why only firstIcon is added to the box, and
                // fitToChildren then sizes the box around the whole column.
                if (previousIcon != null) {
                    languageIcon.setOffset(0, UserInterface.gapLarge);
                    previousIcon.addChild(languageIcon, 11);
                    previousIcon.chainTo(languageIcon);
                }
                previousIcon = languageIcon;
                if (locale.equalsIgnoreCase(replace)) {
                    selectedIcon = languageIcon;
                }
                if (firstIcon == null) {
                    firstIcon = languageIcon;
                }
            }
            // fall back to the first listed language when the device locale is not listed
            if (selectedIcon == null) {
                selectedIcon = firstIcon;
            }
            box.addChild(firstIcon, 9);
            box.fitToChildren();
            // Focus starts on the device's language when it is listed.
            UserInterface.languageScreen.setFocus(selectedIcon);
            UserInterface.currentScreen = UserInterface.languageScreen;
            UserInterface.isDirty = true;
            return;
        }
        throw new RuntimeException("UserInterface.showFirstStartLanguageSelectionScreen() - No languages listed in manifest");
    }
    
    /**
     * Builds the main menu, level select, instructions and high-score screens from the current
     * level list and language; buildScreens calls it when bit 1 is set. Each menu entry sends
     * event 0 to uiInstance with the changeState code of its target: 5 for level select, 8 for
     * instructions, 1 for high scores and 4 for options.
     */
    public static final void buildMainMenu() {
        final LevelList levelList = App.levelList;
        UserInterface.mainMenuScreen = new Renderer();
        // The main menu uses 80% of the screen height; for example, 320 pixels gives (int)(320 *
        // 0.8) = 256.
        UserInterface.mainMenuScreen.setSize(-1, (int)(UserInterface.screenHeight * 0.8f));
        final String s = "/data/ui_title.png";
        final ImageSprite imageSprite = new ImageSprite(s);
        // The loader's cached copy of the title image is evicted right after the sprite is made.
        AssetLoader.evictImage(s);
        imageSprite.setAnchor(10);
        UserInterface.mainMenuScreen.addChild(imageSprite, 10);
        final TextWidget textWidget;
        (textWidget = new TextWidget(Localizer.getMessage("ui_menu_start_game"))).setHandler(UserInterface.uiInstance, 0);
        textWidget.setValue(5);
        textWidget.setAnchor(9);
        textWidget.setOffset(0, UserInterface.gapLarge);
        imageSprite.addChild(textWidget, 11);
        final TextWidget textWidget2;
        (textWidget2 = new TextWidget(Localizer.getMessage("ui_menu_instructions"))).setHandler(UserInterface.uiInstance, 0);
        textWidget2.setValue(8);
        textWidget2.setAnchor(9);
        textWidget2.setOffset(0, UserInterface.gapSmall);
        textWidget.addChild(textWidget2, 11);
        final TextWidget textWidget3;
        (textWidget3 = new TextWidget(Localizer.getMessage("ui_menu_highscores"))).setHandler(UserInterface.uiInstance, 0);
        textWidget3.setValue(1);
        textWidget3.setAnchor(9);
        textWidget3.setOffset(0, UserInterface.gapSmall);
        textWidget2.addChild(textWidget3, 11);
        final TextWidget textWidget4;
        (textWidget4 = new TextWidget(Localizer.getMessage("ui_menu_options"))).setHandler(UserInterface.uiInstance, 0);
        textWidget4.setValue(4);
        textWidget4.setAnchor(9);
        textWidget4.setOffset(0, UserInterface.gapSmall);
        textWidget3.addChild(textWidget4, 11);
        final TextWidget textWidget5;
        (textWidget5 = new TextWidget(Localizer.getMessage("ui_menu_quit"))).setHandler(App.instance, 2);
        textWidget5.setAnchor(9);
        textWidget5.setOffset(0, UserInterface.gapSmall);
        textWidget4.addChild(textWidget5, 11);
        // Focus order follows the chainTo links below: start, instructions, high scores, options,
        // quit. Focus starts on start.
        UserInterface.mainMenuScreen.setFocus(textWidget);
        textWidget.chainTo(textWidget2);
        textWidget2.chainTo(textWidget3);
        textWidget3.chainTo(textWidget4);
        textWidget4.chainTo(textWidget5);
        (UserInterface.levelSelectScreen = new Renderer()).setSize(-1, -1);
        final LayoutBox layoutBox;
        (layoutBox = new LayoutBox()).setAnchor(10);
        UserInterface.levelSelectScreen.addChild(layoutBox, 10);
        final TextEntry titleTextEntry;
        (titleTextEntry = new TextEntry(Localizer.getMessage("ui_select_level"), UserInterface.headerFont)).setAnchor(9);
        titleTextEntry.setSpacing(UserInterface.titleSpacing);
        layoutBox.addChild(titleTextEntry, 9);
        final int count;
        // Each level entry sends event 0 to the level list with its level index as the value.
        // Entries are attached one below another under the title.
        if ((count = levelList.getCount()) > 0) {
            final String s2;
            if ((s2 = levelList.getName(0)) != null) {
                final TextWidget firstLevel;
                (firstLevel = new TextWidget(s2)).setHandler(levelList, 0);
                firstLevel.setValue(0);
                firstLevel.setAnchor(9);
                firstLevel.setOffset(0, UserInterface.gapMedium);
                titleTextEntry.addChild(firstLevel, 11);
                UserInterface.levelSelectScreen.setFocus(firstLevel);
                TextWidget previousLevel = firstLevel;
                String levelName;
                // stop at the first level without a name
                for (int i = 1; i < count && (levelName = levelList.getName(i)) != null; ++i) {
                    final TextWidget levelWidget;
                    (levelWidget = new TextWidget(levelName)).setHandler(levelList, 0);
                    levelWidget.setValue(i);
                    levelWidget.setAnchor(9);
                    levelWidget.setOffset(0, UserInterface.gapSmall);
                    previousLevel.addChild(levelWidget, 11);
                    previousLevel.chainTo(levelWidget);
                    previousLevel = levelWidget;
                }
            }
        }
        else {
            // With no levels, a single entry is shown. Its event 1 to uiInstance just returns to
            // the previous screen.
            final TextWidget textWidget6;
            (textWidget6 = new TextWidget(Localizer.getMessage("ui_no_levels_found"))).setHandler(UserInterface.uiInstance, 1);
            textWidget6.setAnchor(9);
            textWidget6.setOffset(0, UserInterface.gapMedium);
            titleTextEntry.addChild(textWidget6, 11);
            UserInterface.levelSelectScreen.setFocus(textWidget6);
        }
        layoutBox.fitToChildren();
        (UserInterface.instructionsScreen = new Renderer()).setSize(-1, -1);
        // Up to nine pages. Title-and-image pages alternate with text pages, and a page is skipped
        // when its message key yields "???" or its image did not load.
        UserInterface.instructionItems = new Vector(9);
        // Index of the page shown first; selectInstruction(n) near the end shows it.
        int n = 0;
        final ImageSprite imageSprite2 = new ImageSprite("/data/ui_ball.png");
        AssetLoader.evictImage("/data/ui_ball.png");
        final String message = Localizer.getMessage("ui_menu_instructions");
        if (imageSprite2.isLoaded() && !message.equals("???")) {
            final WrappedText wrappedText;
            (wrappedText = new WrappedText(message, UserInterface.menuActiveFont, 200)).setPadding(0);
            wrappedText.setAlignment(9);
            wrappedText.setAnchor(9);
            imageSprite2.setAnchor(11);
            imageSprite2.setOffset(0, -UserInterface.gapSmall);
            // Centres the title-and-image pair vertically. For example, text height 20, image
            // height 30 and gap 3 give (53 >> 1) - 20 = 6, so the text moves down 6 pixels to
            // balance the image hung above it.
            wrappedText.setOffset(0, (wrappedText.getHeight() + imageSprite2.getHeight() + UserInterface.gapSmall >> 1) - wrappedText.getHeight());
            wrappedText.addChild(imageSprite2, 9);
            wrappedText.setVisible(false);
            // Pages start hidden, and selectInstruction makes only the chosen one visible.
            UserInterface.instructionsScreen.addChild(wrappedText, 10);
            UserInterface.instructionItems.addElement(wrappedText);
        }
        String s3;
        // The localized names of the four direction keys fill the placeholders of the controls
        // text.
        if (!(s3 = Localizer.formatMessage("ui_instruction_controls", new Object[] { Localizer.getMessage("button_left"), Localizer.getMessage("button_right"), Localizer.getMessage("button_up"), Localizer.getMessage("button_down") })).equals("???")) {
            final WrappedText wrappedText2;
            (wrappedText2 = new WrappedText(s3, UserInterface.menuInactiveFont, 200)).setPadding(0);
            wrappedText2.setAlignment(6);
            wrappedText2.setAnchor(10);
            wrappedText2.setVisible(false);
            UserInterface.instructionsScreen.addChild(wrappedText2, 10);
            UserInterface.instructionItems.addElement(wrappedText2);
        }
        String s4;
        if (!(s4 = Localizer.formatMessage("ui_instruction_gameover", new Object[] { Localizer.getMessage("button_back") })).equals("???")) {
            final WrappedText wrappedText3;
            (wrappedText3 = new WrappedText(s4, UserInterface.menuInactiveFont, 200)).setPadding(0);
            wrappedText3.setAlignment(6);
            wrappedText3.setAnchor(10);
            wrappedText3.setVisible(false);
            UserInterface.instructionsScreen.addChild(wrappedText3, 10);
            UserInterface.instructionItems.addElement(wrappedText3);
        }
        final ImageSprite imageSprite3 = new ImageSprite("/data/ui_goal_pickup.png");
        AssetLoader.evictImage("/data/ui_goal_pickup.png");
        final String s5 = Localizer.getMessage("hud_goals");
        if (imageSprite3.isLoaded() && !s5.equals("???")) {
            final WrappedText wrappedText4;
            (wrappedText4 = new WrappedText(s5, UserInterface.menuActiveFont, 200)).setPadding(0);
            wrappedText4.setAlignment(9);
            wrappedText4.setAnchor(9);
            imageSprite3.setAnchor(11);
            imageSprite3.setOffset(0, -UserInterface.gapSmall);
            wrappedText4.setOffset(0, (wrappedText4.getHeight() + imageSprite3.getHeight() + UserInterface.gapSmall >> 1) - wrappedText4.getHeight());
            wrappedText4.addChild(imageSprite3, 9);
            wrappedText4.setVisible(false);
            UserInterface.instructionsScreen.addChild(wrappedText4, 10);
            UserInterface.instructionItems.addElement(wrappedText4);
        }
        String s6;
        if (!(s6 = Localizer.getMessage("ui_instruction_gameplay")).equals("???")) {
            final WrappedText wrappedText5;
            (wrappedText5 = new WrappedText(s6, UserInterface.menuInactiveFont, 200)).setPadding(0);
            wrappedText5.setAlignment(6);
            wrappedText5.setAnchor(10);
            wrappedText5.setVisible(false);
            UserInterface.instructionsScreen.addChild(wrappedText5, 10);
            UserInterface.instructionItems.addElement(wrappedText5);
        }
        final ImageSprite imageSprite4 = new ImageSprite("/data/ui_boost_instruction.png");
        AssetLoader.evictImage("/data/ui_boost_instruction.png");
        final String s7 = Localizer.getMessage("hud_boost");
        if (imageSprite4.isLoaded() && !s7.equals("???")) {
            final WrappedText wrappedText6;
            (wrappedText6 = new WrappedText(s7, UserInterface.menuActiveFont, 200)).setPadding(0);
            wrappedText6.setAlignment(9);
            wrappedText6.setAnchor(9);
            imageSprite4.setAnchor(11);
            imageSprite4.setOffset(0, -UserInterface.gapSmall);
            wrappedText6.setOffset(0, (wrappedText6.getHeight() + imageSprite4.getHeight() + UserInterface.gapSmall >> 1) - wrappedText6.getHeight());
            wrappedText6.addChild(imageSprite4, 9);
            wrappedText6.setVisible(false);
            UserInterface.instructionsScreen.addChild(wrappedText6, 10);
            UserInterface.instructionItems.addElement(wrappedText6);
        }
        String s8;
        if (!(s8 = Localizer.formatMessage("ui_instruction_boost", new Object[] { Localizer.getMessage("button_rsk") })).equals("???")) {
            final WrappedText wrappedText7;
            (wrappedText7 = new WrappedText(s8, UserInterface.menuInactiveFont, 200)).setPadding(0);
            wrappedText7.setAlignment(6);
            wrappedText7.setAnchor(10);
            wrappedText7.setVisible(false);
            UserInterface.instructionsScreen.addChild(wrappedText7, 10);
            UserInterface.instructionItems.addElement(wrappedText7);
        }
        final ImageSprite imageSprite5 = new ImageSprite("/data/mult_sprites.png");
        final String s9 = Localizer.getMessage("hud_powerups");
        if (imageSprite5.isLoaded() && !s9.equals("???")) {
            final WrappedText wrappedText8;
            (wrappedText8 = new WrappedText(s9, UserInterface.menuActiveFont, 200)).setPadding(0);
            wrappedText8.setAlignment(9);
            wrappedText8.setAnchor(9);
            imageSprite5.setBounds(64, 64, 64, 64);
            imageSprite5.setAnchor(11);
            imageSprite5.setOffset(0, -UserInterface.gapSmall);
            wrappedText8.setOffset(0, (wrappedText8.getHeight() + imageSprite5.getHeight() + UserInterface.gapSmall >> 1) - wrappedText8.getHeight());
            wrappedText8.addChild(imageSprite5, 9);
            wrappedText8.setVisible(false);
            UserInterface.instructionsScreen.addChild(wrappedText8, 10);
            UserInterface.instructionItems.addElement(wrappedText8);
        }
        String s10;
        if (!(s10 = Localizer.formatMessage("ui_instruction_powerups", new Object[] { Localizer.getMessage("button_c") })).equals("???")) {
            final WrappedText wrappedText9;
            (wrappedText9 = new WrappedText(s10, UserInterface.menuInactiveFont, 200)).setPadding(0);
            wrappedText9.setAlignment(6);
            wrappedText9.setAnchor(10);
            wrappedText9.setVisible(false);
            UserInterface.instructionsScreen.addChild(wrappedText9, 10);
            UserInterface.instructionItems.addElement(wrappedText9);
        }
        (UserInterface.instructionPager = new BoundedSpinner(204, 0, getInstructionCount() - 1, false)).setHandler(UserInterface.uiInstance, 6);
        UserInterface.instructionPager.setAnchor(10);
        UserInterface.instructionsScreen.addChild(UserInterface.instructionPager, 10);
        UserInterface.instructionsScreen.setFocus(UserInterface.instructionPager);
        selectInstruction(n);
        (UserInterface.highscoreScreen = new Renderer()).setSize(-1, -1);
        final LayoutBox layoutBox2;
        (layoutBox2 = new LayoutBox()).setAnchor(10);
        UserInterface.highscoreScreen.addChild(layoutBox2, 10);
        final TextEntry textEntry;
        (textEntry = new TextEntry(Localizer.getMessage("ui_highscores"), UserInterface.headerFont)).setAnchor(9);
        textEntry.setSpacing(UserInterface.titleSpacing);
        layoutBox2.addChild(textEntry, 9);
        final DynamicLabel dynamicLabel;
        (dynamicLabel = new DynamicLabel(levelList, UserInterface.menuInactiveFont)).setAnchor(9);
        dynamicLabel.setOffset(0, UserInterface.gapSmall);
        textEntry.addChild(dynamicLabel, 11);
        (UserInterface.levelPicker = new BoundedSpinner(textEntry.getWidth(), 0, levelList.getCount() - 1, true)).setHandler(UserInterface.uiInstance, 5);
        UserInterface.levelPicker.setAnchor(10);
        textEntry.addChild(UserInterface.levelPicker, 10);
        UserInterface.highscoreScreen.setFocus(UserInterface.levelPicker);
        LayoutNode layoutNode = textEntry;
        // Ten rows, each made of a rank label and a score text bound to the level list by row
        // index. Each row is attached under the one before it, starting from the title.
        UserInterface.levelEntries = new NumberLabel[10];
        for (int n2 = 0; n2 < UserInterface.levelEntries.length; ++n2) {
            final NumberLabel numberLabel = new NumberLabel();
            UserInterface.levelEntries[n2] = numberLabel;
            numberLabel.setListener(levelList, 0);
            numberLabel.setOffset(n2);
            numberLabel.setAnchor(5);
            final CountText countText;
            (countText = new CountText()).setListener(levelList, 1);
            countText.setOffset(n2);
            countText.setAnchor(13);
            final LayoutBox box2;
            (box2 = new LayoutBox()).setAnchor(9);
            // Row width is label width + 10 + score width, so the two parts anchored at opposite
            // sides keep a gap of 10 pixels.
            box2.setSize(numberLabel.getWidth() + 10 + countText.getWidth(), numberLabel.getHeight());
            // The first row also has to clear the level name label: gapMedium + its height +
            // gapSmall, for example 10 + 12 + 3 = 25 pixels.
            box2.setOffset(0, (n2 == 0) ? (UserInterface.gapMedium + dynamicLabel.getHeight() + UserInterface.gapSmall) : UserInterface.gapSmall);
            box2.addChild(numberLabel, 5);
            box2.addChild(countText, 13);
            layoutNode.addChild(box2, 11);
            layoutNode = box2;
        }
        layoutBox2.fitToChildren();
    }
    
    /**
     * Builds the HUD frame images and the pause, game-over and in-game HUD screens; buildScreens
     * calls it when bit 2 is set. confirmExitMsg must already hold the exit dialog's index, which
     * reloadScreens ensures by adding the dialogs before building.
     */
    public static final void buildHudScreen() {
        UserInterface.topImagePath = "/data/" + Localizer.getMessage("file_image_hud_top");
        UserInterface.bottomImagePath = "/data/hud_bottom.png";
        UserInterface.hudTopImage = Sprite.load(UserInterface.topImagePath, 0, 0);
        AssetLoader.evictImage(UserInterface.topImagePath);
        // Falls back to the default top image when the localized one is not found.
        if (UserInterface.hudTopImage == null) {
            UserInterface.hudTopImage = Sprite.load("/data/hud_top_en_us.png", 0, 0);
        }
        UserInterface.hudBottomImage = Sprite.load(UserInterface.bottomImagePath, 0, 0);
        AssetLoader.evictImage(UserInterface.bottomImagePath);
        // Pins the bottom image to the lower edge of the screen; for example, a 40-pixel image on
        // a 320-pixel screen gets y = 280.
        UserInterface.hudBottomImage.setPosition(0, UserInterface.screenHeight - UserInterface.hudBottomImage.height);
        final Avatar instance = Avatar.getInstance();
        (UserInterface.pauseScreen = new Renderer()).setSize(-1, -1);
        final LayoutBox layoutBox;
        (layoutBox = new LayoutBox()).setAnchor(10);
        UserInterface.pauseScreen.addChild(layoutBox, 10);
        final TextEntry textEntry;
        (textEntry = new TextEntry(Localizer.getMessage("ui_game_paused"), UserInterface.headerFont)).setAnchor(9);
        textEntry.setSpacing(UserInterface.titleSpacing);
        layoutBox.addChild(textEntry, 9);
        final TextWidget textWidget;
        (textWidget = new TextWidget(Localizer.getMessage("ui_menu_resume_game"))).setHandler(App.instance, 0);
        textWidget.setAnchor(9);
        textWidget.setOffset(0, UserInterface.gapMedium);
        textEntry.addChild(textWidget, 11);
        final TextWidget textWidget2;
        (textWidget2 = new TextWidget(Localizer.getMessage("ui_menu_options"))).setHandler(UserInterface.uiInstance, 0);
        textWidget2.setValue(4);
        textWidget2.setAnchor(9);
        textWidget2.setOffset(0, UserInterface.gapSmall);
        textWidget.addChild(textWidget2, 11);
        final TextWidget textWidget3;
        (textWidget3 = new TextWidget(Localizer.getMessage("ui_menu_exit_game"))).setHandler(UserInterface.uiInstance, 3);
        textWidget3.setValue(UserInterface.confirmExitMsg);
        textWidget3.setAnchor(9);
        textWidget3.setOffset(0, UserInterface.gapSmall);
        UserInterface.pauseScreen.setFocus(textWidget);
        textWidget.chainTo(textWidget2);
        textWidget2.addChild(textWidget3, 11);
        textWidget2.chainTo(textWidget3);
        layoutBox.fitToChildren();
        (UserInterface.gameOverScreen = new Renderer()).setSize(-1, -1);
        final LayoutBox layoutBox2;
        (layoutBox2 = new LayoutBox()).setAnchor(10);
        UserInterface.gameOverScreen.addChild(layoutBox2, 10);
        (UserInterface.gameOverTitle = new TextEntry(Messages.gameOverText, UserInterface.headerFont)).setAnchor(9);
        UserInterface.gameOverTitle.setSpacing(UserInterface.titleSpacing);
        layoutBox2.addChild(UserInterface.gameOverTitle, 9);
        final TextEntry textEntry2;
        (textEntry2 = new TextEntry(Localizer.getMessage("ui_final_score"), UserInterface.hudActiveFont)).setAnchor(6);
        (UserInterface.finalScoreValue = new CountText()).setListener(instance, 0);
        UserInterface.finalScoreValue.setAnchor(6);
        UserInterface.finalScoreValue.setOffset(UserInterface.gapMedium, 0);
        textEntry2.addChild(UserInterface.finalScoreValue, 14);
        final LayoutBox layoutBox3;
        (layoutBox3 = new LayoutBox()).setAnchor(9);
        layoutBox3.setOffset(0, UserInterface.gapMedium + UserInterface.gapMedium);
        layoutBox3.addChild(textEntry2, 6);
        layoutBox3.fitToChildren();
        UserInterface.gameOverTitle.addChild(layoutBox3, 11);
        final TextEntry textEntry3;
        (textEntry3 = new TextEntry(Localizer.getMessage("ui_time_bonus"), UserInterface.hudActiveFont)).setAnchor(6);
        (UserInterface.timeBonusValue = new CountText()).setAnchor(6);
        UserInterface.timeBonusValue.setOffset(UserInterface.gapMedium, 0);
        textEntry3.addChild(UserInterface.timeBonusValue, 14);
        (UserInterface.timeBonusPanel = new LayoutBox()).setAnchor(15);
        UserInterface.timeBonusPanel.setOffset(0, UserInterface.gapSmall);
        UserInterface.timeBonusPanel.addChild(textEntry3, 6);
        UserInterface.timeBonusPanel.fitToChildren();
        UserInterface.timeBonusPanel.setVisible(false);
        layoutBox3.addChild(UserInterface.timeBonusPanel, 13);
        final TextEntry textEntry4;
        (textEntry4 = new TextEntry(Localizer.getMessage("ui_new_high_score"), UserInterface.menuActiveFont)).setAnchor(9);
        final TextEntry textEntry5;
        (textEntry5 = new TextEntry(Localizer.getMessage("ui_enter_name"), UserInterface.menuActiveFont)).setAnchor(9);
        textEntry5.setOffset(0, UserInterface.gapSmall);
        textEntry4.addChild(textEntry5, 11);
        (UserInterface.nameEntry = new LabelWidget()).setHandler(App.levelList, 1);
        UserInterface.nameEntry.setAnchor(9);
        UserInterface.nameEntry.setOffset(0, UserInterface.gapSmall);
        UserInterface.nameEntry.chainTo(UserInterface.nameEntry);
        textEntry5.addChild(UserInterface.nameEntry, 11);
        (UserInterface.highScoreSection = new LayoutBox()).setAnchor(9);
        UserInterface.highScoreSection.setOffset(0, UserInterface.gapMedium);
        UserInterface.highScoreSection.addChild(textEntry4, 9);
        UserInterface.highScoreSection.fitToChildren();
        // The high-score section starts hidden; only checkForHighScore shows it.
        UserInterface.highScoreSection.setVisible(false);
        layoutBox3.addChild(UserInterface.highScoreSection, 11);
        (UserInterface.menuButton = new CountdownTimer()).setHandler(UserInterface.uiInstance, 7);
        UserInterface.gameOverScreen.addChild(UserInterface.menuButton, 5);
        (UserInterface.retryButton = new CountdownTimer()).setHandler(App.instance, 3);
        UserInterface.gameOverScreen.addChild(UserInterface.retryButton, 5);
        UserInterface.gameOverScreen.setFocus(UserInterface.retryButton);
        layoutBox2.fitToChildren();
        (UserInterface.gameHudScreen = new Renderer()).setSize(-1, -1);
        final TimerDisplay timerDisplay;
        (timerDisplay = new TimerDisplay()).setListener(instance, 5);
        timerDisplay.setAnchor(5);
        timerDisplay.setOffset(3, 2);
        UserInterface.gameHudScreen.addChild(timerDisplay, 5);
        final TimeDisplay timeDisplay;
        (timeDisplay = new TimeDisplay()).setListener(instance, 3);
        timeDisplay.setAnchor(9);
        timeDisplay.setOffset(0, 2);
        UserInterface.gameHudScreen.addChild(timeDisplay, 9);
        UserInterface.scoreCounter = null;
        (UserInterface.scoreCounter = new CountText()).setListener(instance, 0);
        UserInterface.scoreCounter.setAnchor(13);
        UserInterface.scoreCounter.setOffset(-3, 2);
        UserInterface.gameHudScreen.addChild(UserInterface.scoreCounter, 13);
        final BonusHud bonusHud;
        (bonusHud = new BonusHud()).setListener(instance, 1);
        bonusHud.setAnchor(13);
        bonusHud.setOffset(1, -2);
        UserInterface.scoreCounter.addChild(bonusHud, 15);
        final PowerUpHud powerUpHud;
        (powerUpHud = new PowerUpHud()).setListener(instance, 4);
        // The two power-up displays take slots 0 and 1, and the second is attached beside the
        // first.
        powerUpHud.setOffset(0);
        powerUpHud.setAnchor(7);
        powerUpHud.setOffset(2, -2);
        UserInterface.gameHudScreen.addChild(powerUpHud, 7);
        final PowerUpHud powerUpHud2;
        (powerUpHud2 = new PowerUpHud()).setListener(instance, 4);
        powerUpHud2.setOffset(1);
        powerUpHud2.setAnchor(5);
        powerUpHud2.setOffset(-1, 0);
        powerUpHud.addChild(powerUpHud2, 13);
        final BoostMeterHud boostMeterHud;
        (boostMeterHud = new BoostMeterHud()).setListener(instance, 2);
        boostMeterHud.setAnchor(15);
        boostMeterHud.setOffset(-2, -2);
        UserInterface.gameHudScreen.addChild(boostMeterHud, 15);
        final ImageSprite cannonImage;
        (cannonImage = new ImageSprite("/data/" + Localizer.getMessage("file_image_hud_inside_cannon"))).setAnchor(9);
        final CannonMeter cannonMeter;
        (cannonMeter = new CannonMeter()).setListener(instance, 6);
        cannonMeter.setAnchor(9);
        cannonMeter.setOffset(0, UserInterface.gapSmall);
        cannonImage.addChild(cannonMeter, 11);
        (UserInterface.cannonPanel = new LayoutBox()).setAnchor(9);
        // The cannon panel is offset by -190 vertically. Its visibility follows insideCannonFlag,
        // so a setInsideCannon call made before this build still applies.
        UserInterface.cannonPanel.setOffset(0, -190);
        UserInterface.cannonPanel.addChild(cannonImage, 9);
        UserInterface.cannonPanel.fitToChildren();
        UserInterface.cannonPanel.setVisible(UserInterface.insideCannonFlag);
        UserInterface.gameHudScreen.addChild(UserInterface.cannonPanel, 11);
    }
    
    /**
     * Builds the options screen: a language list, sensitivity and music sliders, and a
     * restore-defaults entry, focused in that order. Language changes send event 2 to uiInstance,
     * and the sliders report to App.instance as events 4 and 5. Restore defaults shows the
     * restoreDefaultsMsg dialog, so reloadScreens must add that dialog before building.
     */
    public static final void buildOptionsScreen() {
        (UserInterface.optionsScreen = new Renderer()).setSize(-1, -1);
        final LayoutBox layoutBox;
        (layoutBox = new LayoutBox()).setAnchor(10);
        UserInterface.optionsScreen.addChild(layoutBox, 10);
        final TextEntry textEntry;
        (textEntry = new TextEntry(Localizer.getMessage("ui_game_options"), UserInterface.headerFont)).setAnchor(9);
        textEntry.setSpacing(UserInterface.titleSpacing);
        layoutBox.addChild(textEntry, 9);
        (UserInterface.languageSelector = new OptionList(Localizer.getMessage("ui_menu_display_language"))).setWidth(200);
        for (int localeCount = GameSettings.getLocaleCount(), i = 0; i < localeCount; ++i) {
            final String lowerCase = GameSettings.getLocale(i).toLowerCase();
            final String message;
            // A language is shown by its localized name when a "ui_language_<code>" message
            // exists; otherwise the lower-cased locale code itself is shown.
            if ((message = Localizer.getMessage("ui_language_" + lowerCase)).equals("???")) {
                UserInterface.languageSelector.addEntry(lowerCase, i);
            }
            else {
                UserInterface.languageSelector.addEntry(message, i);
            }
        }
        // Starts on the saved language, so handleKeys can tell on leaving whether the choice
        // differs from it.
        UserInterface.languageSelector.setValue(GameSettings.getLanguageIndex());
        UserInterface.languageSelector.setAnchor(9);
        UserInterface.languageSelector.setOffset(0, UserInterface.gapMedium);
        UserInterface.languageSelector.setHandler(UserInterface.uiInstance, 2);
        textEntry.addChild(UserInterface.languageSelector, 11);
        final SliderControl sliderControl;
        (sliderControl = new SliderControl(Localizer.getMessage("ui_menu_turn_sensitivity"), 5, 10, false)).setHandler(App.instance, 4);
        sliderControl.setAnchor(9);
        sliderControl.setOffset(0, UserInterface.gapMedium);
        sliderControl.setValue(GameSettings.sensitivity);
        UserInterface.languageSelector.addChild(sliderControl, 11);
        final SliderControl sliderControl2;
        (sliderControl2 = new SliderControl(Localizer.getMessage("ui_menu_music_level"), 5, 100, true)).setHandler(App.instance, 5);
        sliderControl2.setAnchor(9);
        sliderControl2.setOffset(0, UserInterface.gapMedium);
        sliderControl2.setValue(GameSettings.sound);
        sliderControl.addChild(sliderControl2, 11);
        final TextWidget textWidget;
        (textWidget = new TextWidget(Localizer.getMessage("ui_menu_restore_default_options"))).setHandler(UserInterface.uiInstance, 3);
        textWidget.setValue(UserInterface.restoreDefaultsMsg);
        textWidget.setAnchor(9);
        textWidget.setOffset(0, UserInterface.gapMedium);
        sliderControl2.addChild(textWidget, 11);
        UserInterface.optionsScreen.setFocus(UserInterface.languageSelector);
        UserInterface.languageSelector.chainTo(sliderControl);
        sliderControl.chainTo(sliderControl2);
        sliderControl2.chainTo(textWidget);
        layoutBox.fitToChildren();
    }
    
    /**
     * Rebuilds all language-dependent state in order: strings, fonts, level list, dialogs and
     * screens, since each step reads what the one before it loaded. With b true the HUD group is
     * built (0x4 | 2 = 6); otherwise the menu group is built (0x4 | 1 = 5). The options screen is
     * built in both cases.
     */
    public static final void reloadScreens(final boolean b) {
        unloadScreens();
        Localizer.setLanguage(GameSettings.language.toString());
        Messages.loadStrings();
        UserInterface.hudInactiveFontName = Localizer.getMessage("file_font_hud_inactive");
        UserInterface.hudActiveFontName = Localizer.getMessage("file_font_hud_active");
        UserInterface.headerFontName = Localizer.getMessage("file_font_ui_header");
        UserInterface.menuInactiveFontName = Localizer.getMessage("file_font_ui_inactive");
        UserInterface.menuActiveFontName = Localizer.getMessage("file_font_ui_active");
        // Any font key missing from the language file ("???") gets a built-in default file name
        // before loading.
        applyDefaultFontNames();
        loadBitmapFonts();
        App.levelList.rebuildListForLanguage();
        UserInterface.loadingFailedMsg = addDialog(0, Localizer.getMessage("ui_loading_failed"), UserInterface.uiInstance, 1, 0);
        UserInterface.saveOptionsFailedMsg = addDialog(0, Localizer.getMessage("ui_save_options_failed"), UserInterface.uiInstance, 1, 0);
        UserInterface.highscoreUploadFailedMsg = addDialog(0, Localizer.getMessage("ui_highscore_upload_failed"), UserInterface.uiInstance, 1, 0);
        UserInterface.noUploadsMsg = addDialog(0, Localizer.getMessage("ui_highscore_upload_no_uploads"), UserInterface.uiInstance, 1, 0);
        UserInterface.uploadSuccessMsg = addDialog(0, Localizer.getMessage("ui_highscore_upload_successful"), UserInterface.uiInstance, 1, 0);
        // The confirm-exit dialog answers App.instance with event 1. The upload confirmation goes
        // to the level list with event 2, and its index is not kept. Restore defaults answers
        // uiInstance with event 4.
        UserInterface.confirmExitMsg = addDialog(1, Localizer.getMessage("ui_confirm_exit_game"), App.instance, 1, 0);
        addDialog(1, Localizer.getMessage("ui_confirm_upload_highscores"), App.levelList, 2, 0);
        UserInterface.restoreDefaultsMsg = addDialog(1, Localizer.getMessage("ui_confirm_restore_default_options"), UserInterface.uiInstance, 4, 0);
        buildScreens(0x4 | (b ? 2 : 1));
    }
    
    /**
     * Empties the back stack and the current screen, then drops the screen groups selected by n.
     * Bit 2 drops the HUD images and the pause, game-over and HUD screens; bit 1 drops the menu,
     * level select, instructions and high-score screens; bit 4 drops the options screen. The
     * message banner is reset, not dropped, because the static initializer creates it only once.
     */
    public static final void clearScreens(final int n) {
        clearScreenStack();
        UserInterface.currentScreen = null;
        if ((n & 0x2) != 0x0) {
            UserInterface.hudTopImage = null;
            UserInterface.hudBottomImage = null;
            if (UserInterface.messageBox != null) {
                UserInterface.messageBox.reset();
            }
            UserInterface.pauseScreen = null;
            UserInterface.gameOverScreen = null;
            UserInterface.gameHudScreen = null;
            UserInterface.gameOverTitle = null;
            UserInterface.timeBonusPanel = null;
            UserInterface.finalScoreValue = null;
            UserInterface.timeBonusValue = null;
            UserInterface.retryButton = null;
            UserInterface.menuButton = null;
            UserInterface.nameEntry = null;
            UserInterface.highScoreSection = null;
            UserInterface.cannonPanel = null;
        }
        if ((n & 0x1) != 0x0) {
            UserInterface.mainMenuScreen = null;
            UserInterface.highscoreScreen = null;
            UserInterface.levelSelectScreen = null;
            UserInterface.instructionsScreen = null;
            UserInterface.levelPicker = null;
            UserInterface.instructionItems = null;
            UserInterface.instructionPager = null;
            UserInterface.levelEntries = null;
        }
        if ((n & 0x4) != 0x0) {
            UserInterface.languageSelector = null;
            UserInterface.optionsScreen = null;
        }
        UserInterface.isDirty = false;
        System.gc();
    }
    
    /**
     * Builds the groups selected by n, using the same bits as clearScreens, with options built
     * first; an n of 0 does nothing. The Localizer language is set before building and reset
     * afterwards, and the tick counter restarts at 0.
     */
    public static final void buildScreens(final int n) {
        if (n == 0) {
            return;
        }
        Localizer.setLanguage(GameSettings.language.toString());
        if ((n & 0x4) != 0x0) {
            buildOptionsScreen();
        }
        if ((n & 0x1) != 0x0) {
            buildMainMenu();
        }
        if ((n & 0x2) != 0x0) {
            buildHudScreen();
        }
        Localizer.reset();
        System.gc();
        UserInterface.elapsedTicks = 0;
    }
    
    /**
     * Advances the current screen by step n, plus the message banner while the HUD is shown. It
     * also turns the background camera unless the Level state is 2. Nothing moves while no screen
     * is current.
     */
    public static final void updateScreen(final float n) {
        if (UserInterface.currentScreen == null) {
            return;
        }
        // For example, n = 0.05 adds 51 ticks, since 51.2 is truncated.
        UserInterface.elapsedTicks += (int)(n * 1024.0f);
        UserInterface.currentScreen.update(n);
        if (UserInterface.currentScreen == UserInterface.gameHudScreen && UserInterface.gameHudScreen != null && UserInterface.messageBox != null) {
            UserInterface.messageBox.update(n);
        }
        if (Level.getState() != 2 && UserInterface.camera != null) {
            // The camera turns 7 degrees per unit of n. Subtracting 360 once keeps the angle below
            // 360 for any step under 360 / 7.
            UserInterface.cameraAngle += n * 7.0f;
            if (UserInterface.cameraAngle >= 360.0f) {
                UserInterface.cameraAngle -= 360.0f;
            }
            UserInterface.camera.setOrientation(UserInterface.cameraAngle, 0.0f, 1.0f, 0.0f);
        }
    }
    
    /**
     * Fills the rectangles of the HUD top and bottom images with a solid colour on the current
     * graphics. changeState does this when moving to the pause or game-over screen. It needs both
     * images and a graphics object set by paint.
     */
    public static final void drawHudImages() {
        if (UserInterface.hudTopImage != null && UserInterface.hudBottomImage != null && Sprite.graphics != null) {
            Sprite.graphics.setColor(-16777216);
            Sprite.graphics.fillRect(UserInterface.hudTopImage.x, UserInterface.hudTopImage.y, UserInterface.hudTopImage.width, UserInterface.hudTopImage.height);
            Sprite.graphics.fillRect(UserInterface.hudBottomImage.x, UserInterface.hudBottomImage.y, UserInterface.hudBottomImage.width, UserInterface.hudBottomImage.height);
        }
    }
    
    /**
     * Stores the graphics for the Sprite drawing calls, and restores the caller's clip afterwards,
     * since drawing may change it.
     */
    public static final void paint(final Graphics graphics) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        Sprite.graphics = graphics;
        drawScreen();
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    /**
     * Renders the 3D background behind the current screen. It is skipped when there is no screen,
     * during Level state 2, or when the background failed to load.
     */
    public static final void tickScreen() {
        if (UserInterface.currentScreen != null && Level.getState() != 2 && UserInterface.world != null) {
            UserInterface.currentScreen.renderBackground();
        }
    }
    
    public static final void drawScreen() {
        if (UserInterface.currentScreen != null) {
            final int n;
            // The frame images and the message banner belong only to the HUD screen, and the
            // banner is drawn on top of the widgets.
            if ((n = ((UserInterface.currentScreen == UserInterface.gameHudScreen && UserInterface.gameHudScreen != null && UserInterface.messageBox != null) ? 1 : 0)) != 0) {
                UserInterface.hudTopImage.draw();
                UserInterface.hudBottomImage.draw();
            }
            UserInterface.currentScreen.render();
            if (n != 0) {
                UserInterface.messageBox.draw();
            }
        }
    }
    
    /**
     * Throughout this class, "???" is what Localizer returns for a missing key. Each font name
     * with that value is replaced with a built-in file.
     */
    private static void applyDefaultFontNames() {
        if (UserInterface.hudInactiveFontName.equals("???")) {
            UserInterface.hudInactiveFontName = "font_small_european.fnt";
        }
        if (UserInterface.hudActiveFontName.equals("???")) {
            UserInterface.hudActiveFontName = "font_small_glow_european.fnt";
        }
        if (UserInterface.headerFontName.equals("???")) {
            UserInterface.headerFontName = "font_big.fnt";
        }
        if (UserInterface.menuInactiveFontName.equals("???")) {
            UserInterface.menuInactiveFontName = "font_small_european.fnt";
        }
        if (UserInterface.menuActiveFontName.equals("???")) {
            UserInterface.menuActiveFontName = "font_small_glow_european.fnt";
        }
    }
    
    public static final boolean isDirty() {
        return UserInterface.isDirty;
    }
    
    /**
     * Handles one input sample. Bit 0x8000 of released acts as back; then up/down move focus,
     * left/right change the focused value, and fire or bit 0x2000 activates it. Back on the
     * options screen saves the settings first. When the back stack is empty, back resumes from
     * pause, activates the focused widget on the game-over screen, and quits from the main menu or
     * language screen.
     */
    public static final void handleKeys(final int released, final int keyStates) {
        if (keyStates == UserInterface.lastKeyState) {
            return;
        }
        UserInterface.lastKeyState = keyStates;
        if (UserInterface.currentScreen == null) {
            return;
        }
        if ((released & 0x8000) != 0x0) {
            if (UserInterface.currentScreen == UserInterface.optionsScreen) {
                // Refreshes the language list when its value differs from the saved language.
                if (UserInterface.languageSelector != null && UserInterface.languageSelector.value != GameSettings.getLanguageIndex()) {
                    UserInterface.languageSelector.refresh();
                }
                if (!GameSettings.save()) {
                    Renderer currentScreen;
                    // The options screen's parent is popped first so that setScreen pushes it
                    // under the dialog. Closing the save-failed dialog then returns to that parent
                    // rather than to the options screen.
                    if ((currentScreen = popScreen()) != null) {
                        UserInterface.currentScreen = currentScreen;
                    }
                    setScreen(UserInterface.saveOptionsFailedMsg);
                    return;
                }
            }
            Renderer currentScreen2;
            if ((currentScreen2 = popScreen()) != null) {
                UserInterface.currentScreen = currentScreen2;
            }
            else {
                if (UserInterface.currentScreen == UserInterface.pauseScreen) {
                    App.instance.handleControlEvent(0, 0);
                    App.waitForKeyRelease();
                    return;
                }
                if (UserInterface.currentScreen == UserInterface.gameOverScreen) {
                    UserInterface.currentScreen.activate();
                }
                else if (UserInterface.currentScreen == UserInterface.mainMenuScreen || (UserInterface.languageScreen != null && UserInterface.currentScreen == UserInterface.languageScreen)) {
                    App.instance.handleControlEvent(2, 0);
                    return;
                }
            }
        }
        // Back handling falls through to these checks. A sample that also has direction or fire
        // bits set therefore acts on the screen just shown.
        if ((keyStates & GameCanvas.UP_PRESSED) != 0x0) {
            UserInterface.currentScreen.focusPrevious();
        }
        if ((keyStates & GameCanvas.DOWN_PRESSED) != 0x0) {
            UserInterface.currentScreen.focusNext();
        }
        if ((keyStates & GameCanvas.LEFT_PRESSED) != 0x0) {
            UserInterface.currentScreen.decrement();
        }
        if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0x0) {
            UserInterface.currentScreen.increment();
        }
        if ((keyStates & GameCanvas.FIRE_PRESSED) != 0x0 || (keyStates & 0x2000) != 0x0) {
            UserInterface.currentScreen.activate();
        }
    }
    
    /**
     * Switches to the screen for state n, setting isDirty and waiting for key release first.
     * States 1, 4, 5 and 8 push the current screen so that back returns to it; 2, 3, 6 and 7 clear
     * the stack; any other value shows no screen. It also sets the CountText speed for screens
     * whose numbers count up.
     */
    public static final void changeState(final int n) {
        UserInterface.isDirty = true;
        App.waitForKeyRelease();
        switch (n) {
            case 7: {
                UserInterface.isDirty = false;
                CountText.setCountSpeed(7500.0f);
                // The HUD's mode is set to 1 only when the HUD is entered from somewhere other
                // than the pause screen.
                if (UserInterface.currentScreen != UserInterface.pauseScreen && UserInterface.gameHudScreen != null) {
                    UserInterface.gameHudScreen.applyMode(1);
                }
                UserInterface.currentScreen = UserInterface.gameHudScreen;
                UserInterface.screenStackSize = 0;
                return;
            }
            case 1: {
                pushScreen(UserInterface.currentScreen);
                // Scores count at 0.75 of the top score; for example, a top score of 40000 gives a
                // speed of 30000.
                CountText.setCountSpeed(App.levelList.getTopScore() * 0.75f);
                UserInterface.currentScreen = UserInterface.highscoreScreen;
                if (UserInterface.currentScreen != null && UserInterface.levelPicker != null) {
                    UserInterface.currentScreen.applyMode(0);
                    UserInterface.levelPicker.setValue(App.levelList.currentIndex);
                    return;
                }
                // Reached only when the high-score screen or its picker is missing. The current
                // screen may then be null, and isDirty stays set.
                break;
            }
            case 5: {
                pushScreen(UserInterface.currentScreen);
                UserInterface.currentScreen = UserInterface.levelSelectScreen;
                return;
            }
            case 4: {
                pushScreen(UserInterface.currentScreen);
                UserInterface.currentScreen = UserInterface.optionsScreen;
                return;
            }
            case 2: {
                UserInterface.currentScreen = UserInterface.mainMenuScreen;
                UserInterface.screenStackSize = 0;
                return;
            }
            case 3: {
                drawHudImages();
                UserInterface.currentScreen = UserInterface.pauseScreen;
                UserInterface.screenStackSize = 0;
                return;
            }
            case 6: {
                drawHudImages();
                // Keys and the stored key state are cleared, so the first handleKeys call on the
                // game-over screen sees a change.
                App.instance.resetKeys();
                UserInterface.lastKeyState = 0;
                if (UserInterface.currentScreen != null) {
                    UserInterface.currentScreen.applyMode(0);
                }
                UserInterface.messageBox.reset();
                UserInterface.currentScreen = UserInterface.gameOverScreen;
                showGameOverResults();
                UserInterface.screenStackSize = 0;
                return;
            }
            case 8: {
                pushScreen(UserInterface.currentScreen);
                UserInterface.currentScreen = UserInterface.instructionsScreen;
                selectInstruction(0);
                return;
            }
            default: {
                UserInterface.isDirty = false;
                UserInterface.currentScreen = null;
                UserInterface.screenStackSize = 0;
                break;
            }
        }
    }
    
    /**
     * Fills the game-over screen. The level counts as complete when at least one goal exists and
     * all are collected; otherwise either time ran out or the game was left early. Completion adds
     * a time bonus to the score; in world tour mode with another level left, it sets the retry
     * value to 1 and skips high-score entry. Every other result shown here goes on to
     * checkForHighScore.
     */
    private static void showGameOverResults() {
        CountText.setCountSpeed(Avatar.getScore());
        UserInterface.gameOverScreen.applyMode(0);
        if (Level.getGoalCount() > 0 && Avatar.goalsCollected == Level.getGoalCount()) {
            UserInterface.gameOverTitle.setText(Messages.levelCompleteText);
            UserInterface.timeBonusPanel.setVisible(true);
            // The final score is set before the bonus is added, so it shows the score without the
            // bonus.
            UserInterface.finalScoreValue.displayValue = Avatar.getScore();
            float n2 = 0.0f;
            if (Level.getTimeLimit() != 0) {
                // Bonus = remaining / limit * 500000 * multiplier. For example, 30 of 120 left at
                // multiplier 2 gives 0.25 * 500000 * 2 = 250000. A time limit of 0 gives no bonus.
                n2 = (float)Level.getTimeRemaining() / Level.getTimeLimit() * 500000.0f * Avatar.scoreMultiplier;
            }
            UserInterface.timeBonusValue.displayValue = (int)n2;
            if (UserInterface.timeBonusValue.displayValue > 0) {
                Avatar.addScore(UserInterface.timeBonusValue.displayValue);
                // With a bonus, counting starts at speed 0 and the menu timer gets remaining 1.
                // Its event 7 sets the count speed to half the bonus.
                CountText.setCountSpeed(0.0f);
                UserInterface.menuButton.remaining = 1.0f;
            }
            UserInterface.gameOverScreen.setFocus(UserInterface.retryButton);
            // The retry timer gets remaining 5 and holds the focus.
            UserInterface.retryButton.remaining = 5.0f;
            if (App.instance.worldTourMode) {
                if (App.levelList.hasNextLevel()) {
                    UserInterface.highScoreSection.setVisible(false);
                    UserInterface.retryButton.setValue(1);
                    return;
                }
                UserInterface.gameOverTitle.setText(Messages.worldTourCompleteText);
            }
            UserInterface.retryButton.setValue(0);
        }
        else {
            // the game was left early rather than lost on time
            if (Level.getTimeRemaining() != 0) {
                // World tour restarts at level index 0 before App.instance handles event 3.
                if (App.instance.worldTourMode) {
                    App.levelList.setCurrentIndex(0);
                }
                App.instance.handleControlEvent(3, 0);
                return;
            }
            // Time ran out: the bonus row is hidden and the retry timer is started with value 0.
            UserInterface.gameOverTitle.setText(Messages.timeUpText);
            UserInterface.timeBonusPanel.setVisible(false);
            UserInterface.retryButton.setValue(0);
            UserInterface.retryButton.remaining = 5.0f;
            UserInterface.gameOverScreen.setFocus(UserInterface.retryButton);
        }
        checkForHighScore();
    }
    
    /**
     * Offers name entry when the score beats the lowest stored score for the level list's current
     * index; world tour mode first sets that index to 0. A high score stops the retry timer by
     * setting remaining to 0, shows the section and pre-fills the last name used. Otherwise the
     * section stays hidden and focus returns to retry.
     */
    private static void checkForHighScore() {
        if (App.instance.worldTourMode) {
            App.levelList.setCurrentIndex(0);
        }
        if (Avatar.getScore() > App.levelList.getLowestScore()) {
            UserInterface.retryButton.remaining = 0.0f;
            UserInterface.gameOverScreen.setFocus(UserInterface.nameEntry);
            UserInterface.highScoreSection.setVisible(true);
            UserInterface.highScoreSection.applyMode(0);
            UserInterface.nameEntry.setValue(App.levelList.getLastName());
            return;
        }
        UserInterface.highScoreSection.setVisible(false);
        UserInterface.gameOverScreen.setFocus(UserInterface.retryButton);
    }
    
    /**
     * Pushes onto the three-slot back stack. A push onto a full stack, or of null, is silently
     * dropped, so a fourth nested screen cannot be returned to.
     */
    private static void pushScreen(final Renderer renderer) {
        if (UserInterface.screenStackSize >= 3) {
            return;
        }
        if (renderer == null) {
            return;
        }
        UserInterface.screenStack[UserInterface.screenStackSize++] = renderer;
    }
    
    /**
     * Returns null on an empty stack. The popped slot keeps its reference until clearScreenStack
     * overwrites it.
     */
    private static Renderer popScreen() {
        if (UserInterface.screenStackSize <= 0) {
            return null;
        }
        return UserInterface.screenStack[--UserInterface.screenStackSize];
    }
    
    /**
     * Shows the previous screen, or no screen at all when the stack is empty.
     */
    public static final void returnToPreviousScreen() {
        UserInterface.currentScreen = popScreen();
    }
    
    private static void clearScreenStack() {
        for (int i = 0; i < UserInterface.screenStack.length; ++i) {
            UserInterface.screenStack[i] = null;
        }
        UserInterface.screenStackSize = 0;
    }
    
    /**
     * Both message methods forward to the banner while one exists, and do nothing otherwise.
     */
    public static final void showHudMessage(final String s) {
        if (UserInterface.messageBox == null) {
            return;
        }
        UserInterface.messageBox.show(s);
    }
    
    public static final void showHudMessageAt(final String s, final int n) {
        if (UserInterface.messageBox == null) {
            return;
        }
        UserInterface.messageBox.showValue(s, n);
    }
    
    /**
     * Stores the flag and updates the cannon panel at once when the HUD exists.
     */
    public static final void setInsideCannon(final boolean insideCannonFlag) {
        UserInterface.insideCannonFlag = insideCannonFlag;
        if (UserInterface.cannonPanel != null) {
            UserInterface.cannonPanel.setVisible(UserInterface.insideCannonFlag);
        }
    }
    
    private static int getInstructionCount() {
        if (UserInterface.instructionItems == null) {
            return 0;
        }
        return UserInterface.instructionItems.size();
    }
    
    /**
     * Shows only page value and syncs the pager to it. Values outside 0 to count - 1, and calls
     * made before the instructions screen exists, are ignored.
     */
    private static void selectInstruction(final int value) {
        if (UserInterface.instructionItems == null || UserInterface.instructionPager == null) {
            return;
        }
        final int instructionCount = getInstructionCount();
        if (value >= instructionCount || value < 0) {
            return;
        }
        for (int i = 0; i < instructionCount; ++i) {
            ((WrappedText)UserInterface.instructionItems.elementAt(i)).setVisible(false);
        }
        ((WrappedText)UserInterface.instructionItems.elementAt(value)).setVisible(true);
        UserInterface.instructionPager.setValue(value);
    }
    
    /**
     * Draws bullet icons to the left and right of a node. All icons use bulletSprite2's width as
     * their size: the left one ends iconPadding before the node's x at anchor 4, and the right one
     * starts iconPadding after anchor 12, both centred on the y of anchor 2. In the lit phase, b
     * and b2 choose sprites 0 and 2 over 1 and 3; in the other phase, 1 and 3 are drawn
     * regardless.
     */
    public static final void drawArrows(final LayoutNode layoutNode, final boolean b, final boolean b2) {
        final int n;
        // For example, width 13 and padding 2 place the left icon 15 pixels left of the node and
        // raise both icons by 13 >> 1 = 6.
        final int n2 = (n = UserInterface.bulletSprite2.width) + UserInterface.iconPadding;
        final int n3 = layoutNode.getAnchoredX(4) - n2;
        final int n4 = layoutNode.getAnchoredX(12) + UserInterface.iconPadding;
        final int n5 = layoutNode.getAnchoredY(2) - (n >> 1);
        // blink the highlighted icons every 512 ticks
        if ((UserInterface.elapsedTicks >> 9 & 0x1) == 0x1) {
            if (b) {
                UserInterface.bulletSprite0.setPosition(n3, n5);
                UserInterface.bulletSprite0.draw();
            }
            else {
                UserInterface.bulletSprite1.setPosition(n3, n5);
                UserInterface.bulletSprite1.draw();
            }
            if (b2) {
                UserInterface.bulletSprite2.setPosition(n4, n5);
                UserInterface.bulletSprite2.draw();
            }
            else {
                UserInterface.bulletSprite3.setPosition(n4, n5);
                UserInterface.bulletSprite3.draw();
            }
        }
        else {
            UserInterface.bulletSprite1.setPosition(n3, n5);
            UserInterface.bulletSprite1.draw();
            UserInterface.bulletSprite3.setPosition(n4, n5);
            UserInterface.bulletSprite3.draw();
        }
    }
    
    /**
     * Receives widget events sent to uiInstance: 0 changes state to value, 1 goes back, 2 changes
     * language, 3 shows the dialog at index value, 4 restores default options, 5 picks a
     * high-score level, 6 picks an instruction page, and 7 sets the count speed from the time
     * bonus. It returns false only for unknown events.
     */
    public final boolean handleControlEvent(final int n, final int value) {
        switch (n) {
            case 0: {
                changeState(value);
                return true;
            }
            case 1: {
                returnToPreviousScreen();
                return true;
            }
            case 2: {
                if (value == GameSettings.getLanguageIndex()) {
                    return true;
                }
                // The top of the back stack is popped to learn whether options was opened from
                // pause. That decides whether the HUD or the menu screens are rebuilt, and which
                // screen is pushed back under the new options screen.
                final boolean b = popScreen() == UserInterface.pauseScreen;
                // The progress indicator runs for the whole rebuild, which reloads fonts and every
                // screen.
                App.instance.progressIndicator.start();
                GameSettings.setLanguage(value);
                reloadScreens(b);
                pushScreen(b ? UserInterface.pauseScreen : UserInterface.mainMenuScreen);
                UserInterface.currentScreen = UserInterface.optionsScreen;
                UserInterface.isDirty = true;
                App.instance.progressIndicator.stop();
                return true;
            }
            case 3: {
                setScreen(value);
                return true;
            }
            case 4: {
                final boolean b2 = popScreen() == UserInterface.pauseScreen;
                // Settings are reset from the app properties, then the same rebuild as a language
                // change follows, without the progress indicator.
                GameSettings.readAppProperties();
                reloadScreens(b2);
                pushScreen(b2 ? UserInterface.pauseScreen : UserInterface.mainMenuScreen);
                UserInterface.currentScreen = UserInterface.optionsScreen;
                UserInterface.isDirty = true;
                return true;
            }
            case 5: {
                // Integer.MIN_VALUE is the picker's back signal. Otherwise the table is pointed at
                // the chosen level and its counting restarts at 0.75 of the top score.
                if (value == Integer.MIN_VALUE) {
                    setSelectedLevel(-1);
                    returnToPreviousScreen();
                    return true;
                }
                setSelectedLevel(-1);
                App.levelList.setCurrentIndex(value);
                CountText.setCountSpeed(App.levelList.getTopScore() * 0.75f);
                UserInterface.highscoreScreen.applyMode(0);
                return true;
            }
            case 6: {
                if (value == Integer.MIN_VALUE) {
                    returnToPreviousScreen();
                    return true;
                }
                selectInstruction(value);
                return true;
            }
            case 7: {
                // Counts at half the bonus; for example, a bonus of 250000 gives a speed of
                // 125000.
                CountText.setCountSpeed(UserInterface.timeBonusValue.displayValue * 0.5f);
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Resets the HUD score counter through mode 0 when the HUD exists.
     */
    public static final void resetScoreCounter() {
        if (UserInterface.scoreCounter == null) {
            return;
        }
        UserInterface.scoreCounter.onModeChanged(0);
    }
    
    /**
     * Marks row n of the high-score table with its alternate display and clears all other rows. A
     * value of -1, or any value outside 0 to 9, clears every row.
     */
    public static final void setSelectedLevel(final int n) {
        if (UserInterface.levelEntries == null) {
            return;
        }
        for (int i = 0; i < UserInterface.levelEntries.length; ++i) {
            final NumberLabel numberLabel;
            if ((numberLabel = UserInterface.levelEntries[i]) != null) {
                numberLabel.setUseAltDisplay(i == n);
            }
        }
    }
    
    static {
        // screenList and the message banner are made only here and survive reloads. The dialog
        // indices start at -1 until reloadScreens adds the dialogs.
        UserInterface.screenList = new ItemList();
        UserInterface.screenStack = new Renderer[3];
        UserInterface.screenStackSize = 0;
        UserInterface.screenWidth = 0;
        UserInterface.screenHeight = 0;
        UserInterface.lastKeyState = 0;
        UserInterface.isDirty = false;
        UserInterface.messageBox = new MessageBanner();
        UserInterface.insideCannonFlag = false;
        UserInterface.highscoreUploadFailedMsg = -1;
        UserInterface.noUploadsMsg = -1;
        UserInterface.uploadSuccessMsg = -1;
        UserInterface.loadingFailedMsg = -1;
        UserInterface.saveOptionsFailedMsg = -1;
        UserInterface.confirmExitMsg = -1;
        UserInterface.restoreDefaultsMsg = -1;
        // Gap values in pixels used by every build method for vertical spacing.
        UserInterface.gapLarge = 16;
        UserInterface.gapMedium = 10;
        UserInterface.gapSmall = 3;
        UserInterface.titleSpacing = 2;
        UserInterface.iconPadding = 2;
    }
}
