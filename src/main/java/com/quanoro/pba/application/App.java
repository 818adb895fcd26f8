/*
 * The MIDlet that owns the display, the game camera, the refresh loop and the lifecycle of the
 * whole game. The constructor builds the canvas, loading animator, object-pool mark and camera.
 * startApp then runs finishInit on a separate thread, which loads settings, UI, item config and
 * level support and starts the GameLoop, unless pauseApp marked the app inactive meanwhile. update
 * and render advance and draw the level only while viewportMode is 1, with the requested
 * nextViewportMode latched in each frame. The key handlers fill move and turn states that
 * updateGameCamera turns into avatar, camera or cannon motion, and handleControlEvent dispatches
 * UI control codes; flags shared with the lifecycle callbacks are guarded by synchronizing on
 * this.
 */
package com.quanoro.pba.application;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AssetLoader;
import unnamed.Avatar;
import unnamed.CameraController;
import unnamed.CameraRig;
import unnamed.ControlListener;
import unnamed.GameLoop;
import unnamed.GameScreen;
import unnamed.GameSettings;
import unnamed.ItemBase;
import unnamed.Level;
import unnamed.LevelList;
import unnamed.LoadingAnimator;
import unnamed.Messages;
import unnamed.ObjectPool;
import unnamed.SoundPlayer;
import unnamed.UserInterface;

public final class App extends javax.microedition.midlet.MIDlet implements javax.microedition.lcdui.CommandListener, ControlListener, Runnable
{
	/**
	 * lifecycleState uses this value for paused, 1 once the refresh loop is started and 2 once
	 * destroyed.
	 */
	public static final int MIDLET_PAUSED = 0;

	/**
	 * Single-bit values stored as whole states in moveKeyState and turnKeyState and compared with
	 * ==, never combined; KEY_NONE means no key is held.
	 */
	public static final int KEY_NONE = 1 << 3;
	public static final int KEY_FORWARD = 1 << 4;
	public static final int KEY_BACKWARD = 1 << 5;
	public static final int KEY_LEFT = 1 << 6;
	public static final int KEY_RIGHT = 1 << 7;

	/**
	 * Event codes for handleControlEvent, which returns false for any other value.
	 */
	public static final int CONTROL_RESUME_GAME = 0;
	public static final int CONTROL_EXIT_GAME = 1;
	public static final int CONTROL_QUIT = 2;
	public static final int CONTROL_UNLOAD_LEVEL = 3;
	public static final int CONTROL_SETTING_SENSITIVITY = 4;
	public static final int CONTROL_SETTING_MUSIC = 5;
	public static final int CONTROL_SET_INITIAL_LANGUAGE = 6;
	public static final int CONTROL_DISPLAY_HIGHSCORE_SETTINGS = 7;

	/**
	 * Values of param for CONTROL_UNLOAD_LEVEL, choosing what follows the unload.
	 */
	public static final int CONTROL_UNLOAD_LEVEL_RETURN_TO_TITLE = 0;
	public static final int CONTROL_UNLOAD_LEVEL_PLAY_NEXT_LEVEL = 1;
	public static final int CONTROL_UNLOAD_LEVEL_SHOW_HIGHSCORE_LIST = 2;

	public static final boolean RUN_ON_SEMC_DEVICE = true;

	/**
	 * Set first thing in initDisplay, so it is valid from construction on.
	 */
	public static App instance;

	public static final float FOVY = 80.0f;

	private Display display;
	public GameScreen appCanvas;

	public CameraRig gameCamera;

	/**
	 * Pool index acquired in initDisplay and released in destroyApp; -1 until acquired.
	 */
	private int heapMark = -1;

	private int moveKeyState, turnKeyState;
	/**
	 * Grows each frame while a turn is active, capped per frame, and is zeroed when the turn state
	 * returns to KEY_NONE.
	 */
	private float turnAmount;
	/**
	 * Mode 1 draws the level in gameViewport; any other value shows only the UI over fullViewport.
	 */
	public int viewportMode;
	private int lifecycleState;
	/**
	 * Requested mode, copied into viewportMode at the start of update and the end of render, so a
	 * switch made during a frame takes effect on the next one.
	 */
	private int nextViewportMode;

