/*
 * Evaluates an arithmetic right shift of one numeric operand by another and writes the shifted
 * value into widget.result. handle evaluates the left operand and then the right one, then picks a
 * result wrapper from the pair of runtime classes. That wrapper is always the wider of the two,
 * ordered ByteValue, ShortValue, IntValue, LongValue, FloatValue. Java still computes the shift in
 * the left value's promoted type, and a right-hand LongValue or FloatValue only changes the
 * wrapper. A FloatValue on the left, or any non-numeric or null value, makes it throw
 * TypeMismatchException.
 */
package app.expr.ops;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

/**
 * Holds no state of its own; the operands come from BinaryOperation and the result passes through
 * the Widget.
 */
public final class ShiftRight extends BinaryOperation {
    @Override
    public final void handle(Widget widget) {
        // The left operand must be evaluated first. Each operand leaves its result in widget.result,
        // so it is read before the right side overwrites it.
        left.handle(widget);
        Object leftValue = widget.result;
        right.handle(widget);
        Object rightValue = widget.result;

        // Java's >> keeps the sign bit and masks the distance to the width of the promoted left
        // value (low 5 bits for int, low 6 for long). So IntValue -16 >> IntValue 2 gives -4, and
        // IntValue 8 >> IntValue 33 shifts by only 1 and gives 4.
        if(leftValue instanceof IntValue) {
            if(rightValue instanceof IntValue) {
                widget.result = new IntValue(((IntValue) leftValue).value >> ((IntValue) rightValue).value);
            } else if(rightValue instanceof ByteValue) {
                widget.result = new IntValue(((IntValue) leftValue).value >> ((ByteValue) rightValue).value);
            } else if(rightValue instanceof ShortValue) {
                widget.result = new IntValue(((IntValue) leftValue).value >> ((ShortValue) rightValue).value);
            } else if(rightValue instanceof LongValue) {
                // The long distance is cast to int, keeping its low 32 bits, and the shift runs on
                // the int left value. Only the finished int result is widened into the LongValue.
                widget.result = new LongValue(((IntValue) leftValue).value >> (int) (((LongValue) rightValue).value));
            } else if(rightValue instanceof FloatValue) {
                // The (int) cast drops the fraction of the float distance, so IntValue 16 >>
                // FloatValue 2.9 shifts by 2 and stores 4 in a FloatValue.
                widget.result = new FloatValue(((IntValue) leftValue).value >> (int) (((FloatValue) rightValue).value));
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
            return;
        } else if(leftValue instanceof ByteValue) {
            if(rightValue instanceof ByteValue) {
                // A byte shifted by a byte is computed as an int, so the ByteValue constructor
                // receives an int result.
                widget.result = new ByteValue(((ByteValue) leftValue).value >> ((ByteValue) rightValue).value);
            } else if(rightValue instanceof IntValue) {
                widget.result = new IntValue(((ByteValue) leftValue).value >> ((IntValue) rightValue).value);
            } else if(rightValue instanceof ShortValue) {
                widget.result = new ShortValue(((ByteValue) leftValue).value >> ((ShortValue) rightValue).value);
            } else if(rightValue instanceof LongValue) {
                widget.result = new LongValue(((ByteValue) leftValue).value >> (int) (((LongValue) rightValue).value));
            } else if(rightValue instanceof FloatValue) {
                widget.result = new FloatValue(((ByteValue) leftValue).value >> (int) (((FloatValue) rightValue).value));
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
            return;
        } else if(leftValue instanceof LongValue) {
            if(rightValue instanceof LongValue) {
                widget.result = new LongValue(((LongValue) leftValue).value >> (int) (((LongValue) rightValue).value));
            } else if(rightValue instanceof ByteValue) {
                widget.result = new LongValue(((LongValue) leftValue).value >> ((ByteValue) rightValue).value);
            } else if(rightValue instanceof ShortValue) {
                widget.result = new LongValue(((LongValue) leftValue).value >> ((ShortValue) rightValue).value);
            } else if(rightValue instanceof IntValue) {
                widget.result = new LongValue(((LongValue) leftValue).value >> ((IntValue) rightValue).value);
            } else if(rightValue instanceof FloatValue) {
                // The long shift result is converted for the FloatValue, so large magnitudes may
                // round.
                widget.result = new FloatValue(((LongValue) leftValue).value >> (int) (((FloatValue) rightValue).value));
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
            return;
        } else if(leftValue instanceof ShortValue) {
            // ShortValue pairs with ShortValue or ByteValue stay ShortValue, while an IntValue,
            // LongValue or FloatValue distance widens the wrapper to match.
            if(rightValue instanceof ShortValue) {
                widget.result = new ShortValue(((ShortValue) leftValue).value >> ((ShortValue) rightValue).value);
            } else if(rightValue instanceof ByteValue) {
                widget.result = new ShortValue(((ShortValue) leftValue).value >> ((ByteValue) rightValue).value);
            } else if(rightValue instanceof IntValue) {
                widget.result = new IntValue(((ShortValue) leftValue).value >> ((IntValue) rightValue).value);
            } else if(rightValue instanceof LongValue) {
                widget.result = new LongValue(((ShortValue) leftValue).value >> (int) (((LongValue) rightValue).value));
            } else if(rightValue instanceof FloatValue) {
                widget.result = new FloatValue(((ShortValue) leftValue).value >> (int) (((FloatValue) rightValue).value));
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
            return;
        }

        // Reached for a FloatValue left value, which has no shift branch here, and for any
        // non-numeric or null left value.
        throw new TypeMismatchException(leftValue, rightValue);
    }

    @Override
    public final String toString() {
        // Renders the operands with no spaces or parentheses, so a and b print as a>>b.
        return left + ">>" + right;
    }
}
