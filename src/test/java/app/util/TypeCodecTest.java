/*
 * Checks that objects written by ObjectWriter come back equal through ObjectReader, at version 28
 * and at the older 27. roundTrip asks for the writer's tables only after the body is written and
 * puts them in front of it, the order in which the reader takes them. Other checks cover scripts
 * that still run after the trip, images with their pixels, and raw streams that must stay aligned.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.data.Document;
import app.data.ItemList;
import app.data.ObjectCodec;
import app.data.Persistable;
import app.data.Placement;
import app.data.Widget;
import app.data.value.IntValue;
import app.data.value.StringValue;
import app.expr.ops.AddOp;
import app.graphics.ImageAsset;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.script.Command;
import app.script.SwitchNode;
import app.view.GameView;
import app.widget.TextLabel;
import messages.Codes;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TypeCodecTest {
    /** Writes the object as the client sends it at version 28 (tables, then body) and reads it back. */
    public static Persistable roundTrip(Persistable object) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ObjectWriter writer = new ObjectWriter(body, (byte) 28);
        ObjectCodec.write(writer, object);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(writer.tableBytes());
        all.write(body.toByteArray());
        ObjectReader reader = new ObjectReader(new ByteArrayInputStream(all.toByteArray()), (byte) 28);
        reader.readTables();
        return ObjectCodec.read(reader);
    }

    @Test
    public void everyKindOfFormComesBackWithWhatItHolds() throws IOException {
        assertEquals(new IntValue(7), roundTrip(new IntValue(7)));

        ItemList list = new ItemList();
        list.add(new IntValue(3));
        list.add(new StringValue("three"));
        ItemList listBack = (ItemList) roundTrip(list);
        assertEquals(2, listBack.count());
        assertEquals(3, listBack.getInt(0));
        assertEquals("three", listBack.getString(1));

        Command command = (Command) roundTrip(new Command('s', Codes.encode("SHOP"), Codes.encode("BUY"), new StringValue("x")));
        // A Command prints as kind.TYPE.SUBTYPE(payload).
        assertEquals("s.SHOP.BUY(" + new StringValue("x") + ")", command.toString());

        AddOp sum = new AddOp();
        sum.left = new IntValue(2);
        sum.right = new IntValue(3);
        // The script comes back runnable: a mouse click on _THIS evaluates the AddOp and sends BUY
        // with 2 + 3 = 5, which Widget.serverSender catches here.
        SwitchNode script = (SwitchNode) roundTrip(SwitchNode.of(new Command('s', Codes.encode("SHOP"), Codes.encode("BUY"), sum)));
        final Object[] sent = new Object[1];
        // Keeps only the payload of a BUY message; any other message leaves null.
        Widget.serverSender = message -> sent[0] = message.subtype == Codes.encode("BUY") ? message.payload : null;
        script.handle(new Widget(Codes.codeThis, Codes.codeMouseClick, null));
        assertEquals(new IntValue(5), sent[0]);

        TextLabel label = (TextLabel) roundTrip(new TextLabel("Hello"));
        assertEquals("Hello", label.getText());
    }

    @Test
    public void anImageComesBackWithItsPixels() throws IOException {
        // Sets the context GameView holds to the test application before the image is built.
        GameView.context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The 3 by 2 PNG is decoded at its own size, 3 by 2, and every pixel holds 0xFF3366CC,
        // whichever index is checked.
        ImageAsset back = (ImageAsset) roundTrip(ImageAsset.decodeScaled(png.toByteArray(), 3, 2));
        assertEquals(3, back.getWidth());
        assertEquals(0xFF3366CC, back.toPixelArray()[1][2]);
    }

    @Test
    public void whatTheStreamsHoldReadsBackInStep() throws IOException {
        // A Placement has no code of its own: what follows it still reads back.
        ItemList list = new ItemList();
        list.add(new Placement(1, 2, 30, 40));
        list.add(new IntValue(5));
        // Item 1 reads as 5 only if the Placement took exactly the bytes it wrote.
        assertEquals(5, ((ItemList) roundTrip(list)).getInt(1));

        // Before version 28 a string takes one byte a char, each half of a surrogate pair too.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectWriter old = new ObjectWriter(bytes, (byte) 27);
        old.writeString("a\uD83D\uDE00\u0431");
        old.writeInt(5);
        ObjectReader back = new ObjectReader(new ByteArrayInputStream(bytes.toByteArray()), (byte) 27);
        assertEquals("a??\u0431", back.readString());
        // The int after the string still reads 5, so the reader took exactly the string's bytes.
        assertEquals(5, back.readInt());

        // An .anm document of 200 items reads back and writes the same bytes.
        bytes.reset();
        ObjectWriter anm = new ObjectWriter(bytes, (byte) 28);
        anm.writeByte(0);
        anm.writeString("title");
        anm.writeString("author");
        anm.writeByte(200);
        anm.writeShort(3);
        Document document = new Document();
        document.read(new ObjectReader(new ByteArrayInputStream(bytes.toByteArray()), (byte) 28));
        ByteArrayOutputStream again = new ByteArrayOutputStream();
        document.write(new ObjectWriter(again, (byte) 28));
        assertArrayEquals(bytes.toByteArray(), again.toByteArray());
    }
}