	/**
	 * Each viewport is x, y, width, height; the game viewport leaves 26 pixels above and 320 - 26
	 * - 258 = 36 below.
	 */
	private final int[] fullViewport = { 0, 0, 240, 320 };
	private final int[] gameViewport = { 0, 26, 240, 258 };

	public GameLoop refreshTask;

	/**
	 * Non-null exactly while the init thread owns initialization; run clears it in its finally
	 * block.
	 */
	private Thread initThread;
	private boolean initCancelled;
	public boolean initFailed;
	private boolean initialized;
	public boolean gamePaused;
	public boolean gameShouldBecomePaused;
	public boolean worldTourMode;
	public boolean inGameControlsEnabled;
	public LoadingAnimator progressIndicator;

	public static LevelList levelList = new LevelList();

	/**
	 * While set, both key handlers ignore input until every key is up.
	 */
	private static boolean waitingForKeyRelease;

	public boolean sceneLoaded;

	/**
	 * Buttons already acted on, so a held key fires once; mixes GameCanvas bits with the raw bits
	 * 0x4000 and 0x10000.
	 */
	private int controlFlags;

	/**
	 * Set when pauseApp runs during init; run then reports the paused state instead of starting
	 * the loop.
	 */
	private boolean inactivePending;
	/**
	 * True during startGame's level load, read by startApp and pauseApp to defer a pause.
	 */
	private boolean startingGame;

	public App()
	{
		moveKeyState = KEY_NONE;
		turnKeyState = KEY_NONE;
		turnAmount = 0.0f;

		viewportMode = 0;
		lifecycleState = 0;

		nextViewportMode = viewportMode;

		// Failures here only set initFailed; startApp checks that flag first and destroys the app.
		initDisplay();
	}

	public final void run()
	{
		// Set for a failed init, a cancelled init or any exception, and leads to destroyApp after
		// initThread is cleared.
		boolean killed = false;
		try
		{
			// init the App on a seperate thread
			if (!initialized)
			{
				finishInit();
				// Runs even when finishInit failed, so the animator never keeps spinning after
				// init ends.
				progressIndicator.stop();
			}

			if (initialized && !initCancelled)
			{
				// pauseApp sets inactivePending under the same lock, or finds the loop started
				synchronized (this)
				{
					if (inactivePending)
					{
						inactivePending = false;
						lifecycleState = MIDLET_PAUSED;
						notifyPaused();
					}
					else
					{
						startRefreshTask();
					}
				}
			}
			else if (initCancelled)
			{
				killed = true;
			}
			else
			{
				killed = true;
			}
		}
		catch (Exception e)
		{
			killed = true;
		}
		finally
		{
			// Clearing this ends isRunningInitThread and lets startApp start a new init thread if
			// needed.
			initThread = null;
		}

		if (killed)
		{
			destroyApp();
		}
	}

	private void initDisplay()
	{
		try
		{
			instance = this;
			display = Display.getDisplay(this);
			appCanvas = new GameScreen();

			progressIndicator = new LoadingAnimator();
			appCanvas.setLoadingAnimator(progressIndicator);
			appCanvas.fill(0);

			// The pool must be allocated before the app's mark can be acquired from it.
			ObjectPool.allocate(50);
			// create a heap mark for the App
			heapMark = ObjectPool.acquireIndex();

			gameCamera = new CameraRig();
			// Aspect ratio comes from the game viewport: 240 / 258 is about 0.93.
			setupAspectRatio(gameCamera, gameViewport);
			gameCamera.distance = 7.0f;
			gameCamera.setOffsetXYZ(0.0f, 10.0f, 0.0f);
			gameCamera.updateView();
		}
		catch (Throwable gce)
		{
			synchronized (this)
			{
				initFailed = true;
			}
		}
	}

