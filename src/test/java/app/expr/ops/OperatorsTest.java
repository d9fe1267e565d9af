/*
 * Checks the binary operators' type rules by running each one on typed operands and comparing the
 * type and text of its result. The helper run stores the operands in the operator's left and right
 * fields, calls handle with a fresh Widget and returns what handle left in that widget's result.
 * check turns that result into a short string, and refused expects a TypeMismatchException. The
 * tests split the operators into families: arithmetic, assigning, bitwise, shift, comparison and
 * logical.
 */
package app.expr.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.data.Widget;
import app.data.value.BooleanValue;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;
import app.data.value.StringValue;
import widgets.Form;

import org.junit.Test;

/** The operators' type rules, one family a test: result type and value, and a refused type. */
public class OperatorsTest {
    /**
     * Assigning operators change their left operand, so these shared constants appear only as
     * right operands in those cases.
     */
    static final Form B = new ByteValue(12), S = new ShortValue(-7), L = new LongValue(5), F = new FloatValue(2.5f), T = new BooleanValue(true);

    static Form i(int value) {
        return new IntValue(value);
    }

    static Object run(BinaryOperation op, Form left, Form right) {
        op.left = left;
        op.right = right;
        Widget widget = new Widget();
        op.handle(widget);
        return widget.result;
    }

    /** The result as its type without "Value" and its text, e.g. "Short 5". */
    static void check(String expected, BinaryOperation op, Form left, Form right) {
        Object result = run(op, left, right);
        // The assertion message names the operator class, and the type name loses "Value", so an
        // IntValue holding 2 reads "Int 2".
        assertEquals(op.getClass().getSimpleName(), expected, result.getClass().getSimpleName().replace("Value", "") + " " + result);
    }

    static void refused(BinaryOperation op, Form left, Form right) {
        try {
            run(op, left, right);
            // fail throws an AssertionError, which is not a TypeMismatchException, so it escapes
            // the catch and fails the test.
            fail(op.getClass().getSimpleName() + " took " + left + ", " + right);
        } catch (TypeMismatchException expected) {
        }
    }

    @Test
    public void arithmeticGivesTheWiderType() {
        // Byte 12 plus Short -7 gives 5, typed as the wider Short.
        check("Short 5", new AddOp(), B, S);
        check("Long 7", new Subtract(), i(12), L);
        check("Float 12.5", new MultiplyOp(), L, F);
        // 12 / 5 truncates to 2, and the result is Int because Byte is the narrower type.
        check("Int 2", new Divide(), i(12), new ByteValue(5));
        check("Short 2", new ModOp(), B, new ShortValue(5));
        // A String on the left, or a Boolean with a String on the right, concatenates text, but
        // the next refused case expects an Int left with a String right to be rejected.
        check("String a5", new AddOp(), new StringValue("a"), L);
        check("String truea", new AddOp(), T, new StringValue("a"));
        refused(new AddOp(), i(1), new StringValue("a"));
        refused(new Subtract(), T, i(1));
    }

    @Test
    public void assigningOnesKeepTheLeftsTypeAndChangeIt() {
        ByteValue left = new ByteValue(100);
        // Assign keeps the left's Byte type: 300 narrowed to a byte is 300 - 256 = 44, and the
        // left object itself now holds 44.
        check("Byte 44", new Assign(), left, i(300));
        assertEquals(44, left.value);
        // 44 + 2.5 = 46.5 is narrowed back to the left's byte, giving 46.
        check("Byte 46", new AddAssign(), left, F);
        assertEquals(46, left.value);
        // The left's Int type wins even over a Long right: 12 - 5 = 7.
        check("Int 7", new SubtractAssign(), i(12), L);
        check("Float 6.25", new MultiplyAssign(), new FloatValue(2.5f), F);
        check("Long 2", new DivideAssignOp(), new LongValue(5), new ByteValue(2));
        // The remainder keeps the dividend's sign, as Java's % does: -7 % 3 = -1.
        check("Short -1", new ModAssignOp(), new ShortValue(-7), i(3));
        check("String a12", new AddAssign(), new StringValue("a"), B);
        refused(new Assign(), new StringValue("a"), i(1));
        refused(new MultiplyAssign(), i(1), T);
    }

    @Test
    public void bitwiseOnesTakeIntegersOnly() {
        // 12 & 6 is 1100 & 0110 = 0100, which is 4, typed as the wider Long.
        check("Long 4", new BitwiseAnd(), B, new LongValue(6));
        // In two's complement, -7 is ...11111001; OR with 0100 gives ...11111101, which is -3.
        check("Short -3", new BitwiseOr(), S, new ByteValue(4));
        // 1100 ^ 0110 = 1010, which is 10.
        check("Int 10", new BitXorOp(), B, i(6));
        refused(new BitwiseAnd(), F, i(1));
        refused(new BitXorOp(), i(1), F);
    }

    @Test
    public void shiftsAndTheirText() {
        // 12 << 2 = 48, and the result is Int even though the left is a Byte.
        check("Int 48", new ShiftLeft(), B, i(2));
        check("Long 1", new ShiftRight(), L, i(2));
        // -1 >>> 3 on an int clears the top three bits, leaving 2^29 - 1 = 536870911.
        check("Int 536870911", new UnsignedShiftRightOp(), i(-1), new ByteValue(3));
        // A Float right operand is accepted and gives a Float, while a Float left operand to
        // ShiftRight is refused.
        check("Float 20.0", new ShiftLeft(), L, F);
        refused(new ShiftRight(), F, i(1));
        // toString writes the two operands around the operator symbol, with no spaces.
        BinaryOperation shift = new ShiftLeft();
        shift.left = i(1);
        shift.right = i(2);
        assertEquals("1<<2", shift.toString());
        shift = new ShiftRight();
        shift.left = i(1);
        shift.right = i(2);
        assertEquals("1>>2", shift.toString());
    }

    @Test
    public void comparisonsAcrossNumberTypes() {
        // Byte 5 and Long 5 compare equal across types.
        check("Boolean true", new EqualityOp(), new ByteValue(5), L);
        check("Boolean false", new NotEqual(), new ShortValue(5), L);
        check("Boolean true", new LessThan(), F, i(3));
        // 12 <= -7 is false.
        check("Boolean false", new LessThanOrEqual(), B, S);
        check("Boolean true", new GreaterThan(), B, F);
        check("Boolean true", new GreaterOrEqual(), L, new FloatValue(5f));
        // EqualityOp refuses two Strings, even when they are equal.
        refused(new EqualityOp(), new StringValue("a"), new StringValue("a"));
        refused(new LessThan(), T, i(1));
    }

    @Test
    public void logicalOnesTakeBooleans() {
        check("Boolean false", new LogicalAndOp(), T, new BooleanValue(false));
        // LogicalOr with a true left accepts an Int right, but an Int left is refused;
        // LogicalAndOp refuses an Int right even after a true left.
        check("Boolean true", new LogicalOr(), T, i(1));
        check("Boolean true", new LogicalOr(), new BooleanValue(false), T);
        refused(new LogicalAndOp(), T, i(1));
        refused(new LogicalOr(), i(1), T);
    }
}
