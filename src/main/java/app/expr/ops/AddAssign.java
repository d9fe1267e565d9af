/*
 * Evaluates a compound addition over the numeric and string value wrappers. handle runs the left
 * operand and then the right, with both reporting through the shared widget.result slot, and then
 * branches on the pair of runtime value classes. Numeric pairs follow Java's compound assignment
 * rule: the sum is formed in the promoted type and then narrowed back to the left operand's type.
 * A StringValue on the left appends the text of whatever the right side produced. Any other left
 * value, including null, ends in TypeMismatchException.
 */
package app.expr.ops;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;
import app.data.value.StringValue;

/**
 * Implements `left+=right`. The left value object is mutated in place, and a new value object
 * carrying the same result is stored in widget.result.
 */
public final class AddAssign extends BinaryOperation {
    @Override
    public final void handle(Widget widget) {
        // The left result is captured before the right side overwrites widget.result.
        left.handle(widget);
        final Object leftValue = widget.result;
        right.handle(widget);
        final Object rightValue = widget.result;
        // The outer test picks the left class, which also fixes the class of the result. The inner
        // test picks how the right operand is widened or cut to join it.
        if (leftValue instanceof IntValue) {
            if (rightValue instanceof IntValue) {
                // The compound assignment changes the value held by leftValue itself. Anything
                // else referring to that object sees the new sum.
                final int sum = (((IntValue) leftValue).value += ((IntValue) rightValue).value);
                widget.result = new IntValue(sum);
                return;
            } else if (rightValue instanceof ByteValue) {
                // Byte and short operands widen to int with their sign kept, so adding a ByteValue
                // of -1 to 5 gives 4.
                final int sum = (((IntValue) leftValue).value += ((ByteValue) rightValue).value);
                widget.result = new IntValue(sum);
                return;
            } else if (rightValue instanceof ShortValue) {
                final int sum = (((IntValue) leftValue).value += ((ShortValue) rightValue).value);
                widget.result = new IntValue(sum);
                return;
            } else if (rightValue instanceof FloatValue) {
                // the float operand is truncated before it is added
                final int sum = (((IntValue) leftValue).value += (int) ((FloatValue) rightValue).value);
                widget.result = new IntValue(sum);
                return;
            } else if (rightValue instanceof LongValue) {
                // With a long on the right, the sum is formed in long and then cut to 32 bits. For
                // example, 1 += 4294967296L makes 4294967297, which narrows back to 1.
                final int sum = (((IntValue) leftValue).value += ((LongValue) rightValue).value);
                widget.result = new IntValue(sum);
                return;
            }
        } else if (leftValue instanceof ByteValue) {
            if (rightValue instanceof ByteValue) {
                // Narrowing back to byte wraps on overflow: 100 += 100 makes 200 as an int, which
                // is stored as -56.
                final byte sum = (((ByteValue) leftValue).value += ((ByteValue) rightValue).value);
                widget.result = new ByteValue(sum);
                return;
            } else if (rightValue instanceof IntValue) {
                final byte sum = (((ByteValue) leftValue).value += ((IntValue) rightValue).value);
                widget.result = new ByteValue(sum);
                return;
            } else if (rightValue instanceof ShortValue) {
                final byte sum = (((ByteValue) leftValue).value += ((ShortValue) rightValue).value);
                widget.result = new ByteValue(sum);
                return;
            } else if (rightValue instanceof FloatValue) {
                // The cast truncates toward zero, so 10 += 2.9f stores 12 and 10 += -2.9f stores
                // 8.
                final byte sum = (((ByteValue) leftValue).value += (int) ((FloatValue) rightValue).value);
                widget.result = new ByteValue(sum);
                return;
            } else if (rightValue instanceof LongValue) {
                final byte sum = (((ByteValue) leftValue).value += ((LongValue) rightValue).value);
                widget.result = new ByteValue(sum);
                return;
            }
        } else if (leftValue instanceof LongValue) {
            if (rightValue instanceof LongValue) {
                final long sum = (((LongValue) leftValue).value += ((LongValue) rightValue).value);
                widget.result = new LongValue(sum);
                return;
            } else if (rightValue instanceof ByteValue) {
                final long sum = (((LongValue) leftValue).value += ((ByteValue) rightValue).value);
                widget.result = new LongValue(sum);
                return;
            } else if (rightValue instanceof ShortValue) {
                final long sum = (((LongValue) leftValue).value += ((ShortValue) rightValue).value);
                widget.result = new LongValue(sum);
                return;
            } else if (rightValue instanceof IntValue) {
                final long sum = (((LongValue) leftValue).value += ((IntValue) rightValue).value);
                widget.result = new LongValue(sum);
                return;
            } else if (rightValue instanceof FloatValue) {
                // Here the float is cut to long rather than int. A float outside the int range,
                // such as 3.0E9f, still adds 3000000000.
                final long sum = (((LongValue) leftValue).value += (long) ((FloatValue) rightValue).value);
                widget.result = new LongValue(sum);
                return;
            }
        } else if (leftValue instanceof ShortValue) {
            if (rightValue instanceof ShortValue) {
                final short sum = (((ShortValue) leftValue).value += ((ShortValue) rightValue).value);
                widget.result = new ShortValue(sum);
                return;
            } else if (rightValue instanceof ByteValue) {
                final short sum = (((ShortValue) leftValue).value += ((ByteValue) rightValue).value);
                widget.result = new ShortValue(sum);
                return;
            } else if (rightValue instanceof IntValue) {
                // The sum is formed in int before it is narrowed: 32767 += 1 computes 32768 and
                // stores -32768.
                final short sum = (((ShortValue) leftValue).value += ((IntValue) rightValue).value);
                widget.result = new ShortValue(sum);
                return;
            } else if (rightValue instanceof LongValue) {
                final short sum = (((ShortValue) leftValue).value += ((LongValue) rightValue).value);
                widget.result = new ShortValue(sum);
                return;
            } else if (rightValue instanceof FloatValue) {
                final short sum = (((ShortValue) leftValue).value += (int) ((FloatValue) rightValue).value);
                widget.result = new ShortValue(sum);
                return;
            }
        } else if (leftValue instanceof FloatValue) {
            if (rightValue instanceof FloatValue) {
                final float sum = (((FloatValue) leftValue).value += ((FloatValue) rightValue).value);
                widget.result = new FloatValue(sum);
                return;
            } else if (rightValue instanceof ByteValue) {
                final float sum = (((FloatValue) leftValue).value += ((ByteValue) rightValue).value);
                widget.result = new FloatValue(sum);
                return;
            } else if (rightValue instanceof ShortValue) {
                final float sum = (((FloatValue) leftValue).value += ((ShortValue) rightValue).value);
                widget.result = new FloatValue(sum);
                return;
            } else if (rightValue instanceof IntValue) {
                // The int is converted to float, which rounds values above 2^24. For example, 0f
                // += 16777217 stores 16777216f.
                final float sum = (((FloatValue) leftValue).value += ((IntValue) rightValue).value);
                widget.result = new FloatValue(sum);
                return;
            } else if (rightValue instanceof LongValue) {
                final float sum = (((FloatValue) leftValue).value += ((LongValue) rightValue).value);
                widget.result = new FloatValue(sum);
                return;
            }
        } else if (leftValue instanceof StringValue) {
            ((StringValue) leftValue).value = String.valueOf(((StringValue) leftValue).getValue()) + rightValue;
            // The string branch accepts any rightValue, using its string form. A null rightValue
            // appends "null", and so does a null current value passed through String.valueOf.
            widget.result = new StringValue(((StringValue) leftValue).getValue());
            // From here on, leftValue and widget.result hold equal text in two separate
            // StringValue objects. Reassigning the value field of one does not change the other.
            return;
        }
        // Reached only when no branch above matched. That covers a null left value, a left class
        // not tested here, or a numeric left paired with a right value outside the five numeric
        // wrappers, such as a StringValue.
        throw new TypeMismatchException(leftValue, rightValue);
    }
    @Override
    public final String toString() {
        // Each operand is rendered through its own toString with the operator between them, so
        // operands printing a and 1 give a+=1.
        return left + "+=" + right;
    }
}
