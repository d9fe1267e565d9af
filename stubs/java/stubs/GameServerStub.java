package stubs;

import app.data.ObjectCodec;
import app.data.Persistable;
import app.data.Widget;
import app.io.stream.CompactDataInput;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.ui.canvas.Document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import messages.Codes;

/**
 * Stand-in for the game server (no game logic): it speaks the client's wire protocol on loopback,
 * prints what it gets, answers file requests from a folder and sends what it is told to.
 */
public final class GameServerStub implements Runnable {
    private static final byte VERSION = 28;
    private static final int FILES = Codes.encode("FILES");
    private static final int GETFIL = Codes.encode("GETFIL");

    private final ServerSocket server;
    private final File folder;
    private volatile OutputStream client;
    /** The format byte sent with images: 1 asks the client to keep them on disk. */
    public volatile byte imageFormat = 0;
    /** Every message the server got, in order. */
    public final List<Widget> received = new CopyOnWriteArrayList<>();

    public GameServerStub(int port, File folder) throws IOException {
        this.server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        this.folder = folder;
        Thread thread = new Thread(this, "game server stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public boolean connected() {
        return client != null;
    }

    /** Accepts one client after another; each talks until it drops. */
    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                CompactDataInput in = new CompactDataInput(socket.getInputStream());
                in.readByte();
                in.readByte();
                OutputStream out = socket.getOutputStream();
                out.write(new byte[] {VERSION, VERSION});
                out.flush();
                client = out;
                while (true) {
                    byte adapter = in.readByte();
                    if (adapter == -1) {
                        continue;
                    }
                    byte[] body = new byte[in.readCompactInt()];
                    for (int read = 0; read < body.length; ) {
                        read += in.read(body, read, body.length - read);
                    }
                    ObjectReader reader = new ObjectReader(new ByteArrayInputStream(body), VERSION);
                    reader.readBoolean();
                    reader.readTables();
                    Widget message = new Widget(reader);
                    System.out.println("server got: " + message);
                    received.add(message);
                    if (message.typeId == FILES && message.subtype == GETFIL) {
                        sendFile(((app.data.value.StringValue) message.payload).value);
                    }
                }
            } catch (IOException e) {
                client = null;
            }
        }
    }

    /** Sends a message on adapter 0. */
    public void send(Widget message) throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        ObjectWriter writer = new ObjectWriter(payload, VERSION);
        message.writeBody(writer);
        frame(0, writer, payload);
        System.out.println("server sent: " + message);
    }

    /**
     * Answers "!name" on adapter 1 from the folder: a .png as an image (code 4), any other file
     * as a page built from its text with RichTextBox markup.
     */
    public void sendFile(String resource) throws IOException {
        File file = new File(folder, resource.startsWith("!") ? resource.substring(1) : resource);
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        ObjectWriter writer = new ObjectWriter(payload, VERSION);
        writer.writeString(resource);
        if (!file.isFile()) {
            ObjectCodec.write(writer, (Persistable) null);
        } else if (file.getName().endsWith(".png")) {
            byte[] png = Files.readAllBytes(file.toPath());
            writer.writeByte(4);
            writer.writeByte(imageFormat);
            writer.writeInt(png.length);
            writer.writeRaw(png);
        } else {
            ObjectCodec.write(writer, page(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        }
        frame(1, writer, payload);
        System.out.println("server sent: file " + resource + (file.isFile() ? "" : " (none)"));
    }

    /** A page Document whose text is the given RichTextBox markup. */
    public static Document page(String markup) {
        Document document = new Document();
        document.addText(markup);
        return document;
    }

    /** [adapter][compact length][compressed flag 0, tables, payload]. */
    private synchronized void frame(int adapter, ObjectWriter writer, ByteArrayOutputStream payload) throws IOException {
        OutputStream out = client;
        if (out == null) {
            throw new IOException("no client is connected");
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(0);
        body.write(writer.tableBytes());
        body.write(payload.toByteArray());
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        ObjectWriter head = new ObjectWriter(frame, VERSION);
        head.writeByte(adapter);
        head.writeCompactInt(body.size());
        body.writeTo(frame);
        out.write(frame.toByteArray());
        out.flush();
    }

    public void close() throws IOException {
        server.close();
    }
}
