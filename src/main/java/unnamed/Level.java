/*
 * Keeps the state of one loaded level as static fields and drives it through loading, play and
 * teardown. The code needs this call order: init supplies the camera rig, load reads a line-based
 * script plus model, collision and audio data into the world and the object list, setState(2)
 * places the ball and starts play, and tick and render then run each frame. tick moves every
 * GameObject, applies item pick-ups and time and goal rules through update, and ends the game
 * through App when time or goals run out. reset tears the level down again and, on a complete
 * reset, also clears the init state.
 */
package unnamed;

import com.quanoro.pba.application.App;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

// Level & HUD state keeper and update manager.
public final class Level {
    
    /**
     * Maps each image location to its decoded Image2D so that repeated texture loads reuse one
     * image; it is created on the first loadImage call.
     */
    private static Hashtable imageCache;
    /**
     * Set by init and cleared only by a complete reset; while false, tick does nothing and
     * setState forces state 1.
     */
    private static boolean initialized = false;
    
    /**
     * Starts at 0 before any setState call; render and tick only act while it is 2, and setState
     * writes only 1 or 2.
     */
    private static int state = 0;
    
    /**
     * The M3G scene graph taken from the level's model data; addNode and removeNode do nothing
     * while it is null.
     */
    public static World world;
    public static Background background;
    public static Image2D backgroundImage;
    /**
     * Built from the level's collision entry; load fails if it is still null or still flagged as
     * loading once the script has run.
     */
    public static CollisionWorld collisionData;
    /**
     * Every GameObject created by the level script, in script order, which is also the order tick
     * updates them in; it is null only after a complete reset.
     */
    public static Vector objects;
    
    /**
     * Level time in milliseconds, set by the script's Time command and restored to 120000 by
     * reset; 0 makes update count the clock up instead of down.
     */
    private static int timeLimit = 120000;
    /**
     * Milliseconds left; update changes it by delta seconds times 1000 each frame, and addTime
     * adjusts it directly.
     */
    private static int timeRemaining;
    private static int goalCount;
    /**
     * Value of timeRemaining at the end of the previous update, used to spot the frame on which
     * the clock first drops below ten seconds.
     */
    private static int lastTimeRemaining;
    
    /**
     * Ball start position set by the SpawnPoint command; placeAtSpawn reads only its first three
     * components.
     */
    public static Vector4 spawnPoint;
    public static CameraRig gameCamera;
    
    /**
     * Script line number being run, copied from the reader before each command so that error
     * messages can name it.
     */
    private static int currentLine;
    
    /**
     * Optional textured plane built by WaterCreate; render uses its height as the horizon height
     * for background cropping, and tick advances it.
     */
    public static GroundPlane water;
    /**
     * Height at or below which the ball counts as lost and is served again; render also uses it as
     * the horizon height when there is no water.
     */
    private static float deadHeight;
    /**
     * Set once time runs out or every goal is collected; it stops update and blocks further
     * pick-ups in tick until setState(2) clears it.
     */
    public static boolean finished = false;
    /**
     * Yaw given to the camera rig each time the ball is placed at the spawn point.
     */
    public static float cameraYaw;
    
    /**
     * Classes for the object commands in processCommand, each resolved by name on first use and
     * then reused.
     */
    public static Class cannonClass;
    public static Class boostRestoreClass;
    public static Class bouncePowerupClass;
    public static Class goalPickupClass;
    public static Class gravPowerupClass;
    public static Class pinballPowerupClass;
    public static Class rocketPowerupClass;
    public static Class scorePickupClass;
    public static Class instantBrakePowerupClass;
    
    /**
     * All members are static, so the constructor is private.
     */
    private Level() {
    }
    
    // One-time initialization
    public static final synchronized void init(CameraRig camera) throws GameError {
        // A second call returns at once without replacing the camera; any failure other than a
        // GameError is wrapped in a GameError.
        try {
            if (initialized) {
                return;
            }
            
            if (camera == null) {
                throw new GameError("Level.init(): gameCamera is null");
            }
            
            objects = new Vector();
            spawnPoint = new Vector4(0.0f, 0.0f, 0.0f, 1.0f);
            
            gameCamera = camera;
            
            initialized = true;
        } catch (GameError e) {
            throw e;
        } catch (Throwable e) {
            throw new GameError("Level.init(): Caught Throwable \"" + e + "\"");
        }
    }
    
    /**
     * Returns the screen row of the horizon where the plane y = height meets the far end of the
     * view. It starts at the point a far-plane distance straight ahead of the camera, then slides
     * along the camera's up axis until y equals height, and projects that point.
     */
    private static int sampleHeight(CameraController camera, float height) {
        Vector4 axisY = camera.getAxisY();
        Vector4 axisZ = camera.getAxisZ();
        Vector4 position = camera.position;
        
        // Point on the far plane along the view direction, which is minus the camera's Z axis.
        float fx = position.components[0] + axisZ.components[0] * -camera.getFar();
        float fy = position.components[1] + axisZ.components[1] * -camera.getFar();
        float fz = position.components[2] + axisZ.components[2] * -camera.getFar();
        
        // Distance along the up axis to reach the target height, for example (0 - 50) / 0.5 = -100
        // when that point is at y 50 and the up axis has y component 0.5.
        float t = (height - fy) / axisY.components[1];
        
        fx += axisY.components[0] * t;
        fy = height;
        fz += axisY.components[2] * t;
        
        return camera.projectToScreenY(fx, fy, fz);
    }
    
