/*
 * Evaluates a bitwise OR over the byte, short, int and long value wrappers. handle evaluates the
 * left operand and then the right, with each leaving its value in widget.result, and branches on
 * the pair of runtime classes. Neither operand object is modified, and a new value object carries
 * the result. A FloatValue, a null, or any class not tested here leads to TypeMismatchException.
 */
package app.expr.ops;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

public final class BitwiseOr extends BinaryOperation {
    @Override
    public final void handle(Widget widget) {
        // Both sides write their result into widget.result. leftValue must be read before the right
        // side runs, because that step overwrites result.
        left.handle(widget);
        final Object leftValue = widget.result;
        right.handle(widget);
        final Object rightValue = widget.result;
        // In all twelve accepted pairs, the result class is the wider of the two operand classes,
        // in the order byte, short, int, long. The narrower operand is sign-extended before the
        // OR.
        if (leftValue instanceof IntValue) {
            if (rightValue instanceof IntValue) {
                final int value = ((IntValue) leftValue).value | ((IntValue) rightValue).value;
                widget.result = new IntValue(value);
                return;
            } else if (rightValue instanceof ByteValue) {
                final int value = ((IntValue) leftValue).value | ((ByteValue) rightValue).value;
                widget.result = new IntValue(value);
                return;
            } else if (rightValue instanceof ShortValue) {
                final int value = ((IntValue) leftValue).value | ((ShortValue) rightValue).value;
                widget.result = new IntValue(value);
                return;
            } else if (rightValue instanceof LongValue) {
                // The int widens to long with its sign kept, so -1 | 0L gives -1L with all 64 bits
                // set.
                final long value = ((IntValue) leftValue).value | ((LongValue) rightValue).value;
                widget.result = new LongValue(value);
                return;
            }
        } else if (leftValue instanceof ByteValue) {
            if (rightValue instanceof ByteValue) {
                // Both bytes are promoted to int first. The OR of two sign-extended bytes is
                // itself sign-extended, so the cast back to byte loses nothing. For example, 0x0F
                // | 0x30 stores 0x3F.
                final int value = ((ByteValue) leftValue).value | ((ByteValue) rightValue).value;
                widget.result = new ByteValue((byte) value);
                return;
            } else if (rightValue instanceof IntValue) {
                final int value = ((ByteValue) leftValue).value | ((IntValue) rightValue).value;
                widget.result = new IntValue(value);
                return;
            } else if (rightValue instanceof ShortValue) {
                // Sign extension shows here: byte -1 | short 0 gives int -1, which is stored as
                // short -1, not 255.
                final int value = ((ByteValue) leftValue).value | ((ShortValue) rightValue).value;
                widget.result = new ShortValue((short) value);
                return;
            } else if (rightValue instanceof LongValue) {
                final long value = ((ByteValue) leftValue).value | ((LongValue) rightValue).value;
                widget.result = new LongValue(value);
                return;
            }
        } else if (leftValue instanceof LongValue) {
            if (rightValue instanceof LongValue) {
                final long value = ((LongValue) leftValue).value | ((LongValue) rightValue).value;
                widget.result = new LongValue(value);
                return;
            } else if (rightValue instanceof ByteValue) {
                final long value = ((LongValue) leftValue).value | ((ByteValue) rightValue).value;
                widget.result = new LongValue(value);
                return;
            } else if (rightValue instanceof ShortValue) {
                final long value = ((LongValue) leftValue).value | ((ShortValue) rightValue).value;
                widget.result = new LongValue(value);
                return;
            } else if (rightValue instanceof IntValue) {
                final long value = ((LongValue) leftValue).value | ((IntValue) rightValue).value;
                widget.result = new LongValue(value);
                return;
            }
        } else if (leftValue instanceof ShortValue) {
            if (rightValue instanceof ShortValue) {
                final int value = ((ShortValue) leftValue).value | ((ShortValue) rightValue).value;
                widget.result = new ShortValue((short) value);
                return;
            } else if (rightValue instanceof ByteValue) {
                final int value = ((ShortValue) leftValue).value | ((ByteValue) rightValue).value;
                widget.result = new ShortValue((short) value);
                return;
            } else if (rightValue instanceof IntValue) {
                final int value = ((ShortValue) leftValue).value | ((IntValue) rightValue).value;
                widget.result = new IntValue(value);
                return;
            } else if (rightValue instanceof LongValue) {
                final long value = ((ShortValue) leftValue).value | ((LongValue) rightValue).value;
                widget.result = new LongValue(value);
                return;
            }
        }
        // Reached only when no branch above returned. That covers a null, a FloatValue, or any
        // other class on either side.
        throw new TypeMismatchException(leftValue, rightValue);
    }
    @Override
    public final String toString() {
        // Renders both operands through their own toString with "|" between them.
        return left + "|" + right;
    }
}
