package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.channel.Channel;
import app.channel.ChannelAdapter;
import app.container.WindowPanel;
import app.data.Widget;
import app.io.stream.ByteWriter;
import app.io.stream.CompactDataInput;
import app.net.SocketClient;
import messages.Codes;
import messages.Receiver;
import messages.Slot;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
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
        // The index count of the last draw with no window open is the baseline that both checks
        // below compare against.
        int logo = phone.gl.lastIndices;
        Vector stack = ProgramRun.dialogs();

        phone.send("_ALL", "ADDDIL", "doc", "Hello world");
        assertTrue(phone.until(() -> !stack.isEmpty()));
        assertTrue(stack.lastElement() instanceof WindowPanel);
        assertTrue(phone.gl.lastIndices > logo);

        phone.send("_ALL", "CLOSE", "none", "");
        assertTrue(phone.until(stack::isEmpty));
        // One more frame is drawn after the stack empties, so the last draw is one made with no
        // window open.
        phone.frame();
        assertEquals(logo, phone.gl.lastIndices);
    }

    @Test
    public void aLinkThatCannotGoOnCanBeStartedAgain() throws Exception {
        // A connect run with no host set lets the next one start.
        SocketClient client = new SocketClient() {};
        client.connect();
        Thread run = (Thread) ProgramRun.field(client, "thread");
        // The run may already have ended and cleared its thread, so it is joined only while still
        // set.
        if (run != null) {
            run.join();
        }
        assertNull(ProgramRun.field(client, "thread"));

        // A socket that fails a write drops the link.
        boolean[] broken = {false};
        Slot socket = new Slot() {
            public void disconnect() {}
            public boolean isReady() { return true; }
        };
        socket.reader = new CompactDataInput(new ByteArrayInputStream(new byte[] {28, 28}));
        socket.writer = new ByteWriter(new OutputStream() {
            public void write(int b) throws IOException {
                if (broken[0]) {
                    throw new IOException("broken pipe");
                }
            }
        });
        Receiver messages = new Receiver(message -> {});
        Channel channel = new Channel(socket, new ChannelAdapter[] {messages});
        // This first flush runs while writes still succeed and before anything is queued.
        channel.flushOutput();
        messages.send(new Widget(Codes.codeThis, Codes.codeMouseClick, null));
        // Writes fail only from here on, so the next flush is the one that must throw and leave
        // the channel not ready.
        broken[0] = true;
        assertThrows(IOException.class, channel::flushOutput);
        assertFalse(channel.isReady());
    }
}
