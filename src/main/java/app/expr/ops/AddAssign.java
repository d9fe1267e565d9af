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
 * carrying the same result is stored in output.result.
 */
public final class AddAssign extends BinaryOperation {
    @Override
    public final void handle(Widget output) {
        // The left result is captured before the right side overwrites output.result.
        left.handle(output);
        final Object a = output.result;
        right.handle(output);
        final Object b = output.result;
        if (a instanceof IntValue) {
            if (b instanceof IntValue) {
                // The compound assignment changes the value held by `a` itself. Anything else
                // referring to that object sees the new sum.
                final int sum = (((IntValue) a).value += ((IntValue) b).value);
                output.result = new IntValue(sum);
                return;
            } else if (b instanceof ByteValue) {
                final int sum = (((IntValue) a).value += ((ByteValue) b).value);
                output.result = new IntValue(sum);
                return;
            } else if (b instanceof ShortValue) {
                final int sum = (((IntValue) a).value += ((ShortValue) b).value);
                output.result = new IntValue(sum);
                return;
            } else if (b instanceof FloatValue) {
                // the float operand is truncated before it is added
                final int sum = (((IntValue) a).value += (int) ((FloatValue) b).value);
                output.result = new IntValue(sum);
                return;
            } else if (b instanceof LongValue) {
                // The `+=` narrows the long sum back to int, dropping the high bits. For example,
                // int 1 += long 2^32 leaves 1.
                final int sum = (((IntValue) a).value += ((LongValue) b).value);
                output.result = new IntValue(sum);
                return;
            }
        } else if (a instanceof ByteValue) {
            if (b instanceof ByteValue) {
                // The byte sum wraps through an implicit narrowing cast. For example, 100 += 100
                // gives -56.
                final byte sum = (((ByteValue) a).value += ((ByteValue) b).value);
                output.result = new ByteValue(sum);
                return;
            } else if (b instanceof IntValue) {
                final byte sum = (((ByteValue) a).value += ((IntValue) b).value);
                output.result = new ByteValue(sum);
                return;
            } else if (b instanceof ShortValue) {
                final byte sum = (((ByteValue) a).value += ((ShortValue) b).value);
                output.result = new ByteValue(sum);
                return;
            } else if (b instanceof FloatValue) {
                // The float is truncated toward zero, then the byte sum wraps. For example, 2.9
                // adds 2, and -2.9 adds -2.
                final byte sum = (((ByteValue) a).value += (int) ((FloatValue) b).value);
                output.result = new ByteValue(sum);
                return;
            } else if (b instanceof LongValue) {
                final byte sum = (((ByteValue) a).value += ((LongValue) b).value);
                output.result = new ByteValue(sum);
                return;
            }
        } else if (a instanceof LongValue) {
            if (b instanceof LongValue) {
                final long sum = (((LongValue) a).value += ((LongValue) b).value);
                output.result = new LongValue(sum);
                return;
            } else if (b instanceof ByteValue) {
                final long sum = (((LongValue) a).value += ((ByteValue) b).value);
                output.result = new LongValue(sum);
                return;
            } else if (b instanceof ShortValue) {
                final long sum = (((LongValue) a).value += ((ShortValue) b).value);
                output.result = new LongValue(sum);
                return;
            } else if (b instanceof IntValue) {
                final long sum = (((LongValue) a).value += ((IntValue) b).value);
                output.result = new LongValue(sum);
                return;
            } else if (b instanceof FloatValue) {
                // The float is truncated toward zero to long before adding.
                final long sum = (((LongValue) a).value += (long) ((FloatValue) b).value);
                output.result = new LongValue(sum);
                return;
            }
        } else if (a instanceof ShortValue) {
            if (b instanceof ShortValue) {
                final short sum = (((ShortValue) a).value += ((ShortValue) b).value);
                output.result = new ShortValue(sum);
                return;
            } else if (b instanceof ByteValue) {
                final short sum = (((ShortValue) a).value += ((ByteValue) b).value);
                output.result = new ShortValue(sum);
                return;
            } else if (b instanceof IntValue) {
                // The short result wraps on overflow. For example, 32767 += 1 gives -32768.
                final short sum = (((ShortValue) a).value += ((IntValue) b).value);
                output.result = new ShortValue(sum);
                return;
            } else if (b instanceof LongValue) {
                final short sum = (((ShortValue) a).value += ((LongValue) b).value);
                output.result = new ShortValue(sum);
                return;
            } else if (b instanceof FloatValue) {
                final short sum = (((ShortValue) a).value += (int) ((FloatValue) b).value);
                output.result = new ShortValue(sum);
                return;
            }
        } else if (a instanceof FloatValue) {
            if (b instanceof FloatValue) {
                final float sum = (((FloatValue) a).value += ((FloatValue) b).value);
                output.result = new FloatValue(sum);
                return;
            } else if (b instanceof ByteValue) {
                final float sum = (((FloatValue) a).value += ((ByteValue) b).value);
                output.result = new FloatValue(sum);
                return;
            } else if (b instanceof ShortValue) {
                final float sum = (((FloatValue) a).value += ((ShortValue) b).value);
                output.result = new FloatValue(sum);
                return;
            } else if (b instanceof IntValue) {
                final float sum = (((FloatValue) a).value += ((IntValue) b).value);
                output.result = new FloatValue(sum);
                return;
            } else if (b instanceof LongValue) {
                // The long is converted to float, so large sums lose low-order digits.
                final float sum = (((FloatValue) a).value += ((LongValue) b).value);
                output.result = new FloatValue(sum);
                return;
            }
        } else if (a instanceof StringValue) {
            ((StringValue) a).value = String.valueOf(((StringValue) a).getValue()) + b;
            // The string branch accepts any `b`, using its string form. A null `b` appends "null",
            // and so does a null current value passed through String.valueOf.
            output.result = new StringValue(((StringValue) a).getValue());
            return;
        }
        // Reached for unlisted pairs and for a non-numeric, non-string left side.
        throw new TypeMismatchException(a, b);
    }
    @Override
    public final String toString() {
        return left + "+=" + right;
    }
}
