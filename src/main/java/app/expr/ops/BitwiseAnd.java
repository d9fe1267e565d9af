/*
 * Bitwise AND over integer value wrappers. Both operands run through the shared widget, and each
 * result is captured from widget.result right after its own handle call, because the next call
 * overwrites it. The result takes the wider of the two operand types, in the order byte, short,
 * int, long, and any other operand type throws TypeMismatchException.
 */
package app.expr.ops;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

public final class BitwiseAnd extends BinaryOperation {

    @Override
    public final void handle(Widget widget) {
        this.left.handle(widget);
        Object leftValue = widget.result;
        this.right.handle(widget);
        Object rightValue = widget.result;
        if (leftValue instanceof IntValue) {
            if (rightValue instanceof IntValue) {
                // Example: IntValue 12 and IntValue 10 give IntValue 8, since 1100 & 1010 is 1000.
                widget.result = new IntValue(((IntValue) leftValue).value & ((IntValue) rightValue).value);
            } else if (rightValue instanceof ByteValue) {
                widget.result = new IntValue(((IntValue) leftValue).value & ((ByteValue) rightValue).value);
            } else if (rightValue instanceof ShortValue) {
                widget.result = new IntValue(((IntValue) leftValue).value & ((ShortValue) rightValue).value);
            } else if (rightValue instanceof LongValue) {
                // The int is cast to long with sign extension, so IntValue -1 and LongValue 255
                // give LongValue 255, and a negative int leaves the long's high bits unchanged.
                widget.result = new LongValue(((LongValue) rightValue).value & (long) ((IntValue) leftValue).value);
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
        } else if (leftValue instanceof ByteValue) {
            if (rightValue instanceof ByteValue) {
                // Two bytes stay byte-typed; a byte with a short gives a short, and a byte with an
                // int gives an int.
                widget.result = new ByteValue(((ByteValue) leftValue).value & ((ByteValue) rightValue).value);
            } else if (rightValue instanceof IntValue) {
                widget.result = new IntValue(((ByteValue) leftValue).value & ((IntValue) rightValue).value);
            } else if (rightValue instanceof ShortValue) {
                widget.result = new ShortValue(((ByteValue) leftValue).value & ((ShortValue) rightValue).value);
            } else if (rightValue instanceof LongValue) {
                widget.result = new LongValue(((LongValue) rightValue).value & (long) ((ByteValue) leftValue).value);
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
        } else if (leftValue instanceof LongValue) {
            // A long on either side always yields a LongValue, with the narrower side widened
            // first.
            if (rightValue instanceof LongValue) {
                widget.result = new LongValue(((LongValue) leftValue).value & ((LongValue) rightValue).value);
            } else if (rightValue instanceof ByteValue) {
                widget.result = new LongValue(((LongValue) leftValue).value & (long) ((ByteValue) rightValue).value);
            } else if (rightValue instanceof ShortValue) {
                widget.result = new LongValue(((LongValue) leftValue).value & (long) ((ShortValue) rightValue).value);
            } else if (rightValue instanceof IntValue) {
                widget.result = new LongValue(((LongValue) leftValue).value & (long) ((IntValue) rightValue).value);
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
        } else if (leftValue instanceof ShortValue) {
            if (rightValue instanceof ShortValue) {
                widget.result = new ShortValue(((ShortValue) leftValue).value & ((ShortValue) rightValue).value);
            } else if (rightValue instanceof ByteValue) {
                widget.result = new ShortValue(((ShortValue) leftValue).value & ((ByteValue) rightValue).value);
            } else if (rightValue instanceof IntValue) {
                // Short with int widens to IntValue, matching the int-left branch for the same
                // pair.
                widget.result = new IntValue(((ShortValue) leftValue).value & ((IntValue) rightValue).value);
            } else if (rightValue instanceof LongValue) {
                widget.result = new LongValue(((LongValue) rightValue).value & (long) ((ShortValue) leftValue).value);
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
        } else {
            // A left operand outside the four integer types is rejected only after both operands
            // were evaluated, so any side effects of the right operand still happen.
            throw new TypeMismatchException(leftValue, rightValue);
        }

    }

    @Override
    public final String toString() {
        // Operands are joined by & with no grouping, so a nested AND on the left prints as x&y&z.
        return this.left + "&" + this.right;
    }
}