	private void finishInit()
	{
		try
		{
			// A false result means no stored settings: the language screen is shown, and loading
			// waits until CONTROL_SET_INITIAL_LANGUAGE calls startLoading.
			boolean loadSettings = GameSettings.init();
			UserInterface.initialize();

			if (!loadSettings)
			{
				// show the language screen
				UserInterface.buildLanguageScreen();
			}
			else
			{
				startLoading();
			}

			// load the Avatar config
			ItemBase.loadConfig(this);
			Level.init(gameCamera);

			viewportMode = 0;
			// State 1 is also what a failed level load returns to; a successful load moves the
			// level to state 2.
			Level.setState(1);

			// Only reached if every step above succeeded; run treats initialized still false as a
			// failure.
			initialized = true;
		}
		catch (Throwable e)
		{
			synchronized (this)
			{
				initFailed = true;
			}
		}
	}

	/**
	 * Shared by first start with stored settings and by the language choice; the animator runs
	 * until a later update or run stops it.
	 */
	private void startLoading()
	{
		progressIndicator.start();
		UserInterface.reloadScreens(false);
		UserInterface.changeState(2);
	}

	public final void startApp() throws javax.microedition.midlet.MIDletStateChangeException
	{
		// initFailed can only come from the constructor or a previous init thread.
		if (initFailed)
		{
			destroyApp();
			return;
		}

		try
		{
			// Being resumed while init still runs cancels any inactive request pauseApp made.
			if (isRunningInitThread())
			{
				synchronized (this)
				{
					inactivePending = false;
				}
			}

			if (!initialized)
			{
				if (display.getCurrent() != appCanvas)
				{
					display.setCurrent(appCanvas);
				}

				// initialize thread
				if (initThread == null
					|| (initThread != null && !initThread.isAlive()))
				{
					initThread = null;
					// initialize and set up the display
					initThread = new Thread(this);
					initThread.start();
				}
			}
			else
			{
				// While the init thread is still alive, run starts the loop itself, so nothing is
				// done here.
				if (initThread == null)
				{
					// Resuming during a level load drops the pause that pauseApp deferred into
					// gameShouldBecomePaused.
					if (startingGame)
					{
						if (progressIndicator.running)
						{
							synchronized (this)
							{
								gameShouldBecomePaused = false;
							}
						}
					}

					// A no-op when a loop already exists.
					startRefreshTask();
				}
			}
		}
		catch (Exception e)
		{
			destroyApp();
		}
	}

	public final void pauseApp()
	{
		try
		{
			if (isRunningInitThread())
			{
				synchronized (this)
				{
					inactivePending = true;
				}
			}

			// Interrupting and dropping the loop means startApp creates a fresh GameLoop on
			// resume.
			if (refreshTask != null)
			{
				if (!refreshTask.finished)
				{
					refreshTask.interrupt();
				}

				refreshTask = null;
			}
		}
		catch (Exception e)
		{// swallow
		}
		finally
		{
			// The game is paused here only when nothing else owns the screen: not already paused,
			// no dialog, no init and no loading; during a level load the pause is deferred to
			// startGame instead.
			if (gamePaused
				|| UserInterface.isDirty()
				|| isRunningInitThread() || progressIndicator.running)
			{
				if (startingGame)
				{
					if (progressIndicator.running)
					{
						gameShouldBecomePaused = true;
					}
				}
			}
			else
			{
				pauseGame();
				gameShouldBecomePaused = false;
			}

			// Sound is paused and the state set to paused in every case.
			SoundPlayer.pause();
			synchronized (this)
			{
				lifecycleState = MIDLET_PAUSED;
			}
		}
	}

	/**
	 * Wrapper that always calls notifyDestroyed, even if cleanup throws a checked exception.
	 */
	public final void destroyApp()
	{
		try
		{
			destroyApp(true);
		}
		catch (MIDletStateChangeException mstce)
		{// swallow
		}
		finally
		{
			notifyDestroyed();
		}
	}

	/**
	 * Cancels the initialization thread
	 */
	public final void cancelInitialization()
	{
		if (initThread == null)
		{
			return;
		}

		if (!initCancelled)
		{
			initThread.interrupt();
			initCancelled = true;
		}
	}

