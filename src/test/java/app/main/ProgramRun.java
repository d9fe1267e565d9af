package app.main;

import static org.junit.Assert.assertTrue;

import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.util.TypeCodec;
import messages.Codes;
import widgets.Form;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.GalleryProvider;
import stubs.Launcher;

/**
 * One program start shared by the tests of a class (each class runs in its own JVM): the phone,
 * what the server stand-in got, and the program's inner state the tests look at.
 */
public final class ProgramRun {
    /**
     * Null until the first phone() call, then kept for every later test in the class.
     */
    private static Launcher phone;
    /**
     * A StringBuffer, since the program's threads may print while a test reads it.
     */
    private static final StringBuffer printed = new StringBuffer();

    /** Starts the program once, connected; every call then closes the windows left open. */
    public static Launcher phone() throws Exception {
        if (phone == null) {
            final PrintStream console = System.out;
            // Every byte goes to the console and into printed, one char per byte.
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
        } else {
            // Robolectric gives each test a new Instrumentation and content resolver: the activity
            // started in an earlier test is pointed at them, and the gallery stand-in set up again.
            ReflectionHelpers.setField(phone.activity, "mInstrumentation",
                ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(), "getInstrumentation"));
            Robolectric.setupContentProvider(GalleryProvider.class, GalleryProvider.AUTHORITY);
        }
        // At most five CLOSE sends are made; a window still open after them fails the assertion
        // below.
        for (int i = 0; i < 5 && !dialogs().isEmpty(); i++) {
            phone.send("_ALL", "CLOSE", "none", "");
        }
        assertTrue(dialogs().isEmpty());
        // Cleared so that got() sees only what this test causes.
        printed.setLength(0);
        return phone;
    }

    /**
     * Draws frames until the server stand-in gets its next message; true when it is the one
     * printed as TYPE.SUBTYPE(payload).
     */
    public static boolean got(String message) throws InterruptedException {
        String[] next = new String[1];
        phone.until(() -> {
            // Each match drops everything up to and including the first "server got: " line, so
            // successive calls consume messages in order.
            int start = printed.indexOf("server got: ");
            int end = printed.indexOf("\n", start);
            if (start < 0 || end < 0) {
                return false;
            }
            next[0] = printed.substring(start, end);
            printed.delete(0, end + 1);
            return true;
        });
        // next[0] stays null when no message arrived before until() gave up.
        return next[0] != null && next[0].endsWith("=" + message);
    }

    public static int code(String name) {
        return Codes.encode(name);
    }

    /** A form as the server writes it: its tag, then ints, bytes and tagged forms (null: none). */
    public static Form form(int tag, Object... parts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectWriter out = new ObjectWriter(bytes, (byte) 28);
        out.writeByte(tag);
        for (Object part : parts) {
            if (part instanceof Integer) {
                out.writeInt((Integer) part);
            } else if (part instanceof Byte) {
                out.writeByte((Byte) part);
            } else {
                // Anything that is not an Integer or a Byte is cast to Form, and null is written
                // as no form.
                TypeCodec.writeNullable(out, (Form) part);
            }
        }
        return TypeCodec.readRequired(new ObjectReader(new ByteArrayInputStream(bytes.toByteArray()), (byte) 28));
    }

    /** A script running the forms on the event SUBTYPE in one block of weight 1. */
    public static Form script(String subtype, Form... items) throws IOException {
        // The parts are 1, the event code, the weight byte, the item count, then the items.
        Object[] parts = new Object[4 + items.length];
        parts[0] = 1;
        parts[1] = code(subtype);
        parts[2] = (byte) 1;
        parts[3] = items.length;
        System.arraycopy(items, 0, parts, 4, items.length);
        return form(36, parts);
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
        // Walks up from the object's own class and rethrows the NoSuchFieldException of the
        // topmost class.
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
