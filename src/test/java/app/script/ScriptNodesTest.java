/*
 * Checks that a Command sends its evaluated payload and keeps the unevaluated one, and which
 * branches the IF, REPEAT, WHILE and SWITCH forms run. The record helper makes an 's' command to
 * SRV with subtype REC and installs a sender that appends each payload to sent and echoes it back
 * as the result. Every record call installs that same kind of sender, so the order in sent shows
 * which branches ran.
 */
package app.script;

import static app.main.ProgramRun.code;
import static app.main.ProgramRun.form;
import static app.script.ScriptsTest.IF;
import static app.script.ScriptsTest.REPEAT;
import static app.script.ScriptsTest.WHILE;
import static app.script.ScriptsTest.op;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import app.data.Widget;
import app.data.value.BooleanValue;
import app.data.value.IntValue;
import app.data.value.StringValue;
import app.expr.ops.AddOp;
import app.main.GameMain;
import widgets.Form;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The branches the script nodes take and the targets a Command picks. */
public class ScriptNodesTest {
    final List<Object> sent = new ArrayList<>();

    /** A Command to the stand-in target: it records the payload and replies with it. */
    Command record(Object payload) {
        // The sender replies by setting result to the payload, which is how the handled widget
        // gets an answer.
        Widget.serverSender = message -> {
            sent.add(message.payload);
            message.result = message.payload;
        };
        return new Command('s', code("SRV"), code("REC"), payload);
    }

    @Test
    public void commandsSendTheirEvaluatedPayloadToTheirKindsTarget() {
        AddOp sum = op(new AddOp(), new IntValue(2), new IntValue(3));
        Command command = record(sum);
        Widget in = new Widget();
        command.handle(in);
        // The AddOp of 2 and 3 is evaluated before sending, so both the sent payload and the reply
        // are 5, while the command still holds the AddOp itself.
        assertEquals(new IntValue(5), sent.get(0));
        assertEquals(new IntValue(5), in.result);
        assertSame(sum, command.payload);

        // A sender that throws must let the exception out of handle and leave the stored payload
        // unchanged.
        Widget.serverSender = message -> {
            throw new IllegalStateException();
        };
        try {
            command.handle(in);
            fail();
        } catch (IllegalStateException expected) {
            assertSame(sum, command.payload);
        }

        in.parent = message -> message.result = new StringValue("parent");
        // An 'l' command to _THIS asks the widget's parent, whose handler supplies the result.
        new Command('l', code("_THIS"), code("name"), null).handle(in);
        assertEquals(new StringValue("parent"), in.result);
        try {
            // An unknown kind must fail with a RuntimeException.
            new Command('x', code("_THIS"), code("name"), null).handle(in);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void nodesBranchOnTheirConditions() throws Exception {
        Widget in = new Widget();
        form(IF, new IntValue(1), record(new StringValue("then")), record(new StringValue("else"))).handle(in);
        form(IF, null, record(new StringValue("then")), record(new StringValue("else"))).handle(in);
        form(REPEAT, new BooleanValue(false), record(new StringValue("body"))).handle(in);
        form(WHILE, null, new BooleanValue(false), null, record(new StringValue("body"))).handle(in);
        form(WHILE, record(new StringValue("head")), new BooleanValue(true), record(new StringValue("step")), new EndMarker()).handle(in);
        // Across these five forms only one "else" and the WHILE head ran: no "then", no REPEAT
        // body for a false condition, and with a true condition neither the step nor anything else
        // after head.
        assertEquals(List.of(new StringValue("else"), new StringValue("head")), sent);

        int pending = GameMain.pendingRequests;
        Form unweighted = form(ScriptsTest.SWITCH, 1, code("GO"), (byte) 0, 1, record(new StringValue("ran")));
        // STOP matches no case and sends nothing; GO runs the recorded command, which becomes the
        // third entry in sent.
        unweighted.handle(new Widget(code("_THIS"), code("STOP"), null));
        unweighted.handle(new Widget(code("_THIS"), code("GO"), null));
        // Running the switch must leave the pending request count where it was.
        assertEquals(pending, GameMain.pendingRequests);
        assertEquals(new StringValue("ran"), sent.get(2));
    }
}