    // Render the level.
    public static final void render(Graphics3D g) {
        // Nothing is drawn before play starts, so no frame shows a half-built world.
        if (g == null || state != 2 || world == null || gameCamera == null) {
            return;
        }
        
        // Billboards are turned toward the current camera before the world is drawn.
        Billboard.update(gameCamera);
        
        if (backgroundImage != null && background != null) {
            // The background image's height is taken as the size of the gradient, so the crop row
            // is counted from its bottom.
            int size = backgroundImage.getHeight();
            int viewportHeight = App.instance.getViewportHeight();
            int viewportWidth = App.instance.getViewportWidth();
            // Water height takes precedence over the dead height as the level where the horizon is
            // drawn.
            float height = water != null ?
                water.height : deadHeight;
            int sample = sampleHeight(gameCamera, height);
            // Aligns the bottom of the background image with the horizon row; for example, an
            // image 256 high and a horizon at row 100 give cropY 255 - 100 = 155.
            int cropY = size - sample - 1;
            
            // Crops below -2 are skipped and keep the last crop, which happens when the horizon
            // row lies more than one row past the image height.
            if (cropY >= -2) {
                background.setCrop(0, cropY, viewportWidth, viewportHeight);
            }
        }
        
        // Draws the whole world with its active camera, which setState(2) set to the game camera.
        g.render(world);
    }
    
    // Update level & HUD view.
    public static final void update(float delta) {
        // After the level ends, time, goals and dead height are no longer checked.
        if (finished) {
            return;
        }
        
        // A limit of 0 means an untimed level, so the clock runs up even while in-game controls
        // are off.
        if (timeLimit == 0) {
            // Continuous time re-fill (brings the value further away from zero)
            timeRemaining += (int)(delta * 1000.0f);
        } else if (App.instance.inGameControlsEnabled) {
            // Count down the time limit
            timeRemaining -= (int)(delta * 1000.0f);
            
            // Time is clamped at 0 and the game ends once, because finished stops every later
            // update.
            if (timeRemaining <= 0) {
                timeRemaining = 0;
                finished = true;
                
                App.instance.endGame();
            } else if (timeRemaining < 10000 && lastTimeRemaining >= 10000) {
                // Show a time running out message
                UserInterface.showHudMessage(Messages.hurryMessage);
            }
        }
        
        // Stored after both branches so that the ten-second check compares against the previous
        // frame, for example 10020 then 9987 after a 33 ms frame shows the message once.
        lastTimeRemaining = timeRemaining;
        
        // Check if all goal pick-ups have been collected
        if (goalCount != 0 && Avatar.goalsCollected == goalCount) {
            // Levels with no GoalPickup have goalCount 0 and never end this way.
            finished = true;
            
            App.instance.endGame();
        }
        
        // Check if the ball has fallen off the level
        if (!Avatar.ballLost && Avatar.body.shape.center.components[1] <= getDeadHeight()) {
            // The ball is served again, not reset to the spawn point, whenever its center falls to
            // the dead height or lower.
            Avatar.serve();
        }
        
        // Turn off all running items once the level is finished,
        // i.e. all goals collected or time ran out
        if (finished) {
            // Every running item is expired on the frame the level ends, so none of their effects
            // outlast it.
            for (int i = 0; i < objects.size(); i++) {
                GameObject object = (GameObject)objects.elementAt(i);
                
                if (object != null && object instanceof ItemBase) {
                    ((ItemBase)object).expire(true);
                }
            }
            
            // The ball's current center becomes its anchor, so it is held where it was when the
            // level ended.
            if (!Avatar.ballLost) {
                Avatar.ballAnchor.copyFrom(Avatar.body.shape.center);
            }
        }
    }
    
    // Per-frame update
    public static final void tick(float delta) {
        ItemBase item;
        
        // tick may be called before init or after a complete reset; then nothing runs.
        if (initialized == false) {
            return;
        }
        
        // Only state 2 runs game logic; in any other state no objects move.
        switch (state) {
        case 2:
            update(delta);
            
            // update runs first, so objects see the finished flag from this frame; objects that
            // are null in the list are skipped.
            for (int i = 0; i < objects.size(); i++) {
                GameObject object = (GameObject)objects.elementAt(i);
                
                if (object == null) {
                    continue;
                }
                
                // Each object gets beforeUpdate, update and afterUpdate in that order; the item
                // logic between update and afterUpdate sees the positions from this frame.
                object.beforeUpdate();
                object.update(delta);
                
                // Item effects, pick-ups and respawns are handled only while the ball is in play.
                if (Avatar.ballLost == false && object instanceof ItemBase) {
                    item = (ItemBase)object;
                    
                    // A running item whose time is used up is expired once and marked as not
                    // running, so it is not expired again next frame.
                    if (item.getRemaining() <= 0.0f && item.running == true) {
                        item.expire(true);
                        item.running = false;
                    }
                    
                    // No pick-up can happen after the level has ended, even on contact.
                    if (finished == false && item.collidesWith(Avatar.body.shape)) {
                        boolean playerHit = false;
                        
                        // Items on layer 1 go to Avatar.addPower and count as picked up only if it
                        // accepts them; items on other layers apply their effect at once and start
                        // their duration timer.
                        if (item.getLayer() == 1) {
                            // Making the item unavailable at once stops the same contact from
                            // picking it up again on later frames.
                            if (Avatar.addPower(item)) {
                                // Did pick-up properly, disable the item to avoid
                                // multiple pick-ups
                     
                                item.setAvailable(false);
                                
                                // Only movable items get a respawn delay; others stay used up.
                                if (item.movable) {
                                    item.respawnTimer = ItemBase.respawnDelay;
                                }
                                
                                playerHit = true;
                            }
                        } else {
                            // Applies the effect, then starts the item's running time at its full
                            // duration; the expiry check earlier in this loop ends it on a later
                            // frame.
                            item.apply();
                            
                            item.setRemaining(item.getDuration());
                            item.running = true;
                            
                            // Disable current item
                            item.setAvailable(false);
                            playerHit = true;
                            
                            if (item.movable) {
                                item.respawnTimer = ItemBase.respawnDelay;
                            }
                        }
                        
                        // Score is the item score times the current multiplier, for example 50
                        // times 2 gives 100.
                        if (playerHit) {
                            Avatar.addScore(item.getScore() * Avatar.scoreMultiplier);
                        }
                    }
                    
                    // A movable item that was used comes back once its respawn timer is at or
                    // below 0.
                    if (item.respawnTimer <= 0.0f && item.movable && item.available == false) {
                        item.setEnabled(true);
                        item.setAvailable(true);
                    }
                }
                
                // afterUpdate runs for items and plain objects alike, after any pick-up has been
                // handled.
                object.afterUpdate();
            }
            
            // The water plane is advanced after all objects, once per tick.
            if (water != null) {
                water.update(delta);
            }
        // Any other state runs no game logic.
        default:
            break;
        }
    }
    
