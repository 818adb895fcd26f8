package com.quanoro.pba;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper: runs the game from target/pba.jad in headless MicroEmulator, as the phone does,
 * and reaches its classes through the MIDlet's own class loader.
 */
public final class Phone {
    /**
     * Negative codes are the device's keys with no character; number keys send their character's
     * code instead (see PlayTest.GAME_D).
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8, BACK = -11;

    /**
     * All key events and MIDletBridge look-ups go through this MIDlet.
     */
    public final MIDlet midlet;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
    }

    /** The emulator's folder, one for each test JVM: MicroEmulator reads user.home once. */
    private static final File HOME = new File("target/phones/" + ManagementFactory.getRuntimeMXBean().getName());

    /** The game's record stores. */
    public static final File RECORDS = new File(HOME, ".microemulator/suite-Pocket Ball Adventure");

    /** Starts the game from its JAD; fresh: with no record stores, as on the first start. */
    public static Phone start(boolean fresh) throws Exception {
        // Returns only once App.instance.refreshTask is set; get() yields null while App.instance
        // itself is still null, so the check also covers an unset instance.
        Phone phone = launch(fresh);
        phone.waitUntil("the game loop runs", new Check() {
            public boolean ok(Phone p) throws Exception {
                return p.get("com.quanoro.pba.application.App", "instance", "refreshTask") != null;
            }
        });
        return phone;
    }

    /** Starts the game and returns while it is still setting itself up. */
    public static Phone launch(boolean fresh) throws Exception {
        if (fresh) {
            // Only the game's suite folder is removed; the rest of HOME stays.
            delete(RECORDS);
        }
        // Must come before Headless.main: the emulator reads user.home once, so setting it later
        // has no effect.
        System.setProperty("user.home", HOME.getAbsolutePath());
        // "--rms file" keeps record stores as files under HOME, where RECORDS can delete them; the
        // device is 240 by 320 pixels.
        List<String> args = new ArrayList<String>(Arrays.asList("--rms", "file", "--logCallLocation", "false",
            "--resizableDevice", "240", "320", new File("target/pba.jad").getAbsolutePath()));
        Headless.main(args.toArray(new String[0]));
        return new Phone(MIDletBridge.getCurrentMIDlet());
    }

    /** Starts the game with no record stores and chooses the first listed language. */
    public static Phone startAtMainMenu() throws Exception {
        Phone phone = start(true);
        // The first language is focused on a fresh start, so FIRE picks it.
        phone.showing("languageScreen");
        phone.press(FIRE);
        phone.showing("mainMenuScreen");
        return phone;
    }

    /** From the main menu with its first item focused, plays the level at the given place of the level select. */
    public void play(int level) throws Exception {
        // FIRE on the main menu's first item opens the level select.
        press(FIRE);
        showing("levelSelectScreen");
        // Level 0 is the first item; each DOWN moves the focus one item further.
        for (int i = 0; i < level; i++) {
            press(DOWN);
        }
        press(FIRE);
        showing("gameHudScreen");
        waitUntil("the ball has landed", new Check() {
            public boolean ok(Phone p) throws Exception {
                // Boolean.TRUE.equals also treats a null chain as not yet.
                return Boolean.TRUE.equals(p.get("com.quanoro.pba.application.App", "instance", "inGameControlsEnabled"));
            }
        });
    }

    /** Puts the ball at a place of the level, as the cannon does, keeping its state. */
    public void moveBall(float x, float y, float z) throws Exception {
        // Writes into the live components array that get() returns, so only the centre changes;
        // velocity and the rest of the body stay as they are.
        float[] center = ball();
        center[0] = x;
        center[1] = y;
        center[2] = z;
    }

    /** The ball's centre. */
    public float[] ball() throws Exception {
        return (float[]) get("unnamed.Avatar", "body", "shape", "center", "components");
    }

    public float[] velocity() throws Exception {
        // The live array: values read later change as the game runs.
        return (float[]) get("unnamed.Avatar", "body", "velocity", "components");
    }

    /** Sets a static field of one of the game's classes. */
    public void set(String className, String field, Object value) throws Exception {
        // Static fields only; the value is unboxed or widened to the field's type by Field.set.
        findField(type(className), field).set(null, value);
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or a missing path, so recursion stops there; a
        // failed delete is ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Waits until the named screen of UserInterface is the current one and takes keys: a screen change makes
     * the game wait for a frame with no key down (App.waitForKeyRelease), and keys pressed before it are lost.
     */
    public void showing(final String screen) throws Exception {
        waitUntil(screen + " shows", new Check() {
            public boolean ok(Phone p) throws Exception {
                Object current = p.get("unnamed.UserInterface", "currentScreen");
                // The null check comes first so that a screen field not yet created cannot match a
                // null current screen.
                return current != null && current == p.get("unnamed.UserInterface", screen)
                    && !(Boolean) p.get("com.quanoro.pba.application.App", "waitingForKeyRelease");
            }
        });
    }

    /** Waits for the results screen and for the game to fill it in. */
    public void results() throws Exception {
        showing("gameOverScreen");
        // A fixed pause: nothing shown here signals that the results are filled in.
        Thread.sleep(200);
    }

    /** The name of the screen that shows, or of the kind of screen. */
    public String screen() throws Exception {
        Object current = get("unnamed.UserInterface", "currentScreen");
        // Only static fields are compared; && stops before field.get(null), which would throw on
        // an instance field. With several fields holding the screen, the first one listed wins.
        for (Field field : type("unnamed.UserInterface").getDeclaredFields()) {
            field.setAccessible(true);
            if (current != null && Modifier.isStatic(field.getModifiers()) && field.get(null) == current) {
                return field.getName();
            }
        }
        // For a screen no static field holds, its toString.
        return String.valueOf(current);
    }

    /** Ends the MIDlet as the phone would and waits until it is gone. */
    public void stop() throws Exception {
        final Object app = get("com.quanoro.pba.application.App", "instance");
        // Arguments are matched by count alone, so this needs an App method named destroyApp with
        // no parameters.
        if (!(Boolean) call(app, "isDestroyed")) {
            call(app, "destroyApp");
        }
        // the emulator ends the MIDlet's context on a thread of its own: the next start waits for it
        long end = System.currentTimeMillis() + 20000;
        // Gives up silently after 20 s; the 500 ms pause that follows always runs.
        while (MIDletBridge.getMIDletContext(midlet) != null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
    }

    public boolean destroyed() throws Exception {
        return (Boolean) call(get("com.quanoro.pba.application.App", "instance"), "isDestroyed");
    }

    /** Waits until the MIDlet has ended itself. */
    public void ended() throws Exception {
        waitUntil("the game has ended", new Check() {
            public boolean ok(Phone p) throws Exception {
                return p.destroyed();
            }
        });
    }

    public interface Check {
        boolean ok(Phone phone) throws Exception;
    }

    public void waitUntil(String what, Check check) throws Exception {
        // Polls every 50 ms for up to 20 s; on timeout every thread's stack goes to stderr before
        // the failure, to show where the game is stuck.
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok(this)) {
            if (System.currentTimeMillis() > end) {
                for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                    System.err.println(thread.getKey() + ": " + Arrays.toString(thread.getValue()));
                }
                throw new AssertionError("timed out waiting until " + what + " (ended: " + destroyed()
                    + ", screen: " + screen() + ")");
            }
            Thread.sleep(50);
        }
    }

    /** Holds a key down for the given time. */
    public void hold(int code, long millis) throws Exception {
        key(code, true);
        Thread.sleep(millis);
        key(code, false);
        // Gives the game time to see the release before the next key.
        Thread.sleep(100);
    }

    /** Presses and releases a key; a key that ends the game has no release. */
    public void press(int code) throws Exception {
        key(code, true);
        // Down for 150 ms so that at least one frame reads the key.
        Thread.sleep(150);
        // A key that ended the game leaves no MIDlet context to release it to.
        if (MIDletBridge.getMIDletContext(midlet) != null) {
            key(code, false);
        }
        Thread.sleep(250);
    }

    /**
     * The emulator records a key in GameCanvas' latched and actual states one after the other, unlocked, while
     * getKeyStates() locks the canvas: a frame read between the two saw the key, then not, then again.
     * Holding the canvas' lock makes the key one event, as on the phone.
     */
    private void key(int code, boolean down) throws Exception {
        Object canvas = get("com.quanoro.pba.application.App", "instance", "appCanvas");
        if (canvas == null) {
            return; // destroyApp has let go of the canvas: the game is ending and takes no more keys
        }
        synchronized (canvas) {
            if (down) {
                MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
            } else {
                MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(code);
            }
        }
    }

    public Class<?> type(String name) throws ClassNotFoundException {
        // Loading through the MIDlet's loader matters: the same class from another loader would be
        // a separate class with its own statics.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    /** Follows a chain of fields from a static field of the named class. */
    public Object get(String className, String... path) throws Exception {
        // The first name is read as a static field (null target); each later one from the runtime
        // class of the value before it. An empty path gives null.
        Object value = null;
        Class<?> owner = type(className);
        for (String name : path) {
            Field field = findField(owner, name);
            value = field.get(value);
            // A null link ends the walk with null instead of throwing.
            if (value == null) {
                return null;
            }
            owner = value.getClass();
        }
        return value;
    }

    /** Reads a field of an object the test already holds. */
    public static Object field(Object target, String name) throws Exception {
        // Looks in the object's runtime class, then its superclasses.
        return findField(target.getClass(), name).get(target);
    }

    /** Calls a static method of the named class. */
    public Object call(String className, String method, Object... args) throws Exception {
        return invoke(type(className), null, method, args);
    }

    /** Calls a method of an object the test already holds. */
    public static Object call(Object target, String method, Object... args) throws Exception {
        return invoke(target.getClass(), target, method, args);
    }

    private static Object invoke(Class<?> owner, Object target, String method, Object... args) throws Exception {
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Overloads are told apart only by parameter count; whichever getDeclaredMethods
                // lists first is called. Failures in the method arrive wrapped in
                // InvocationTargetException.
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(owner.getName() + "." + method);
    }

    private static Field findField(Class<?> owner, String name) throws NoSuchFieldException {
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            try {
                // The nearest declaration wins, so a subclass field hides a superclass field of
                // the same name.
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(owner.getName() + "." + name);
    }

    /** The phone's screen as it is now. */
    public static BufferedImage frame() {
        return (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
    }
}
