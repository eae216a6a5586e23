package unnamed;

import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

/**
 * Runs the game MIDlet inside MicroEmulator 2.0.4, headless and in-process, for JUnit tests.
 *
 * <p>Start-up is the same as {@code org.microemu.app.Headless} with the arguments
 * {@code --rms memory --resizableDevice 320 240 --appclasspath target/classes game.SelraFen}:
 * the MIDlet is loaded by MicroEmulator's own {@link MIDletClassLoader} (default "relaxed"
 * delegation), which finds game classes and resources in its own URLs first and rewrites
 * {@code Class.getResourceAsStream}, {@code Thread}, {@code System.out} in them.
 *
 * <p>Game classes live in that loader, so tests must NOT reference them directly (a direct
 * {@code GameWindow.getSceneId()} in a test would load a second copy from the test class path,
 * with its own statics). Use the reflective helpers: {@link #getStatic}, {@link #callStatic},
 * {@link #call}, ... javax.microedition.* and org.microemu.* types are shared and may be used directly.
 *
 * <p>One emulator per JVM: {@link #start()} starts a fresh MIDlet (new class loader, so fresh
 * statics), {@link #stop()} destroys it. The in-memory record store survives stop/start inside
 * one JVM; {@link #clearRecordStores()} empties it.
 */
public final class GameHarness {

    public static final String MIDLET_CLASS = "game.SelraFen";
    public static final int WIDTH = 320;
    public static final int HEIGHT = 240;
    public static final long TIMEOUT_MS = 10000;

    /** Static method called on stop() before destroyApp, so the game loop thread ends (skipped if absent). */
    public static String stopHookClass = "unnamed.GameWindow";
    public static String stopHookMethod = "stopLoop";

    private static Common common;
    private static NoUiDisplayComponent displayComponent;
    private static String configured; // midlet class + app class path given to initParams
    private static MIDlet midlet;
    private static Set<Thread> threadsBefore = new HashSet<Thread>();
    private static final List<String> errors = new ArrayList<String>();
    private static volatile Throwable eventThreadDeath;
    private static final Map<String, ConnectorDelegate> connectionHandlers = new HashMap<String, ConnectorDelegate>();

    private GameHarness() {
    }

    // ------------------------------------------------------------------ lifecycle

    /** Starts game.SelraFen from target/classes (or the directory in system property "game.classes"). */
    public static void start() {
        start(MIDLET_CLASS, System.getProperty("game.classes", "target/classes"));
    }

