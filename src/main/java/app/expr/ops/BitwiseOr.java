package app.expr.ops;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

/**
 * Evaluates `left|right` on integer value types. Float operands, and any pair not listed, throw
 * TypeMismatchException.
 */
public final class BitwiseOr extends BinaryOperation {
    @Override
    public final void handle(Widget output) {
        // Both sides write their result into output.result. `a` must be read before the right side
        // runs, because that step overwrites result.
        left.handle(output);
        final Object a = output.result;
        right.handle(output);
        final Object b = output.result;
        // Narrower operands are sign-extended before the OR. For example, byte -1 | int 0 gives
        // int -1, with all 32 bits set.
        if (a instanceof IntValue) {
            if (b instanceof IntValue) {
                final int value = ((IntValue) a).value | ((IntValue) b).value;
                output.result = new IntValue(value);
                return;
            } else if (b instanceof ByteValue) {
                final int value = ((IntValue) a).value | ((ByteValue) b).value;
                output.result = new IntValue(value);
                return;
            } else if (b instanceof ShortValue) {
                final int value = ((IntValue) a).value | ((ShortValue) b).value;
                output.result = new IntValue(value);
                return;
            } else if (b instanceof LongValue) {
                // The int is widened to long with its sign, so int -1 | long 0 is long -1.
                final long value = ((IntValue) a).value | ((LongValue) b).value;
                output.result = new LongValue(value);
                return;
            }
        } else if (a instanceof ByteValue) {
            if (b instanceof ByteValue) {
                final int value = ((ByteValue) a).value | ((ByteValue) b).value;
                // Byte | byte is computed as int and then narrowed back to byte. The result stays
                // byte-typed.
                output.result = new ByteValue((byte) value);
                return;
            } else if (b instanceof IntValue) {
                final int value = ((ByteValue) a).value | ((IntValue) b).value;
                output.result = new IntValue(value);
                return;
            } else if (b instanceof ShortValue) {
                final int value = ((ByteValue) a).value | ((ShortValue) b).value;
                // Mixed byte and short results are narrowed to short. Sign extension keeps the
                // value in range, so nothing is lost.
                output.result = new ShortValue((short) value);
                return;
            } else if (b instanceof LongValue) {
                final long value = ((ByteValue) a).value | ((LongValue) b).value;
                output.result = new LongValue(value);
                return;
            }
        } else if (a instanceof LongValue) {
            if (b instanceof LongValue) {
                final long value = ((LongValue) a).value | ((LongValue) b).value;
                output.result = new LongValue(value);
                return;
            } else if (b instanceof ByteValue) {
                final long value = ((LongValue) a).value | ((ByteValue) b).value;
                output.result = new LongValue(value);
                return;
            } else if (b instanceof ShortValue) {
                final long value = ((LongValue) a).value | ((ShortValue) b).value;
                output.result = new LongValue(value);
                return;
            } else if (b instanceof IntValue) {
                final long value = ((LongValue) a).value | ((IntValue) b).value;
                output.result = new LongValue(value);
                return;
            }
        } else if (a instanceof ShortValue) {
            if (b instanceof ShortValue) {
                final int value = ((ShortValue) a).value | ((ShortValue) b).value;
                output.result = new ShortValue((short) value);
                return;
            } else if (b instanceof ByteValue) {
                final int value = ((ShortValue) a).value | ((ByteValue) b).value;
                output.result = new ShortValue((short) value);
                return;
            } else if (b instanceof IntValue) {
                final int value = ((ShortValue) a).value | ((IntValue) b).value;
                output.result = new IntValue(value);
                return;
            } else if (b instanceof LongValue) {
                final long value = ((ShortValue) a).value | ((LongValue) b).value;
                output.result = new LongValue(value);
                return;
            }
        }
        // Reached for any unlisted pair, including float or null operands.
        throw new TypeMismatchException(a, b);
    }
    @Override
    public final String toString() {
        return left + "|" + right;
    }
}
