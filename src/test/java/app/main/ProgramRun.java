package app.main;

import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Vector;

import stubs.Launcher;

/**
 * One program start shared by the tests of a class (each class runs in its own JVM): the phone,
 * what the server stand-in got, and the program's inner state the tests look at.
 */
public final class ProgramRun {
    private static Launcher phone;
    private static final StringBuffer printed = new StringBuffer();

    /** Starts the program once, connected; every call then closes the windows left open. */
    public static Launcher phone() throws Exception {
        if (phone == null) {
            final PrintStream console = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    console.write(b);
                    printed.append((char) b);
                }
            }, true));
            phone = new Launcher().start(480, 800);
            assertTrue(phone.until(phone.server::connected));
            phone.frames(200);
        }
        while (!dialogs().isEmpty()) {
            phone.send("_ALL", "CLOSE", "none", "");
        }
        printed.setLength(0);
        return phone;
    }

    /** Draws frames until the server stand-in got the message printed as TYPE.SUBTYPE(payload). */
    public static boolean got(String message) throws InterruptedException {
        String line = "=" + message + "\n";
        return phone.until(() -> {
            int at = printed.indexOf(line);
            if (at >= 0 && printed.lastIndexOf("server got: ", at) > printed.lastIndexOf("\n", at - 1)) {
                printed.delete(0, at + line.length());
                return true;
            }
            return false;
        });
    }

    /** The open windows, bottom to top. */
    public static Vector dialogs() {
        try {
            return (Vector) field(field(GameMain.instance, "dialogs"), "stack");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A field of the object, declared in its class or a superclass. */
    public static Object field(Object object, String name) throws Exception {
        for (Class<?> type = object.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
