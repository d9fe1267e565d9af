/*
 * Inequality test across the five numeric wrappers, byte, short, int, long and float, in every
 * pairing, twenty-five branches in all. Mixed pairs are compared after Java's binary numeric
 * promotion, so values are compared as numbers, not by wrapper type or identity. An operand
 * outside these five types on either side throws TypeMismatchException instead of yielding a
 * result.
 */
package app.expr.ops;

import app.data.Widget;
import app.data.value.BooleanValue;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

/**
 * Both operands are always evaluated, left first, and the result is a new BooleanValue in
 * widget.result.
 */
public final class NotEqual extends BinaryOperation {

    @Override
    public final void handle(Widget widget) {
        // The left value is saved before the right is evaluated, since evaluating the right
        // overwrites widget.result.
        this.left.handle(widget);
        Object leftValue = widget.result;
        this.right.handle(widget);
        Object rightValue = widget.result;
        if(leftValue instanceof IntValue) {
            if(rightValue instanceof IntValue) {
                // Same-type pairs compare their raw values; the wrapper objects themselves are
                // never compared by reference.
                widget.result = new BooleanValue(((IntValue)leftValue).value != ((IntValue)rightValue).value);
            } else if(rightValue instanceof ByteValue) {
                widget.result = new BooleanValue(((IntValue)leftValue).value != ((ByteValue)rightValue).value);
            } else if(rightValue instanceof ShortValue) {
                widget.result = new BooleanValue(((IntValue)leftValue).value != ((ShortValue)rightValue).value);
            } else if(rightValue instanceof LongValue) {
                // Mixed widths compare numerically after promotion: IntValue 3 and LongValue 3 are
                // equal, so the result is false.
                widget.result = new BooleanValue(((IntValue)leftValue).value != ((LongValue)rightValue).value);
            } else if(rightValue instanceof FloatValue) {
                // A float partner makes the comparison floating point, so 0.0 and -0.0 count as
                // equal and give false.
                widget.result = new BooleanValue(((IntValue)leftValue).value != ((FloatValue)rightValue).value);
            } else {
                // A valid left does not rescue an unsupported right: the whole test throws rather
                // than returning true for mismatched kinds.
                throw new TypeMismatchException(leftValue, rightValue);
            }
        } else if(leftValue instanceof ByteValue) {
            if(rightValue instanceof ByteValue) {
                // The byte rows mirror the int rows, and since != is symmetric, each mixed pair
                // gives the same answer in either order; for example, ByteValue 5 and IntValue 5
                // yield false both ways.
                widget.result = new BooleanValue(((ByteValue)leftValue).value != ((ByteValue)rightValue).value);
            } else if(rightValue instanceof IntValue) {
                widget.result = new BooleanValue(((ByteValue)leftValue).value != ((IntValue)rightValue).value);
            } else if(rightValue instanceof ShortValue) {
                widget.result = new BooleanValue(((ByteValue)leftValue).value != ((ShortValue)rightValue).value);
            } else if(rightValue instanceof LongValue) {
                widget.result = new BooleanValue(((ByteValue)leftValue).value != ((LongValue)rightValue).value);
            } else if(rightValue instanceof FloatValue) {
                widget.result = new BooleanValue(((ByteValue)leftValue).value != ((FloatValue)rightValue).value);
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
        } else if(leftValue instanceof LongValue) {
            if(rightValue instanceof LongValue) {
                // Long against long compares all 64 bits, so values that differ only above the int
                // range still count as unequal.
                widget.result = new BooleanValue(((LongValue)leftValue).value != ((LongValue)rightValue).value);
            } else if(rightValue instanceof ByteValue) {
                widget.result = new BooleanValue(((LongValue)leftValue).value != ((ByteValue)rightValue).value);
            } else if(rightValue instanceof ShortValue) {
                widget.result = new BooleanValue(((LongValue)leftValue).value != ((ShortValue)rightValue).value);
            } else if(rightValue instanceof IntValue) {
                // The int is widened to long without loss, so IntValue -1 and LongValue -1 compare
                // equal and yield false.
                widget.result = new BooleanValue(((LongValue)leftValue).value != ((IntValue)rightValue).value);
            } else if(rightValue instanceof FloatValue) {
                widget.result = new BooleanValue(((LongValue)leftValue).value != ((FloatValue)rightValue).value);
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
        } else if(leftValue instanceof ShortValue) {
            if(rightValue instanceof ShortValue) {
                widget.result = new BooleanValue(((ShortValue)leftValue).value != ((ShortValue)rightValue).value);
            } else if(rightValue instanceof ByteValue) {
                widget.result = new BooleanValue(((ShortValue)leftValue).value != ((ByteValue)rightValue).value);
            } else if(rightValue instanceof IntValue) {
                widget.result = new BooleanValue(((ShortValue)leftValue).value != ((IntValue)rightValue).value);
            } else if(rightValue instanceof LongValue) {
                widget.result = new BooleanValue(((ShortValue)leftValue).value != ((LongValue)rightValue).value);
            } else if(rightValue instanceof FloatValue) {
                widget.result = new BooleanValue(((ShortValue)leftValue).value != ((FloatValue)rightValue).value);
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
        } else if(leftValue instanceof FloatValue) {
            if(rightValue instanceof FloatValue) {
                // Two FloatValues holding NaN still yield true, because NaN is unequal to every
                // value, including itself.
                widget.result = new BooleanValue(((FloatValue)leftValue).value != ((FloatValue)rightValue).value);
            } else if(rightValue instanceof ByteValue) {
                widget.result = new BooleanValue(((FloatValue)leftValue).value != ((ByteValue)rightValue).value);
            } else if(rightValue instanceof ShortValue) {
                widget.result = new BooleanValue(((FloatValue)leftValue).value != ((ShortValue)rightValue).value);
            } else if(rightValue instanceof IntValue) {
                widget.result = new BooleanValue(((FloatValue)leftValue).value != ((IntValue)rightValue).value);
            } else if(rightValue instanceof LongValue) {
                // Large long magnitudes may round when converted for the comparison with the float
                // side, so distinct numbers can compare equal and yield false.
                widget.result = new BooleanValue(((FloatValue)leftValue).value != ((LongValue)rightValue).value);
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
        } else {
            // Left types outside the five are rejected only after the right side has been
            // evaluated too.
            throw new TypeMismatchException(leftValue, rightValue);
        }
    }

    @Override
    public final String toString() {
        // Prints the operands joined by != with no grouping.
        return this.left + "!=" + this.right;
    }
}
