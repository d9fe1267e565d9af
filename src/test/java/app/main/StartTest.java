package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.container.WindowPanel;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Launcher;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void serverOpensAPageAndClosesIt() throws Exception {
        Launcher phone = new Launcher().start(480, 800);
        assertTrue(phone.until(phone.server::connected));
        phone.frames(200);
        int logo = phone.gl.lastIndices;
        Vector stack = ProgramRun.dialogs();

        phone.send("_ALL", "ADDDIL", "doc", "Hello world");
        assertTrue(phone.until(() -> !stack.isEmpty()));
        assertTrue(stack.lastElement() instanceof WindowPanel);
        assertTrue(phone.gl.lastIndices > logo);

        phone.send("_ALL", "CLOSE", "none", "");
        assertTrue(phone.until(stack::isEmpty));
        phone.frame();
        assertEquals(logo, phone.gl.lastIndices);
    }
}