    public static synchronized void start(String midletClass, String appClassPath) {
        if (midlet != null) {
            stop();
        }
        String cp = new File(appClassPath).getAbsolutePath();
        init(midletClass, cp);
        clearErrors();
        eventThreadDeath = null;
        threadsBefore = midletThreads();
        common.initMIDlet(true);
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        if (m == null || !m.getClass().getName().equals(midletClass)) {
            throw new IllegalStateException("MIDlet " + midletClass + " did not start; errors: " + errors());
        }
        if (!(m.getClass().getClassLoader() instanceof MIDletClassLoader)) {
            throw new IllegalStateException("MIDlet loaded by " + m.getClass().getClassLoader()
                    + ", not by MicroEmulator's MIDletClassLoader");
        }
        midlet = m;
        waitUntil("a Displayable is shown", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return current() != null;
            }
        }, TIMEOUT_MS);
    }

    private static void init(String midletClass, String cp) {
        String key = midletClass + "|" + cp;
        if (key.equals(configured)) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        if (common == null) {
            displayComponent = new NoUiDisplayComponent();
            common = new Common(new HeadlessContext());
            Logger.addAppender(new LoggerAppender() {
                public void append(LoggingEvent e) {
                    String msg = e.getMessage();
                    if (e.getLevel() == LoggingEvent.ERROR || e.getThrowable() != null
                            || (msg != null && msg.startsWith("Resource not found"))) {
                        addError(msg + (e.hasData() ? " [" + e.getFormatedData() + "]" : "")
                                + (e.getThrowable() != null ? ": " + e.getThrowable() : ""));
                    }
                }
            });
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread t, Throwable e) {
                    addError("uncaught in " + t.getName() + ": " + e);
                    if (EventDispatcher.EVENT_DISPATCHER_NAME.equals(t.getName())) {
                        eventThreadDeath = e;
                    }
                    if (previous != null) {
                        previous.uncaughtException(t, e);
                    } else {
                        e.printStackTrace();
                    }
                }
            });
        }
        List<String> params = new ArrayList<String>();
        params.add("--rms");
        params.add("memory");
        params.add("--resizableDevice");
        params.add(String.valueOf(WIDTH));
        params.add(String.valueOf(HEIGHT));
        params.add("--appclasspath");
        params.add(cp);
        params.add(midletClass);
        DeviceEntry device = new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false);
        common.initParams(params, device, J2SEDevice.class);
        configured = key;
    }

    /**
     * Destroys the running MIDlet the way the host does (MIDletAccess.destroyApp(true)), after calling
     * the stop hook, and waits until every thread the MIDlet started has ended.
     */
    public static synchronized void stop() {
        if (midlet == null) {
            return;
        }
        try {
            Set<Thread> ours = midletThreads();
            ours.removeAll(threadsBefore);
            if (stopHookClass != null && hasStaticMethod(stopHookClass, stopHookMethod)) {
                callStatic(stopHookClass, stopHookMethod);
                waitForEnd(ours, 3000);
            }
            MIDletContext ctx = MIDletBridge.getMIDletContext(midlet);
            if (ctx != null && ctx.getMIDletAccess() != null) {
                try {
                    ctx.getMIDletAccess().destroyApp(true);
                } catch (Exception e) {
                    addError("destroyApp: " + e);
                }
            }
            ours.addAll(midletThreads());
            ours.removeAll(threadsBefore);
            if (!waitForEnd(ours, 5000)) {
                for (Thread t : ours) {
                    t.interrupt();
                }
                if (!waitForEnd(ours, 2000)) {
                    throw new IllegalStateException("MIDlet threads still running after stop: " + ours);
                }
            }
        } finally {
            midlet = null;
        }
    }

    public static boolean isRunning() {
        return midlet != null && MIDletBridge.getMIDletContext(midlet) != null;
    }

    /** Deletes all stores of the in-memory record store (kept across restarts otherwise). */
    public static void clearRecordStores() {
        if (common != null) {
            common.getRecordStoreManager().deleteStores();
        }
    }

    public static String[] recordStoreNames() {
        return common == null ? null : common.getRecordStoreManager().listRecordStores();
    }

    // ------------------------------------------------------------------ game objects

    public static MIDlet midlet() {
        return midlet;
    }

    public static ClassLoader loader() {
        if (midlet == null) {
            throw new IllegalStateException("MIDlet not started");
        }
        return midlet.getClass().getClassLoader();
    }

    /** A game class as loaded by the MIDlet class loader. */
    public static Class<?> gameClass(String name) {
        try {
            return Class.forName(name, true, loader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The Displayable currently shown (the game canvas once it is up), or null. */
    public static Displayable current() {
        DisplayAccess da = displayAccess();
        return da == null ? null : da.getCurrent();
    }

    public static Canvas canvas() {
        Displayable d = current();
        if (!(d instanceof Canvas)) {
            throw new IllegalStateException("current Displayable is not a Canvas: " + d);
        }
        return (Canvas) d;
    }

    /** The current scene id: GameWindow.getSceneId(). */
    public static int sceneId() {
        return GameHarness.<Integer>callStatic("unnamed.GameWindow", "getSceneId");
    }

    // ------------------------------------------------------------------ reflection

    @SuppressWarnings("unchecked")
    public static <T> T getStatic(String className, String field) {
        try {
            return (T) field(gameClass(className), field).get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setStatic(String className, String field, Object value) {
        try {
            field(gameClass(className), field).set(null, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getField(Object target, String field) {
        try {
            return (T) field(target.getClass(), field).get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setField(Object target, String field, Object value) {
        try {
            field(target.getClass(), field).set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a static method, chosen by name and arguments (boxed primitives match primitive parameters). */
    public static <T> T callStatic(String className, String method, Object... args) {
        return invoke(gameClass(className), null, method, args);
    }

    public static <T> T call(Object target, String method, Object... args) {
        return invoke(target.getClass(), target, method, args);
    }

    private static Field field(Class<?> c, String name) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + c.getName());
    }

    private static boolean hasStaticMethod(String className, String method) {
        try {
            for (Method m : Class.forName(className, false, loader()).getDeclaredMethods()) {
                if (m.getName().equals(method) && Modifier.isStatic(m.getModifiers())
                        && m.getParameterTypes().length == 0) {
                    return true;
                }
            }
        } catch (ClassNotFoundException e) {
            // no such class in this MIDlet
        }
        return false;
    }

    /*
     * Methods are called through MethodHandles, not Method.invoke: on JDK 17, after 15 calls
     * Method.invoke generates an accessor class whose loader delegates to the MIDlet class loader,
     * which (relaxed mode) then defines its own copy of jdk.internal.reflect.MethodAccessorImpl
     * and fails with IllegalAccessError.
     */
    private static <T> T invoke(Class<?> c, Object target, String name, Object[] args) {
        if (args == null) {
            args = new Object[] { null };
        }
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                boolean isStatic = Modifier.isStatic(m.getModifiers());
                if (m.getName().equals(name) && (target != null || isStatic)
                        && matches(m.getParameterTypes(), args)) {
                    m.setAccessible(true);
                    try {
                        MethodHandle h = MethodHandles.lookup().unreflect(m);
                        return run(isStatic ? h : h.bindTo(target), args);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no method " + name + " for " + args.length + " args in " + c.getName());
    }

    @SuppressWarnings("unchecked")
    private static <T> T run(MethodHandle h, Object[] args) {
        try {
            return (T) h.invokeWithArguments(args);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static boolean matches(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            Object a = args[i];
            if (a == null) {
                if (t.isPrimitive()) {
                    return false;
                }
            } else if (t.isPrimitive()) {
                if (box(t) != a.getClass()) {
                    return false;
                }
            } else if (!t.isInstance(a)) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> p) {
        if (p == int.class) return Integer.class;
        if (p == boolean.class) return Boolean.class;
        if (p == byte.class) return Byte.class;
        if (p == short.class) return Short.class;
        if (p == long.class) return Long.class;
        if (p == char.class) return Character.class;
        if (p == float.class) return Float.class;
        if (p == double.class) return Double.class;
        return Void.class;
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        return new IllegalStateException(t);
    }

    // ------------------------------------------------------------------ input

    /** Presses and releases a key the way the host does (DisplayAccess), then waits until both events ran. */
    public static void pressKey(int keyCode) {
        keyDown(keyCode);
        keyUp(keyCode);
    }

    public static void pressKeys(int... keyCodes) {
        for (int k : keyCodes) {
            pressKey(k);
        }
    }

    public static void keyDown(int keyCode) {
        requireDisplay().keyPressed(keyCode);
        sync();
    }

    public static void keyUp(int keyCode) {
        requireDisplay().keyReleased(keyCode);
        sync();
    }

    /** Waits until the event thread has run everything queued so far (keys, paints, callSerially). */
    public static void sync() {
        runSerially(new Callable<Object>() {
            public Object call() {
                return null;
            }
        });
    }

    /** Runs code on the MIDlet's event thread (Display.callSerially) and returns its result. */
    @SuppressWarnings("unchecked")
    public static <T> T runSerially(final Callable<T> code) {
        Display display = requireDisplay().getDisplay();
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        display.callSerially(new Runnable() {
            public void run() {
                try {
                    result[0] = code.call();
                } catch (Throwable t) {
                    result[1] = t;
                } finally {
                    done.countDown();
                }
            }
        });
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            while (!done.await(20, TimeUnit.MILLISECONDS)) {
                if (eventThreadDeath != null) {
                    // MicroEmulator's event thread does not catch: an exception in keyPressed, paint, ...
                    // ends it, and the MIDlet gets no more events (as in the real emulator).
                    throw new AssertionError("MIDlet event thread died: " + eventThreadDeath, eventThreadDeath);
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("event thread did not run a task within " + TIMEOUT_MS
                            + " ms; errors: " + errors());
                }
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (result[1] != null) {
            throw rethrow((Throwable) result[1]);
        }
        return (T) result[0];
    }

    private static DisplayAccess displayAccess() {
        if (midlet == null) {
            return null;
        }
        MIDletContext ctx = MIDletBridge.getMIDletContext(midlet);
        MIDletAccess ma = ctx == null ? null : ctx.getMIDletAccess();
        return ma == null ? null : ma.getDisplayAccess();
    }

    private static DisplayAccess requireDisplay() {
        DisplayAccess da = displayAccess();
        if (da == null) {
            throw new IllegalStateException("no MIDlet display (MIDlet not running?)");
        }
        return da;
    }

    // ------------------------------------------------------------------ waiting

    /** Polls the condition until it holds; fails with the description and collected errors on timeout. */
    public static void waitUntil(String what, BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms waiting until " + what
                        + "; errors: " + errors());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void waitForScene(final int id, long timeoutMs) {
        waitUntil("scene id == " + id, new BooleanSupplier() {
            public boolean getAsBoolean() {
                return sceneId() == id;
            }
        }, timeoutMs);
    }

    /** Lets the game run for a while (e.g. frames to pass). */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ connections

    /**
     * Answers Connector.open("SCHEME:...") of the MIDlet with the given handler (e.g. a ConnectorAdapter
     * returning a fake javax.wireless.messaging.MessageConnection for "sms"); null removes it. Without a
     * handler MicroEmulator's ConnectorImpl looks for class org.microemu.cldc.SCHEME.Connection, then
     * com.sun.cdc.io.j2me.SCHEME.Protocol, else throws ConnectionNotFoundException.
     */
    public static void setConnectionHandler(String scheme, ConnectorDelegate handler) {
        ConnectorDelegate old = connectionHandlers.remove(scheme);
        if (old != null) {
            ImplFactory.unregistedGCF(scheme, old);
        }
        if (handler != null) {
            ImplFactory.registerGCF(scheme, handler);
            connectionHandlers.put(scheme, handler);
        }
    }

    // ------------------------------------------------------------------ errors

    /**
     * Problems seen since the last start: uncaught exceptions (event thread, game threads), MicroEmulator
     * errors, exceptions the MIDlet printed or let escape from its threads, MIDlet stderr lines,
     * resources not found.
     */
    public static List<String> errors() {
        synchronized (errors) {
            return new ArrayList<String>(errors);
        }
    }

    public static void clearErrors() {
        synchronized (errors) {
            errors.clear();
        }
    }

    private static void addError(String s) {
        synchronized (errors) {
            errors.add(s);
        }
    }

    // ------------------------------------------------------------------ threads

    private static Set<Thread> midletThreads() {
        Set<Thread> result = new HashSet<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().startsWith("MIDletThread-")) {
                result.add(t);
            }
        }
        return result;
    }

    private static boolean waitForEnd(Set<Thread> threads, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        for (Thread t : threads) {
            long left = end - System.currentTimeMillis();
            if (left > 0) {
                try {
                    t.join(left);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        for (Thread t : threads) {
            if (t.isAlive()) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ host context

    /** Same as the context of org.microemu.app.Headless (no window). */
    private static final class HeadlessContext implements EmulatorContext {
        private final InputMethod inputMethod = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fontManager = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() {
            return displayComponent;
        }

        public InputMethod getDeviceInputMethod() {
            return inputMethod;
        }

        public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
            return fontManager;
        }

        public java.io.InputStream getResourceAsStream(String name) {
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        }

        public boolean platformRequest(String url) {
            return false;
        }
    }
}
