/*
 * Left shift over the numeric wrappers, with the shift distance taken from the right operand: a
 * long distance is cast to int and a float distance is truncated to int. Every shift runs in Java
 * int or long arithmetic, so the distance is masked to five bits for an int, short or byte left
 * and to six bits for a long left. The result type follows the wider integer of the pair, except
 * that a float distance always yields a FloatValue. Any left other than byte, short, int or long
 * is rejected.
 */
package app.expr.ops;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

/**
 * Evaluates left then right, each leaving its result in widget.result, and picks the result type
 * from the operand pair.
 */
public final class ShiftLeft extends BinaryOperation {

    @Override
    public final void handle(Widget widget) {
        this.left.handle(widget);
        Object leftValue = widget.result;
        this.right.handle(widget);
        Object rightValue = widget.result;
        if(leftValue instanceof IntValue) {
            if(rightValue instanceof IntValue) {
                // The distance uses only its low five bits: IntValue 1 << IntValue 33 gives 2, and
                // a distance of -1 acts as 31, giving Integer.MIN_VALUE.
                widget.result = new IntValue(((IntValue)leftValue).value << ((IntValue)rightValue).value);
            } else if(rightValue instanceof ByteValue) {
                widget.result = new IntValue(((IntValue)leftValue).value << ((ByteValue)rightValue).value);
            } else if(rightValue instanceof ShortValue) {
                widget.result = new IntValue(((IntValue)leftValue).value << ((ShortValue)rightValue).value);
            } else if(rightValue instanceof LongValue) {
                // The shift happens in int before widening, so bits pushed past 32 are lost:
                // IntValue 1 << LongValue 40 masks 40 to 8 and gives LongValue 256.
                widget.result = new LongValue((long) (((IntValue)leftValue).value << (int)((LongValue)rightValue).value));
            } else if(rightValue instanceof FloatValue) {
                // A float distance is truncated toward zero: IntValue 3 << FloatValue 2.7 shifts
                // by 2, giving 12 wrapped in a FloatValue.
                widget.result = new FloatValue(((IntValue) leftValue).value << (int) ((FloatValue) rightValue).value);
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
        } else if(!(leftValue instanceof ByteValue)) {
            if(leftValue instanceof LongValue) {
                if(rightValue instanceof LongValue) {
                    // Long shifts mask the distance to six bits, so LongValue 1 << LongValue 65
                    // gives 2.
                    widget.result = new LongValue(((LongValue)leftValue).value << (int)((LongValue)rightValue).value);
                } else if(rightValue instanceof ByteValue) {
                    widget.result = new LongValue(((LongValue)leftValue).value << ((ByteValue)rightValue).value);
                } else if(rightValue instanceof ShortValue) {
                    widget.result = new LongValue(((LongValue)leftValue).value << ((ShortValue)rightValue).value);
                } else if(rightValue instanceof IntValue) {
                    widget.result = new LongValue(((LongValue)leftValue).value << ((IntValue)rightValue).value);
                } else if(rightValue instanceof FloatValue) {
                    widget.result = new FloatValue(((LongValue) leftValue).value << (int) ((FloatValue) rightValue).value);
                } else {
                    throw new TypeMismatchException(leftValue, rightValue);
                }
            } else if(leftValue instanceof ShortValue) {
                if(rightValue instanceof ShortValue) {
                    widget.result = new ShortValue(((ShortValue)leftValue).value << ((ShortValue)rightValue).value);
                } else if(rightValue instanceof ByteValue) {
                    widget.result = new ShortValue(((ShortValue)leftValue).value << ((ByteValue)rightValue).value);
                } else if(rightValue instanceof IntValue) {
                    widget.result = new IntValue(((ShortValue)leftValue).value << ((IntValue)rightValue).value);
                } else if(rightValue instanceof LongValue) {
                    // The short is shifted as an int and only then widened, so ShortValue 1 <<
                    // LongValue 40 yields 256 rather than 2 to the 40th.
                    widget.result = new LongValue(((ShortValue)leftValue).value << (int)((LongValue)rightValue).value);
                } else if(rightValue instanceof FloatValue) {
                    widget.result = new FloatValue(((ShortValue) leftValue).value << (int) ((FloatValue) rightValue).value);
                } else {
                    throw new TypeMismatchException(leftValue, rightValue);
                }
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
        } else if(rightValue instanceof ByteValue) {
            // Only byte lefts reach this chain; a byte pair keeps ByteValue as the result type
            // even though the shift itself is done in int.
            widget.result = new ByteValue(((ByteValue)leftValue).value << ((ByteValue)rightValue).value);
        } else if(rightValue instanceof IntValue) {
            widget.result = new IntValue(((ByteValue)leftValue).value << ((IntValue)rightValue).value);
        } else if(rightValue instanceof ShortValue) {
            widget.result = new ShortValue(((ByteValue)leftValue).value << ((ShortValue)rightValue).value);
        } else if(rightValue instanceof LongValue) {
            widget.result = new LongValue(((ByteValue)leftValue).value << (int)((LongValue)rightValue).value);
        } else if(rightValue instanceof FloatValue) {
            widget.result = new FloatValue(((ByteValue) leftValue).value << (int) ((FloatValue) rightValue).value);
        } else {
            throw new TypeMismatchException(leftValue, rightValue);
        }

    }

    @Override
    public final String toString() {
        // Prints the operands around << without grouping.
        return this.left + "<<" + this.right;
    }
}