    // Reset level state
    public static final synchronized void reset(boolean completeReset) {
        // A partial reset keeps the camera rig, spawn point object and object list for the next
        // load; a complete reset drops them and requires init again.
        try {
            // Switching to state 1 first hides and removes the ball meshes while the world still
            // exists.
            if (!completeReset) {
                setState(1);
            }
            
            // Release audio resources
            SoundPlayer.close();
            
            // Level settings go back to their defaults, so a new script starts from 120 seconds,
            // dead height 0 and yaw 0.
            timeLimit = 120000;
            deadHeight = 0.0f;
            cameraYaw = 0.0f;
            
            if (spawnPoint != null) {
                spawnPoint.set(0.0f, 0.0f, 0.0f, 1.0f);
            }
            
            goalCount = 0;
            
            // The shared Graphics3D context must let go of the camera and lights, since they
            // belong to the level being torn down.
            Graphics3D g = Graphics3D.getInstance();
            
            // Clearing the camera and lights drops the rendering context's hold on the old level.
            g.setCamera(null, null);
            g.resetLights();
            
            // The cannon state is reset before the reference is dropped.
            if (Avatar.cannon != null) {
                Avatar.cannon.resetState();
                Avatar.cannon = null;
            }
            
            // Each object's node is taken out of the world before the list is emptied.
            if (objects != null) {
                for (int i = 0; i < objects.size(); i++) {
                    GameObject object = (GameObject)objects.elementAt(i);
                    
                    if (object == null) {
                        continue;
                    }
                    
                    removeNode(object.getNode());
                }
                
                // Empties the list but keeps it, so a partial reset can load a new level into the
                // same list.
                objects.removeAllElements();
            }
            
            // The game camera is detached from the world and a new blank Camera made active, so
            // the old world keeps no link to the rig.
            if (world != null) {
                world.setBackground(null);
                // The game camera is detached here so that setState(2) can add it to the next
                // world.
                removeNode(gameCamera.camera);
                
                // A blank camera becomes active in place of the game camera, which has just been
                // removed.
                world.setActiveCamera(new Camera());
            }
            
            // Billboards, boost state and the solver's pool are cleared along with the world.
            Billboard.reset();
            
            background = null;
            backgroundImage = null;
            
            ModelActor.cachedModel = null;
            
            BoostState.resetAll();
            
            SweepSolver.clearPool();
            
            // Collision data is released explicitly before the reference is dropped.
            if (collisionData != null) {
                collisionData.release();
                collisionData = null;
            }
            
            Avatar.dispose();
            
            water = null;
            world = null;
            
            // Only a complete reset drops the camera, spawn point and object list and makes init
            // required again.
            if (completeReset) {
                gameCamera = null;
                spawnPoint = null;
                objects = null;
            }
            
            // After this, tick returns at once and setState forces state 1 until init is called
            // again.
            if (completeReset) {
                initialized = false;
            }
            
        } catch (Throwable ignored) {
        } finally {
            // The collector runs even when teardown threw, since every error above is swallowed.
            System.gc();
        }
    }
    
    // Add an object to the level.
    public static final void addNode(Node node) {
        // A node that already has a parent is left alone, so adding the same node twice does
        // nothing.
        if (node != null && node.getParent() == null && world != null) {
            world.addChild(node);
        }
    }
    
    /**
     * The call is passed to the world even for a null node.
     */
    public static final void removeNode(Node node) {
        // Nothing is removed while no world is loaded.
        if (world != null) {
            world.removeChild(node);
        }
    }
    
    /**
     * The dead height comes from the DeadHeight command and is 0 after reset.
     */
    public static final float getDeadHeight() {
        return deadHeight;
    }
    
