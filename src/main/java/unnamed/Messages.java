/*
 * Caches localized strings in public static fields so HUD and screen code can read them directly;
 * for example, items pass boostRestoreMessage or pinballMessage to UserInterface.showHudMessage.
 * loadStrings fills the fields from Localizer by key. It must run before any field is read,
 * because until then each field holds null. Calling it again overwrites every field it assigns
 * with a fresh lookup.
 */
package unnamed;

/**
 * Cached localized message and UI strings.
 */
public final class Messages {

    /**
     * The private constructor keeps the class from being instantiated, since it only carries
     * static state.
     */
    private Messages() {
    }



	public static String levelName;

    public static String startMessage;
    
    public static String pinballMessage;
    public static String lowGravityMessage;
    public static String jumpMessage;
	
    public static String bounceMessage;
    public static String boostMessage;
    
    public static String smashMessage;
    public static String superSmashMessage;

    public static String bonusMessage;
    public static String bonusLostMessage;
    public static String hurryMessage;
    public static String pointsMessage;
    public static String boostRestoreMessage;
    public static String brakeMessage;
	
    // The message shown for a time penalty.
    public static String timePenaltyMessage;

    // The game over text.
    public static String gameOverText;
    public static String timeUpText;

    // The level complete text.
    public static String levelCompleteText;

    // The world tour complete text.
    public static String worldTourCompleteText;


    public static String menuWorldTourText;
    


    // Loads all strings from the localizer.
    public static final void loadStrings() {
        // The msg_ keys supply the short in-game HUD messages. Each lookup is independent, so the
        // order of these assignments does not matter.
        Messages.startMessage = Localizer.getMessage("msg_start");
        Messages.pinballMessage = Localizer.getMessage("msg_pinball");
        Messages.lowGravityMessage = Localizer.getMessage("msg_lograv");
        Messages.jumpMessage = Localizer.getMessage("msg_jump");
        Messages.bounceMessage = Localizer.getMessage("msg_bounce");
        Messages.boostMessage = Localizer.getMessage("msg_boost");
        Messages.bonusMessage = Localizer.getMessage("msg_bonus");
        Messages.bonusLostMessage = Localizer.getMessage("msg_bonus_lost");
        Messages.hurryMessage = Localizer.getMessage("msg_hurry");
        Messages.boostRestoreMessage = Localizer.getMessage("msg_boost_restore");
        Messages.brakeMessage = Localizer.getMessage("msg_brake");
        Messages.pointsMessage = Localizer.getMessage("msg_points");
        Messages.smashMessage = Localizer.getMessage("msg_smash");
        Messages.superSmashMessage = Localizer.getMessage("msg_super_smash");
        Messages.timePenaltyMessage = Localizer.getMessage("msg_time_penalty");

        // The ui_ keys supply whole-screen texts such as game over, time up and level complete.
        Messages.gameOverText = Localizer.getMessage("ui_game_over");

        Messages.timeUpText = Localizer.getMessage("ui_time_up");
        Messages.levelCompleteText = Localizer.getMessage("ui_level_complete");

        Messages.worldTourCompleteText = Localizer.getMessage("ui_world_tour_complete");
        

        Localizer.getMessage("ui_game_aborted");

        Localizer.getMessage("ui_loading").toUpperCase();

        // The menu text is looked up last, with the same key scheme as the other ui_ entries.
        Messages.menuWorldTourText = Localizer.getMessage("ui_menu_world_tour");


    }
}