	public final boolean isRunningInitThread()
	{
		boolean isRunning = false;

		if (initThread != null)
		{
			isRunning = true;
		}

		return isRunning;
	}

	public final void destroyApp(boolean unconditional) throws javax.microedition.midlet.MIDletStateChangeException
	{
		// If the App has been destroyed already there is nothing to do
		if (lifecycleState == 2)
		{
			return;
		}

		try
		{
			try
			{
				if (refreshTask != null)
				{
					if (!refreshTask.finished)
					{
						// Waits for the loop thread to end before its resources are released
						// below.
						refreshTask.requestStop(false);
						refreshTask.join();
					}

					refreshTask = null;
				}
			}
			catch (InterruptedException ie)
			{// swallow
			}

			appCanvas = null;
			display = null;
			gameCamera = null;

			UserInterface.unloadScreens();
			AssetLoader.clearImageCache();

			Level.reset(true);

			SoundPlayer.release();
		}
		catch (RuntimeException re)
		{
		}
		finally
		{
			// The pool mark and the pool are released even when cleanup above threw.
			ObjectPool.releaseIndex(heapMark);
			ObjectPool.free();
		}

		System.gc();
		lifecycleState = 2;
	}

	public final boolean isDestroyed()
	{
		if (lifecycleState == 2)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns at once after destroyApp has cleared the camera. The 3D target is released only if
	 * binding succeeded, and the 2D UI is painted after release.
	 */
	public final void render(Graphics g)
	{
		if (gameCamera == null)
		{
			return;
		}

		// in every mode the camera does need an update
		gameCamera.updateView();

		Graphics3D g3d = Graphics3D.getInstance();

		if (g3d != null)
		{
			boolean g3dActive = false;

			try
			{
				try
				{
					g3d.bindTarget(g);
					g3dActive = true;

					// do we play the game or exlore the level?
					if (viewportMode == 1)
					{
						g3d.setViewport(gameViewport[0], gameViewport[1],
							gameViewport[2], gameViewport[3]);

						Level.render(g3d);
					}
					else
					{
						g3d.setViewport(fullViewport[0], fullViewport[1],
							fullViewport[2], fullViewport[3]);
					}

					UserInterface.tickScreen();
				}
				catch (Exception e)
				{
					// Any failure while bound is rethrown unchecked, after the finally block has
					// released the target.
					throw new RuntimeException("App.render(): \"" + e + "\"");
				}
			}
			finally
			{
				if (g3dActive)
				{
					g3d.releaseTarget();
				}
			}

			// Skipped, along with all 3D drawing, when no Graphics3D instance is available, but
			// the viewport mode is still latched below.
			UserInterface.paint(g);
		}

		viewportMode = nextViewportMode;
	}

	public final void updateGameCamera(float t)
	{
		// dollycam
		if (Avatar.body != null && !Avatar.ballLost && !Level.finished)
		{
			gameCamera.setOffset(Avatar.body.shape.center);
		}
		else if (Avatar.body != null && (Avatar.ballLost || Level.finished))
		{
			gameCamera.setOffset(Avatar.ballAnchor);
		}

		// A turn ramps up while a turn key is held, or while a move key is held inside the cannon:
		// each frame adds 40 * t scaled by sensitivity / savedSensitivity, capped at 400 * t. With
		// t = 0.05 and equal sensitivities it adds 2 per frame up to 20, reached after 10 frames.
		if ((turnKeyState != KEY_NONE) || ((Avatar.cannon != null) && (moveKeyState != KEY_NONE)))
		{
			turnAmount = Math.min(400 * t,
				turnAmount
					+ ((40 * ((float) GameSettings.sensitivity / GameSettings.savedSensitivity)) * t));
		}

		float cturn = turnAmount;
		float ncturn = -turnAmount;
		// Outside the cannon, up and down push the avatar relative to the camera; inside, they
		// bend the cannon by plus or minus the ramped amount.
		if (moveKeyState == KEY_FORWARD)
		{
			if (Avatar.cannon == null)
			{
				Avatar.pushForward(gameCamera);
			}
			else
			{
				Avatar.cannon.bend(cturn);
			}
		}
		else if (moveKeyState == KEY_BACKWARD)
		{
			if (Avatar.cannon == null)
			{
				Avatar.pushBackward(gameCamera);
			}
			else
			{
				Avatar.cannon.bend(ncturn);
			}
		}

		// Left and right yaw the camera, or rotate the cannon when the avatar is in one.
		if (turnKeyState == KEY_LEFT)
		{
			if (Avatar.cannon == null)
			{
				gameCamera.addYaw(cturn);
			}
			else
			{
				Avatar.cannon.rotate(cturn);
			}
		}
		else if (turnKeyState == KEY_RIGHT)
		{
			if (Avatar.cannon == null)
			{
				gameCamera.addYaw(ncturn);
			}
			else
			{
				Avatar.cannon.rotate(ncturn);
			}
		}

		// Pitch follows the avatar's camera pitch with its sign inverted, before the camera is
		// raised.
		gameCamera.setRotation(-Avatar.cameraPitch, Float.POSITIVE_INFINITY,
			Float.POSITIVE_INFINITY);
		gameCamera.raise(3.0f);

		// Inside the cannon this final call replaces the camera's rotation with the cannon's yaw
		// and zero pitch.
		if (Avatar.cannon != null)
		{
			gameCamera.setRotation(0.0f, Avatar.cannon.yaw, 0.0f);
		}
	}

	public final void update(float t)
	{
		// The first update after a load stops any animator still running.
		if (progressIndicator.running)
		{
			progressIndicator.stop();
		}

		viewportMode = nextViewportMode;

		if (viewportMode == 1)
		{
			if (!gamePaused)
			{
				// we are playing, update the scene
				int heapMark = ObjectPool.acquireIndex();
				try
				{
					// update the level
					Level.tick(t);
					Avatar.update(t);
					updateGameCamera(t);
				}
				catch (Exception e)
				{
					throw new RuntimeException(
						"App.update(playing): Caught Exception \"" + e + "\"");
				}
				finally
				{
					ObjectPool.releaseIndex(heapMark);
				}
			}
		}

		// update the UI
		UserInterface.updateScreen(t);
	}

	public final void setupAspectRatio(CameraController cam, int[] view)
	{
		float ar = (float) view[2] / (float) view[3];
		// Near plane 0.999 and far plane 500 scene units.
		cam.setProjection(FOVY, ar, 0.999f, 500.0f);
	}

	private boolean isControlFlagSet(int f)
	{
		return ((controlFlags & f) != 0);
	}

	private void setControlFlag(int f)
	{
		controlFlags |= f;
	}

	private void clearControlFlag(int f)
	{
		controlFlags &= ~f;
	}

	/**
	 * keys holds the currently pressed bits and released the bits just let go, as GameCanvas state
	 * masks. Turn keys work even while in-game controls are disabled; the other actions need
	 * inGameControlsEnabled.
	 */
	public final void keyEventPlaying(int released, int keys)
	{
		if (waitingForKeyRelease)
		{
			if (keys != 0)
			{
				return;
			}
			else
			{
				waitingForKeyRelease = false;
				// The release that ends the wait is dropped, so the key that closed a screen
				// cannot act here.
				released = 0;
			}
		}

		// we may have a dialog up
		if (UserInterface.isDirty())
		{
			// handle keyboard input for the userinterface
			UserInterface.handleKeys(released, keys);
		}
		else
		{
			// handle input while the game is running
			if (keys != 0)
			{
				// the turnkeys are remembered
				if ((keys & GameCanvas.LEFT_PRESSED) != 0)
				{
					turnKeyState = KEY_LEFT;
				}
				else if ((keys & GameCanvas.RIGHT_PRESSED) != 0)
				{
					turnKeyState = KEY_RIGHT;
				}

				// the other controls only interact with the game when
				// it is enabled
				if (inGameControlsEnabled)
				{
					// the movekeys are remembered
					if (moveKeyState == KEY_NONE)
					{
						if ((keys & GameCanvas.UP_PRESSED) != 0)
						{
							moveKeyState = KEY_FORWARD;
						}
						else if ((keys & GameCanvas.DOWN_PRESSED) != 0)
						{
							moveKeyState = KEY_BACKWARD;
						}
					}

					// toggle powerup
					if ((keys & GameCanvas.GAME_D_PRESSED) != 0
						|| (keys & 0x10000) != 0)
					{
						if (!isControlFlagSet(0x10000)
							&& !isControlFlagSet(GameCanvas.GAME_D_PRESSED))
						{
							// avatar is riding
							if (Avatar.cannon == null)
							{
								Avatar.useFirstPower();
							}
							else
							{
								Avatar.cannon.fire();
							}

							setControlFlag(GameCanvas.GAME_D_PRESSED | 0x10000);
						}
					}

					// detonate powerup (only possible inside ball)
					if ((keys & GameCanvas.FIRE_PRESSED) != 0)
					{
						if (Avatar.cannon != null
							&& !isControlFlagSet(GameCanvas.FIRE_PRESSED))
						{
							Avatar.cannon.fire();
							setControlFlag(GameCanvas.FIRE_PRESSED);
						}
					}

					// boosting (riding and inside the ball)
					if ((keys & GameCanvas.GAME_C_PRESSED) != 0
						|| (keys & 0x4000) != 0)
					{
						if (!isControlFlagSet(GameCanvas.GAME_C_PRESSED)
							&& !isControlFlagSet(0x4000))
						{
							if (Avatar.cannon == null)
							{
								Avatar.boost();
							}
							else
							{
								Avatar.cannon.fire();
							}

							setControlFlag(GameCanvas.GAME_C_PRESSED | 0x4000);
						}
					}
				}
			}

			if (released != 0)
			{
				// the movekeys must be reset, but only when enabled
				if (inGameControlsEnabled)
				{
					// Releasing either up or down clears the move state, whichever one is held.
					if ((released & GameCanvas.UP_PRESSED) != 0 || (released & GameCanvas.DOWN_PRESSED) != 0)
					{
						moveKeyState = KEY_NONE;
					}
					if ((released & GameCanvas.GAME_A_PRESSED) != 0
						|| (released & GameCanvas.GAME_B_PRESSED) != 0
						|| (released & GameCanvas.GAME_C_PRESSED) != 0
						|| (released & GameCanvas.GAME_D_PRESSED) != 0)
					{
						turnKeyState = KEY_NONE;
					}

					if ((released & GameCanvas.FIRE_PRESSED) != 0)
					{
						clearControlFlag(GameCanvas.FIRE_PRESSED);
					}

					if ((released & GameCanvas.GAME_C_PRESSED) != 0
						|| (released & 0x4000) != 0)
					{
						clearControlFlag(GameCanvas.GAME_C_PRESSED | 0x4000);
					}

					if ((released & GameCanvas.GAME_D_PRESSED) != 0
						|| (released & 0x10000) != 0)
					{
						clearControlFlag(GameCanvas.GAME_D_PRESSED | 0x10000);
					}
				}

				// the turnkeys must be reset
				if ((released & GameCanvas.RIGHT_PRESSED) != 0 || (released & GameCanvas.LEFT_PRESSED) != 0)
				{
					turnKeyState = KEY_NONE;
				}

				// Zeroing here makes the next turn start its ramp from zero.
				if (turnKeyState == KEY_NONE)
				{
					turnAmount = 0;
				}

				// check of the pause is pressed
				if ((released & 0x8000) != 0)
				{
					pauseGame();
				}
			}
		}
	}

	public final void keyEventAttract(int released, int keys)
	{
		// as in play: the key that changed the screen acts on the new one only once released
		if (waitingForKeyRelease)
		{
			if (keys != 0)
			{
				return;
			}
			waitingForKeyRelease = false;
			released = 0;
		}

		// only handle userinterface input
		UserInterface.handleKeys(released, keys);
	}

	public final void startGame(String levelfile)
	{
		boolean loadSuccess = false;

		try
		{
			// Set under the lock so startApp and pauseApp see a load in progress.
			synchronized (this)
			{
				startingGame = true;
			}
			// clear resources here, our heapMark will clean up all the other
			// stuff
			progressIndicator.start();
			UserInterface.clearScreens(7);

			// If load throws, loadSuccess stays false, the failure branch below runs and the
			// exception then propagates.
			loadSuccess = Level.load(levelfile);
		}
		finally
		{
			if (loadSuccess)
			{
				UserInterface.buildScreens(6);
				progressIndicator.stop();
			}
			else
			{
				UserInterface.buildScreens(5);
				progressIndicator.stop();

				// Failure returns to the UI-only viewport, resets the level to state 1 and shows
				// the loading-failed screen.
				nextViewportMode = 0;
				Level.reset(false);
				Level.setState(1);
				UserInterface.changeState(2);
				UserInterface.setScreen(UserInterface.loadingFailedMsg);
			}
			synchronized (this)
			{
				startingGame = false;
			}
		}

		if (loadSuccess)
		{
			// The game viewport takes effect at the next update or render.
			nextViewportMode = 1;
			Level.setState(2);

			// set the pause screen hudmessage
			UserInterface.showHudMessage(Messages.levelName);
			UserInterface.changeState(7);
			UserInterface.setInsideCannon(false);

			resetKeys();
			gamePaused = false;
			// Controls start disabled; disabling also clears key state and the control flags.
			setInGameControlsEnable(false);

			if (gameShouldBecomePaused)
			{
				// A zero-length tick while gamePaused is still false latches viewportMode to 1 and
				// ticks level, avatar and camera once; the pause requested during loading then
				// replaces starting the music.
				this.update(0.0f);
				UserInterface.changeState(3);
				gamePaused = true;
				gameShouldBecomePaused = false;
			}
			else
			{
				SoundPlayer.play();
			}
			controlFlags = 0x00;
		}
	}

	public final void pauseGame()
	{
		resetKeys();
		// enter the pause state
		gamePaused = true;

		// With a dialog open, the pause state is not shown over it, but the game is still marked
		// paused.
		if (!UserInterface.isDirty())
		{
			UserInterface.changeState(3);
		}
	}

	private void resumeGame()
	{
		resetKeys();

		gamePaused = false;

		// do we play the game or exlore the level?
		if (viewportMode == 1)
		{
			UserInterface.changeState(7);
			controlFlags = 0x00;

			if (SoundPlayer.isLoaded() && !SoundPlayer.isPlaying())
			{
				SoundPlayer.play();
			}
		}
	}

	public final void endGame()
	{
		resetKeys();
		UserInterface.showHudMessage(null);
		UserInterface.changeState(6);
	}

	private void resetScene()
	{
		Level.reset(false);
	}

	public final GameScreen getCanvas()
	{
		return appCanvas;
	}

	public final Display getDisplay()
	{
		return display;
	}

	public final void commandAction(Command command, Displayable arg1)
	{

	}

	/**
	 * Only asks the loop to stop; it neither waits nor clears refreshTask.
	 */
	public final void quit()
	{
		if (refreshTask != null)
		{
			refreshTask.requestStop(true);
		}
	}

	/**
	 * Also clears the loop's and the canvas's key state; needs appCanvas, which destroyApp sets to
	 * null.
	 */
	public final void resetKeys()
	{
		moveKeyState = KEY_NONE;
		turnKeyState = KEY_NONE;

		if (refreshTask != null)
		{
			refreshTask.resetKeys();
		}

		appCanvas.clearKeys();
	}

	public final static void waitForKeyRelease()
	{
		waitingForKeyRelease = true;
	}

	public final boolean isInitialized()
	{
		return initialized;
	}

	/**
	 * Returns true for every listed event, including those that do nothing.
	 */
	public final boolean handleControlEvent(int event, int param)
	{
		switch (event)
		{
			// resume the game once we activate the canvas again
			case CONTROL_RESUME_GAME:
			{
				resumeGame();
				break;
			}

			case CONTROL_EXIT_GAME:
			{
				// Marking the level finished also makes updateGameCamera follow ballAnchor.
				Level.finished = true;
				endGame();
				break;
			}
			case CONTROL_QUIT:
			{
				UserInterface.changeState(0);
				quit();
				break;
			}
			case CONTROL_UNLOAD_LEVEL:
			{
				// clear resources here, our heapMark will clean up all the
				// other
				// stuff
				resetScene();

				// In world tour mode, index 2 tries index 3 next; if getPath returns null, as past
				// the end of the list, control falls through to the return-to-title steps below.
				if (worldTourMode && param == CONTROL_UNLOAD_LEVEL_PLAY_NEXT_LEVEL)
				{
					int nextIndex = levelList.currentIndex + 1;
					String levelfile = levelList.getPath(nextIndex);
					if (levelfile != null)
					{
						levelList.setCurrentIndex(nextIndex);
						startGame(levelfile);
						break;
					}
				}

				progressIndicator.start();
				UserInterface.clearScreens(2);
				UserInterface.buildScreens(1);
				UserInterface.changeState(2);
				nextViewportMode = 0;

				// The high-score case applies UI state 1 after state 2 and selects the level whose
				// result was pending.
				if (param == CONTROL_UNLOAD_LEVEL_SHOW_HIGHSCORE_LIST)
				{
					UserInterface.changeState(1);

					int pending = levelList.takePendingResult();
					UserInterface.setSelectedLevel(pending);
				}

				progressIndicator.stop();
				break;
			}

			case CONTROL_SETTING_SENSITIVITY:
			{
				// Feeds the ratio in the turn ramp of updateGameCamera.
				GameSettings.sensitivity = param;
				break;
			}
			case CONTROL_SETTING_MUSIC:
			{
				GameSettings.sound = param;
				SoundPlayer.setVolume(GameSettings.sound);
				break;
			}
			case CONTROL_SET_INITIAL_LANGUAGE:
			{
				// after the user has selected the language show the welcome
				// screen
				GameSettings.setLanguage(param);
				GameSettings.save();

				// load the data
				UserInterface.changeState(0);
				startLoading();
				break;
			}
			case CONTROL_DISPLAY_HIGHSCORE_SETTINGS:
			{
				break;
			}
			default:
				return false;
		}
		return true;
	}

	/**
	 * The getters return the game viewport, not the full one.
	 */
	public final int getViewportX()
	{
		return gameViewport[0];
	}

	public final int getViewportY()
	{
		return gameViewport[1];
	}

	public final int getViewportWidth()
	{
		return gameViewport[2];
	}

	public final int getViewportHeight()
	{
		return gameViewport[3];
	}

	/**
	 * Disabling clears canvas keys, control flags and key states; enabling changes nothing else.
	 */
	public final void setInGameControlsEnable(boolean e)
	{
		inGameControlsEnabled = e;

		// clear the canvas
		if (!e)
		{
			appCanvas.clearKeys();
			controlFlags = 0x00;
			resetKeys();
		}
	}

	public final boolean isInGameControlsEnabled()
	{
		return inGameControlsEnabled;
	}

	/**
	 * The same flag pauseApp sets during init; run checks it before starting the loop.
	 */
	public final void setShouldBecomeInactive()
	{
		inactivePending = true;
	}

	/**
	 * Ignored when already paused; startGame applies and clears it after a load.
	 */
	public final void setGameShouldBecomePaused()
	{
		if (!gamePaused)
		{
			gameShouldBecomePaused = true;
		}
	}

	public final boolean gameShouldBecomePaused()
	{
		return gameShouldBecomePaused;
	}

	/**
	 * Creates a loop only when none exists, so repeated calls from startApp and run are harmless;
	 * marks the lifecycle as running.
	 */
	private void startRefreshTask()
	{
		if (refreshTask == null)
		{
			refreshTask = new GameLoop("com.example.pba");
			refreshTask.setPriority(Thread.MAX_PRIORITY);
			refreshTask.start();
			lifecycleState = 1;
		}
	}
}