    /**
     * Switches between state 1, which is stopped with the ball hidden, and state 2, which is play;
     * any other value leaves the state unchanged.
     */
    public static final void setState(int newState) {
        // Before init, every request becomes state 1.
        if (!initialized) {
            newState = 1;
        }
        
        // State 1 is only applied while a world exists.
        switch (newState) {
        case 1:
            // Stopping hides and removes the ball and its shadow from the world.
            if (world != null) {
                state = newState;
                
                Avatar.ballMesh.setRenderingEnable(false);
                
                removeNode(Avatar.ballMesh);
                removeNode(Avatar.shadowMesh);
            }
            break;
        // Starting play expects both world and gameCamera to be set, which means init and a
        // successful load came first.
        case 2:
            state = newState;
            
            // The camera is added only when it has no parent, since reset detaches it from the old
            // world.
            if (gameCamera.camera.getParent() == null) {
                world.addChild(gameCamera.camera);
            }
            
            world.setActiveCamera(gameCamera.camera);
            // Goals, clock and finished flag are set fresh on every start, so restarting replays
            // the level from full time.
            Avatar.goalsCollected = 0;
            timeRemaining = timeLimit;
            finished = false;
            
            // The ball must be reset before its meshes are added back and the camera is offset to
            // its center.
            placeAtSpawn();
            
            addNode(Avatar.ballMesh);
            addNode(Avatar.shadowMesh);
            
            // The camera follows the ball body's center once the body exists.
            if (Avatar.body != null) {
                gameCamera.setOffset(Avatar.body.shape.center);
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * The camera's yaw is set first, then the ball is placed at the spawn point and its mesh made
     * visible again.
     */
    public static final void placeAtSpawn() {
        gameCamera.setRotation(0.0f, cameraYaw, 0.0f);
        
        Avatar.reset(
            spawnPoint.components[0],
            spawnPoint.components[1],
            spawnPoint.components[2]);

        Avatar.ballMesh.setRenderingEnable(true);
    }
    
    // Load level assets from the given location.
    public static final boolean loadAssets(String location) {
        boolean local = location.indexOf("file:///") != -1;
        byte[] rawData = local ?
            AssetLoader.readFile(location, 2) : AssetLoader.readResource(location, 2);
        
        // A missing entry makes the whole load fail.
        if (rawData == null) {
            return false;
        }
        
        // The first object loaded from the model data must be the World.
        Object[] obj = AssetLoader.loadModels(rawData, 0);
        
        world = (World)obj[0];
        // Scripts expect a background; a blank one is created when the model has none.
        background = world.getBackground();
        
        if (background == null) {
            background = new Background();
            world.setBackground(background);
        }
        
        // Collision data is read from entry 3 and parsed from memory.
        rawData = local ?
            AssetLoader.readFile(location, 3) : AssetLoader.readResource(location, 3);
            
        if (rawData == null) {
            return false;
        }
        
        ByteArrayInputStream bais = new ByteArrayInputStream(rawData);
        
        collisionData = null;
        
        collisionData = new CollisionWorld();
        
        if (collisionData != null) {
            collisionData.loadCollisionData(bais);
        }
        
        // Audio is read only when none is loaded yet, so a soundtrack persists across loads.
        if (!SoundPlayer.isLoaded()) {
        
            rawData = local ?
                AssetLoader.readFile(location, 4) : AssetLoader.readResource(location, 4);
                
            // The audio entry is optional; when it is absent loading still succeeds, but audio
            // data that fails to load fails the whole call.
            if (rawData != null) {
                SoundPlayer.close();
                
                if (!SoundPlayer.load(
                            new ByteArrayInputStream(rawData), "audio/midi")) {
                    return false;
                }
            }
        }
        
        // The world, background and collision data have all been set before true is returned.
        return true;
    }
    
    // Load level data from the given location.
    public static final boolean load(String location) {
        // Memory is collected before and after loading, since the old level's data may still be
        // waiting to be collected.
        System.gc();
        
        try {
            boolean local = location.indexOf("file:///") != -1;
            LineReader reader = null;
            
            // A file script is read fully into memory, while a resource script is opened by the
            // reader from the location.
            if (local) {
                byte[] data = AssetLoader.readFile(location, 1);
                
                if (data == null) {
                    return false;
                }
                
                reader = new LineReader(new ByteArrayInputStream(data), null, 0, "UTF-8");
            } else {
                reader = new LineReader(null, location, 1, "UTF-8");
            }
            
            // A reader that could not open its source fails the load.
            if (reader.isClosed()) {
                throw new GameError("Failed to read from script file");
            }
            
            // The default sprite texture and the ball are loaded before the script runs, so the
            // script can replace the sprite texture and place sprites.
            Billboard.setTexture(loadTexture("/data/mult_sprites.png"));
            
            Avatar.load("/data/ball.m3g",
                loadTexture("/data/txt_ballshadow.png"));
            
            // Assets must be loaded before any command, since many commands use the world,
            // background or camera.
            if (!loadAssets(location)) {
                return false;
            }
            
            // Commands run one line at a time; a command that throws a GameError stops the load
            // with false, but one that returns false does not.
            while (reader.ready) {
                String line = reader.readLine();
                
                // The line number is stored before the command runs so its error message can name
                // the line.
                currentLine = reader.lineCount;
                
                try {
                    processCommand(line);
                } catch (GameError error) {
                    return false;
                }
            }
            
            // The tokenizer state is cleared once the script has run.
            ConfigTokenizer.reset();
            
            if (world == null) {
                throw new GameError("world is null");
            }
            
            // Collision data that is missing or was left loading counts as a failed load.
            if (collisionData == null || (collisionData != null &&
                    collisionData.loading == true)) {
                throw new GameError("invalid collision data");
            }
            
            // Billboards placed by the script are built into two meshes that are added to the
            // world.
            Billboard.build();
            
            addNode(Billboard.getFrontMesh());
            addNode(Billboard.getBackMesh());
        } catch (GameError e) {
            return false;
        } catch (Exception e) {
            return false;
        }
        
        System.gc();
        
        return true;
    }
    
    // Executes a single line of the level script
    public static final boolean processCommand(String str) throws GameError {
        float value;
        
        // Lines that the tokenizer does not yield as a command are skipped and count as success.
        if (ConfigTokenizer.load(str) == false) {
            return true;
        }
        
        // valid records whether a settings command was accepted; x holds the runtime error that
        // made it fail, if any.
        boolean valid = false;
        RuntimeException x = null;
        Class candidate = null;

        // Object commands map a command word to a class resolved by name on first use; each line
        // then adds one new instance.
        if (ConfigTokenizer.command.equalsIgnoreCase("Cannon")) {
            if (cannonClass == null) {
                cannonClass = loadClass("unnamed.ModelActor");
            }
            
            candidate = cannonClass;
        } else if (ConfigTokenizer.command.equalsIgnoreCase("BoostRestore")) {
            if (boostRestoreClass == null) {
                boostRestoreClass = loadClass("unnamed.ResetOption");
            }
            
            candidate = boostRestoreClass;
        } else if (ConfigTokenizer.command.equalsIgnoreCase("BouncePowerup")) {
            if (bouncePowerupClass == null) {
                bouncePowerupClass = loadClass("unnamed.BouncePowerup");
            }
            
            candidate = bouncePowerupClass;
        } else if (ConfigTokenizer.command.equalsIgnoreCase("GoalPickup")) {
            if (goalPickupClass == null) {
                goalPickupClass = loadClass("unnamed.BoostState");
            }
            
            candidate = goalPickupClass;
        } else if (ConfigTokenizer.command.equalsIgnoreCase("GravPowerup")) {
            if (gravPowerupClass == null) {
                gravPowerupClass = loadClass("unnamed.Throttle");
            }
            
            candidate = gravPowerupClass;
        } else if (ConfigTokenizer.command.equalsIgnoreCase("PinballPowerup")) {
            if (pinballPowerupClass == null) {
                pinballPowerupClass = loadClass("unnamed.SpeedOption");
            }
            
            candidate = pinballPowerupClass;
        } else if (ConfigTokenizer.command.equalsIgnoreCase("RocketPowerup")) {
            if (rocketPowerupClass == null) {
                rocketPowerupClass = loadClass("unnamed.BoostItem");
            }
            
            candidate = rocketPowerupClass;
        } else if (ConfigTokenizer.command.equalsIgnoreCase("ScorePickup")) {
            if (scorePickupClass == null) {
                scorePickupClass = loadClass("unnamed.Pickup");
            }
            
            candidate = scorePickupClass;
        } else if (ConfigTokenizer.command.equalsIgnoreCase("InstantBrakePowerup")) {
            if (instantBrakePowerupClass == null) {
                instantBrakePowerupClass = loadClass("unnamed.BackOption");
            }
            
            candidate = instantBrakePowerupClass;
        }
        
        // Interfaces are skipped and fall through to the settings commands.
        if (candidate != null && !candidate.isInterface()) {
            try {
                // The class is created through its no-argument constructor and must be a
                // GameObject.
                GameObject object = (GameObject)candidate.newInstance();
                
                // Only objects whose init succeeds are added to the list.
                if (object.init()) {
                    objects.addElement(object);
                } else {
                    throw new GameError("Level.processCommand(Line:" + currentLine +
                        "): Initialization of \"" + candidate.getName() + "\" failed.");
                }
                
                // Each created object of the GoalPickup class raises the goal count that update
                // checks against.
                if (candidate == (goalPickupClass == null ?
                        (goalPickupClass =
                         loadClass("unnamed.BoostState")) : goalPickupClass)) {
                    goalCount++;
                }
            } catch (Exception e) {
                // Any Exception while creating or starting the object is reported with the line
                // number and command.
                throw new GameError("Level.processCommand(Line:" + currentLine +
                    "): Failed to create new instance of \"" +
                    ConfigTokenizer.command + "\"");
            }
            
            // An object command that succeeds never reaches the settings commands below.
            return true;
        }
        
        // Any RuntimeException from a settings command, such as a number that does not parse, is
        // caught and reported as a failed command.
        try {
            if (ConfigTokenizer.command.equalsIgnoreCase("Name")) {
                valid = true;
            } else if (ConfigTokenizer.command.equalsIgnoreCase("SpawnPoint")) {
                
                // Each command first checks that it has enough tokens; with too few, valid stays
                // false and the command is reported as failed.
                if (ConfigTokenizer.hasTokens(3)) {
                    spawnPoint.copyFrom(ConfigTokenizer.nextVector());
                    
                    valid = true;
                }
            } else if (ConfigTokenizer.command.equalsIgnoreCase("Time")) {
                if (ConfigTokenizer.hasTokens(1)) {
                    // The time limit is in milliseconds and applies from the next setState(2); 0
                    // makes the level untimed.
                    timeLimit = ConfigTokenizer.nextInt();
                    
                    valid = true;
                }
            } else if (ConfigTokenizer.command.equalsIgnoreCase("Scale")) {
                
                // The first token names the item type and the second is the size; "all" sets every
                // type listed here, and an unknown name fails the command.
                if (ConfigTokenizer.hasTokens(2)) {
                    String itemName = ConfigTokenizer.nextToken();
                    value = ConfigTokenizer.nextFloat();
                    valid = true;
                    
                    // Names are matched without regard to case.
                    if (itemName.equalsIgnoreCase("gravpowerup")) {
                        Throttle.size = value;
                    } else if (itemName.equalsIgnoreCase("pinballpowerup")) {
                        SpeedOption.size = value;
                    } else if (itemName.equalsIgnoreCase("goalpickup")) {
                        BoostState.size = value;
                    } else if (itemName.equalsIgnoreCase("rocketpowerup")) {
                        BoostItem.size = value;
                    } else if (itemName.equalsIgnoreCase("bouncepowerup")) {
                        BouncePowerup.size = value;
                    } else if (itemName.equalsIgnoreCase("scorepickup")) {
                        Pickup.size = value;
                    } else if (itemName.equalsIgnoreCase("boostpowerup")) {
                        ResetOption.size = value;
                    } else if (itemName.equalsIgnoreCase("brakepowerup")) {
                        BackOption.size = value;
                    } else if (itemName.equalsIgnoreCase("all")) {
                        Throttle.size = value;
                        SpeedOption.size = value;
                        BoostState.size = value;
                        BoostItem.size = value;
                        BouncePowerup.size = value;
                        Pickup.size = value;
                        ResetOption.size = value;
                        BackOption.size = value;
                    } else {
                        // An unknown item name fails the command even though the size was read.
                        valid = false;
                    }
                }
            } else if (ConfigTokenizer.command.equalsIgnoreCase("LoadCannon")) {
                
                if (ConfigTokenizer.hasTokens(1)) {
                    // The command is valid only if the cannon model loads from the data folder.
                    valid = ModelActor.load("/data/" + ConfigTokenizer.nextToken());
                }
            } else if (ConfigTokenizer.command.equalsIgnoreCase("CameraFar")) {
                
                // Far values below the current near value are refused, and fovy, aspect and near
                // are kept.
                if (gameCamera != null &&
                        ConfigTokenizer.hasTokens(1)) {
                    value = ConfigTokenizer.nextFloat();
                    
                    // The far plane must not be closer than the near plane
                    if (value >= gameCamera.getNear()) {
                        // Only the far plane changes; fovy, aspect and near stay as they are.
                        gameCamera.setProjection(
                            gameCamera.getFovy(),
                            gameCamera.getAspect(),
                            gameCamera.getNear(),
                            value);
                        valid = true;
                    }
                }
            } else if (ConfigTokenizer.command.equalsIgnoreCase("CameraYaw")) {
                
                if (ConfigTokenizer.hasTokens(1)) {
                    // The yaw is applied on the next placeAtSpawn.
                    cameraYaw = ConfigTokenizer.nextFloat();
                    valid = true;
                }
            } else if (ConfigTokenizer.command.equalsIgnoreCase("AddSprite") ||
                       ConfigTokenizer.command.equalsIgnoreCase("AddBillboard")) {
                
                // Tokens are name, x, y, z, width and height; an optional seventh token "add"
                // creates the sprite not visible.
                if (world != null &&
                        ConfigTokenizer.hasTokens(6)) {
                    String spriteName = ConfigTokenizer.nextToken();
                
                    Vector4 position = ConfigTokenizer.nextVector();
                    
                    float width = ConfigTokenizer.nextFloat();
                    float height = ConfigTokenizer.nextFloat();
                    
                    boolean visible = true;
                    
                    // The seventh token is read only when it exists.
                    if (ConfigTokenizer.tokenCount() >= 7) {
                        String token = ConfigTokenizer.nextToken();
                        
                        if (token.equalsIgnoreCase("add")) {
                            visible = false;
                        }
                    }
                    
                    int frame = -1;
                    // AddSprite creates kind 0 and AddBillboard kind 1; everything else is shared.
                    int kind = ConfigTokenizer.command.equalsIgnoreCase(
                        "AddSprite") ? 0 : 1;
                    
                    Billboard billboard = null;
                    
                    // Each known sprite name selects a frame from 0 to 6; any other name leaves -1
                    // and fails the command.
                    if (spriteName.equalsIgnoreCase("goalpickup")) {
                        frame = 0;
                    } else if (spriteName.equalsIgnoreCase("scorepickup")) {
                        frame = 1;
                    } else if (spriteName.equalsIgnoreCase("whitediode")) {
                        frame = 2;
                    } else if (spriteName.equalsIgnoreCase("reddiode")) {
                        frame = 3;
                    } else if (spriteName.equalsIgnoreCase("pkgred")) {
                        frame = 4;
                    } else if (spriteName.equalsIgnoreCase("pkggreen")) {
                        frame = 5;
                    } else if (spriteName.equalsIgnoreCase("pkgblue")) {
                        frame = 6;
                    }
                    
                    // Billboard.create is called only for a known frame, and a null result also
                    // fails the command.
                    if (frame != -1) {
                        billboard = Billboard.create(
                            kind, frame, visible, position, width, height);
                    }
                    
                    if (billboard != null) {
                        valid = true;
                    }
                }
            } else if (ConfigTokenizer.command.equalsIgnoreCase("InitBillboardClass")) {
                
                // Replaces the sprite texture set at the start of load.
                if (ConfigTokenizer.hasTokens(1)) {
                    Texture2D bt = loadTexture("/data/" +
                        ConfigTokenizer.nextToken());
                    
                    if (bt != null) {
                        Billboard.setTexture(bt);
                        valid = true;
                    }
                }
            } else if (ConfigTokenizer.command.equalsIgnoreCase("BackgroundGradient")) {
                
                if (ConfigTokenizer.hasTokens(2)) {
                    // The alpha byte is forced to opaque; a third color is optional and defaults
                    // to the second.
                    int color1 = 0xFF000000 | ConfigTokenizer.nextColor();
                    int color2 = 0xFF000000 | ConfigTokenizer.nextColor();
                    int color3 = 0;
                    
                    // tokenCount counts all tokens, so more than two means a third color was
                    // given.
                    if (ConfigTokenizer.tokenCount() > 2) {
                        color3 = 0xFF000000 | ConfigTokenizer.nextColor();
                    } else {
                        color3 = color2;
                    }
                    
                    // color3 with every channel halved
                    int darkColor = 0xFF000000 | (((color3 >> 16) & 0xFF) << 15 & 0xFF0000)
                        | (((color3 >> 8) & 0xFF) << 7 & 0xFF00) | ((color3 & 0xFF) >> 1);
                    
                    // The third color has each channel halved; for example 0xFF8040C0 becomes
                    // 0xFF402060.
                    Image image = AssetLoader.createGradientImage(color1, color2, darkColor);
                    
                    // The gradient image is used only when a background exists.
                    if (image != null && background != null) {
                        backgroundImage = new Image2D(Image2D.RGB, image);
                        
                        background.setImage(backgroundImage);
                        background.setColor(color1);
                        // The gradient repeats across and is bordered vertically, with color1
                        // filling outside it, so render's crop can shift it up and down.
                        background.setImageMode(Background.REPEAT, Background.BORDER);
                        
                        // The water takes the undarkened third color.
                        if (water != null) {
                            water.setColor(color3);
                        }
                        
                        valid = true;
                    }
                }
            } else if (ConfigTokenizer.command.equalsIgnoreCase("BackgroundImg")) {
                
                if (ConfigTokenizer.hasTokens(1)) {
                    // The image is loaded from the data folder and becomes the backgroundImage
                    // that render crops.
                    Image image = AssetLoader.loadImage(
                        "/data/" + ConfigTokenizer.nextToken());
                    
                    // A missing image fails the command.
                    if (image != null) {
                        Image2D backdrop = new Image2D(Image2D.RGB, image);
                        
                        // The background's image and the field that render reads are set together.
                        background.setImage(backdrop);
                        backgroundImage = backdrop;
                        
                        valid = true;
                    }
                }
            } else if (ConfigTokenizer.command.equalsIgnoreCase("BackgroundMode")) {
                
                // Both axis modes are given as words, "border" or "repeat".
                if (ConfigTokenizer.hasTokens(2) && background != null) {
                    String str1 = ConfigTokenizer.nextToken();
                    String str2 = ConfigTokenizer.nextToken();
                    int mode1 = 0;
                    int mode2 = 0;
                    
                    // Matching ignores case, and an unknown word keeps that axis's current mode.
                    if (str1.equalsIgnoreCase("border")) {
                        mode1 = Background.BORDER;
                    } else if (str1.equalsIgnoreCase("repeat")) {
                        mode1 = Background.REPEAT;
                    } else {
                        // An unknown X word keeps the background's current X mode.
                        mode1 = background.getImageModeX();
                    }
                    
                    if (str2.equalsIgnoreCase("border")) {
                        mode2 = Background.BORDER;
                    } else if (str2.equalsIgnoreCase("repeat")) {
                        mode2 = Background.REPEAT;
                    } else {
                        mode2 = background.getImageModeY();
                    }
                    
                    // Both modes are set in one call.
                    background.setImageMode(mode1, mode2);
                    valid = true;
                }
            } else if (ConfigTokenizer.command.equalsIgnoreCase("BackgroundColor")) {
                
                // Three values from 0 to 1 are scaled to bytes, for example 0.5 gives 127.
                if (ConfigTokenizer.hasTokens(3)) {
                    // Only the low eight bits of the scaled value are kept.
                    int r = ((int)(ConfigTokenizer.nextFloat() * 255.0f) & 0xFF);
                    int g = ((int)(ConfigTokenizer.nextFloat() * 255.0f) & 0xFF);
                    int b = ((int)(ConfigTokenizer.nextFloat() * 255.0f) & 0xFF);
                    
                    if (background != null) {
                        background.setColor(r << 16 | g << 8 | b);
                        valid = true;
                    }
                    
                    // The water takes the same color, but only if it was created earlier in the
                    // script.
                    if (water != null) {
                        water.setColor(r << 16 | g << 8 | b);
                    }
                }
            } else if (ConfigTokenizer.command.equalsIgnoreCase("WaterCreate")) {
                
                // The texture path and height are required; u and v scroll speeds are optional and
                // default to 0.
                if (ConfigTokenizer.hasTokens(2)) {
                    // The texture is loaded from the data folder through the shared image cache.
                    String path = "/data/" + ConfigTokenizer.nextToken();
                    Texture2D texture = loadTexture(path);
                    // A missing texture throws here, and the catch below turns it into a failed
                    // command.
                    if (texture == null) {
                        throw new IllegalArgumentException("texture not found");
                    }
                    // Read after the texture, so a missing texture fails before the height is
                    // parsed.
                    float height = ConfigTokenizer.nextFloat();
                    float uSpeed = 0.0f;
                    float vSpeed = 0.0f;
                    
                    // Speeds are read only when at least four tokens are present.
                    if (ConfigTokenizer.tokenCount() >= 4) {
                        uSpeed = ConfigTokenizer.nextFloat();
                        vSpeed = ConfigTokenizer.nextFloat();
                    }
                    
                    // A second WaterCreate replaces the field with a new plane.
                    water = null;
                    water =
                        new GroundPlane(texture, height, uSpeed, vSpeed);
                    // The plane's mesh is added to the world at once.
                    addNode(water.mesh);
                    
                    valid = true;
                }
            } else if (ConfigTokenizer.command.equalsIgnoreCase("WaterColor")) {
                
                // The water must already exist, so WaterColor has to come after WaterCreate.
                if (ConfigTokenizer.hasTokens(3) && water != null) {
                    int r = ((int)(ConfigTokenizer.nextFloat() * 255.0f) & 0xFF);
                    int g = ((int)(ConfigTokenizer.nextFloat() * 255.0f) & 0xFF);
                    int b = ((int)(ConfigTokenizer.nextFloat() * 255.0f) & 0xFF);
                    
                    water.setColor(r << 16 | g << 8 | b);
                    valid = true;
                }
            } else if (ConfigTokenizer.command.equalsIgnoreCase("DeadHeight")) {
                
                // The dead height applies to both the ball-lost check and background cropping.
                if (ConfigTokenizer.hasTokens(1)) {
                    deadHeight = ConfigTokenizer.nextFloat();
                    
                    valid = true;
                }
            } else if (ConfigTokenizer.command.equalsIgnoreCase("Soundtrack")) {
                
                // A file name is still required even when audio is already loaded.
                if (ConfigTokenizer.hasTokens(1)) {
                    // When audio is already loaded, the file name is not read and the command
                    // still succeeds.
                    if (SoundPlayer.isLoaded()) {
                        valid = true;
                    } else {
                        String fileName = ConfigTokenizer.nextToken();
                        
                        // The parameter is reused to hold the extension, which is the text after
                        // the last dot or the whole name if there is none.
                        str = fileName.substring(fileName.lastIndexOf('.') + 1);
                        
                        String mimeType = null;
                            
                        // Only "mid" and "wav" extensions are known; any other extension fails the
                        // command.
                        if (str.equalsIgnoreCase("mid")) {
                            mimeType = "audio/midi";
                        } else if (str.equalsIgnoreCase("wav")) {
                            mimeType = "audio/x-wav";
                        }
                        
                        // The command succeeds once a type is found; the result of loadResource is
                        // not checked.
                        if (mimeType != null) {
                            SoundPlayer.loadResource(
                                "/data/audio/" + fileName, mimeType);
                            valid = true;
                        }
                    }
                }
            } else if (ConfigTokenizer.command.equalsIgnoreCase("SortOrder")) {
                // Accepted without reading its arguments.
                valid = true;
            } else {
                // Unknown commands return false without throwing; load ignores that result and
                // moves on.
                return false;
            }
        } catch (RuntimeException e) {
            // The exception is kept so that its text goes into the error message.
            x = e;
            valid = false;
        }
        
        // A rejected command throws a GameError naming the line, command, arguments and any caught
        // exception; load then stops.
        if (!valid) {
            throw new GameError("Level.processCommand(Line:" + currentLine +
                "): Command \"" + 
                (ConfigTokenizer.command != null ? ConfigTokenizer.command : "no command") +
                "\" failed. Arguments: \"" + (ConfigTokenizer.arguments != null ?
                ConfigTokenizer.arguments : "no arguments") +
                "\" Exception: " + (x != null ? x.toString() : "none"));
        }
        
        // Reaching here means the command was applied.
        return true;
    }
    
    /**
     * Returns the cached image for the location, or loads and caches it; null comes back when the
     * image cannot be loaded or converted.
     */
    public static final Image2D loadImage(String location) {
        Image2D image = null;
        
        // The first call only creates the cache, so it skips the lookup.
        if (imageCache == null) {
            imageCache = new Hashtable();
        } else {
            image = (Image2D)imageCache.get(location);
        }
        
        // Any error while loading or converting is swallowed and leaves image null.
        if (image == null) {
            try {
                Image raw = AssetLoader.loadImage(location);
                
                image = AssetLoader.toImage2D(raw);
            } catch (Throwable ignored) {
            }
            
            // Failures are not cached, so the next call for the same location tries again.
            if (image != null) {
                imageCache.put(location, image);
            }
        }
        
        // The same Image2D object is returned for every call with the same location.
        return image;
    }
    
    /**
     * Builds a new Texture2D on every call, even when the image comes from the cache; it returns
     * null when the image cannot be loaded.
     */
    public static final Texture2D loadTexture(String location) {
        Image2D image = loadImage(location);
        Texture2D texture = null;
        
        if (image != null) {
            // The cached image is shared between textures, but each call builds its own texture
            // around it.
            texture = new Texture2D(image);
        }
        
        return texture;
    }
    
    /**
     * The state is 0 before the first setState, then 1 or 2.
     */
    public static final int getState() {
        return state;
    }
    
    /**
     * Milliseconds left on the clock, or time counted up when the level has no limit.
     */
    public static final int getTimeRemaining() {
        return timeRemaining;
    }
    
    /**
     * The limit from the script, or 120000 after reset.
     */
    public static final int getTimeLimit() {
        return timeLimit;
    }
    
    /**
     * The number of GoalPickup objects created from the script.
     */
    public static final int getGoalCount() {
        return goalCount;
    }
    
    /**
     * A negative delta takes time away; the result never goes below 0, but reaching 0 here does
     * not end the game until the next update.
     */
    public static final void addTime(int delta) {
        timeRemaining += delta;
        
        // Clamps at 0, so for example 3000 - 5000 gives 0.
        if (timeRemaining < 0) {
            timeRemaining = 0;
        }
    }
    
    /**
     * Resolves a class by its full name; failure is rethrown as NoClassDefFoundError, which is an
     * Error and so is not caught by catch blocks for Exception.
     */
    public static final Class loadClass(String type) {
        try {
            return Class.forName(type);
        } catch (ClassNotFoundException e) {
            // The lookup failure is rethrown as an Error carrying the same message.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
