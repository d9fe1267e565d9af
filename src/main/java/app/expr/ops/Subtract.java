/*
 * Subtracts one numeric operand expression from another and leaves the difference in
 * widget.result. handle evaluates the left operand and then the right one, then selects a branch
 * from the runtime classes of both values. The wrapper it creates is always the wider of the two,
 * ordered ByteValue, ShortValue, IntValue, LongValue, FloatValue. Neither operand object is
 * modified, since only plain minus is used. A non-numeric or null value on either side causes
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
 * Holds no fields of its own; the operands come from BinaryOperation and the result travels
 * through the Widget.
 */
public final class Subtract extends BinaryOperation {
    @Override
    public final void handle(Widget widget) {
        // The left side must be evaluated and captured before the right side, because both write
        // to widget.result.
        left.handle(widget);
        Object leftValue = widget.result;
        right.handle(widget);
        Object rightValue = widget.result;

        // Integral differences wrap on overflow instead of throwing. With int fields, IntValue
        // Integer.MIN_VALUE minus IntValue 1 yields Integer.MAX_VALUE.
        if(leftValue instanceof IntValue) {
            if(rightValue instanceof IntValue) {
                widget.result = new IntValue(((IntValue) leftValue).value - ((IntValue) rightValue).value);
            } else if(rightValue instanceof ByteValue) {
                widget.result = new IntValue(((IntValue) leftValue).value - ((ByteValue) rightValue).value);
            } else if(rightValue instanceof ShortValue) {
                widget.result = new IntValue(((IntValue) leftValue).value - ((ShortValue) rightValue).value);
            } else if(rightValue instanceof LongValue) {
                // Promotion turns the int into a long before subtracting, so IntValue 3 minus
                // LongValue 10 gives LongValue -7 and cannot overflow the int range.
                widget.result = new LongValue(((IntValue) leftValue).value - ((LongValue) rightValue).value);
            } else if(rightValue instanceof FloatValue) {
                widget.result = new FloatValue(((IntValue) leftValue).value - ((FloatValue) rightValue).value);
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
            return;
        } else if(leftValue instanceof ByteValue) {
            if(rightValue instanceof ByteValue) {
                // Java promotes both bytes to int, so the ByteValue constructor is handed an int
                // that can fall outside the byte range. For example, 100 minus -100 gives 200, and
                // any narrowing is left to that constructor.
                widget.result = new ByteValue(((ByteValue) leftValue).value - ((ByteValue) rightValue).value);
            } else if(rightValue instanceof IntValue) {
                widget.result = new IntValue(((ByteValue) leftValue).value - ((IntValue) rightValue).value);
            } else if(rightValue instanceof ShortValue) {
                // Byte minus short is stored as a ShortValue because short is the wider of the
                // pair.
                widget.result = new ShortValue(((ByteValue) leftValue).value - ((ShortValue) rightValue).value);
            } else if(rightValue instanceof LongValue) {
                widget.result = new LongValue(((ByteValue) leftValue).value - ((LongValue) rightValue).value);
            } else if(rightValue instanceof FloatValue) {
                widget.result = new FloatValue(((ByteValue) leftValue).value - ((FloatValue) rightValue).value);
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
            return;
        } else if(leftValue instanceof LongValue) {
            if(rightValue instanceof LongValue) {
                widget.result = new LongValue(((LongValue) leftValue).value - ((LongValue) rightValue).value);
            } else if(rightValue instanceof ByteValue) {
                widget.result = new LongValue(((LongValue) leftValue).value - ((ByteValue) rightValue).value);
            } else if(rightValue instanceof ShortValue) {
                widget.result = new LongValue(((LongValue) leftValue).value - ((ShortValue) rightValue).value);
            } else if(rightValue instanceof IntValue) {
                widget.result = new LongValue(((LongValue) leftValue).value - ((IntValue) rightValue).value);
            } else if(rightValue instanceof FloatValue) {
                // Long minus float converts the long to the floating type first, which can round
                // large magnitudes before the subtraction.
                widget.result = new FloatValue(((LongValue) leftValue).value - ((FloatValue) rightValue).value);
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
            return;
        } else if(leftValue instanceof FloatValue) {
            // With a FloatValue on the left, every right type is converted to the floating type,
            // so this branch always produces a FloatValue.
            if(rightValue instanceof FloatValue) {
                widget.result = new FloatValue(((FloatValue) leftValue).value - ((FloatValue) rightValue).value);
            } else if(rightValue instanceof ByteValue) {
                widget.result = new FloatValue(((FloatValue) leftValue).value - ((ByteValue) rightValue).value);
            } else if(rightValue instanceof ShortValue) {
                widget.result = new FloatValue(((FloatValue) leftValue).value - ((ShortValue) rightValue).value);
            } else if(rightValue instanceof IntValue) {
                widget.result = new FloatValue(((FloatValue) leftValue).value - ((IntValue) rightValue).value);
            } else if(rightValue instanceof LongValue) {
                widget.result = new FloatValue(((FloatValue) leftValue).value - ((LongValue) rightValue).value);
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
            return;
        } else if(leftValue instanceof ShortValue) {
            if(rightValue instanceof ShortValue) {
                // Short minus short is also computed in int, and the int difference goes to the
                // ShortValue constructor; for example, 30000 minus -30000 gives 60000.
                widget.result = new ShortValue(((ShortValue) leftValue).value - ((ShortValue) rightValue).value);
            } else if(rightValue instanceof ByteValue) {
                widget.result = new ShortValue(((ShortValue) leftValue).value - ((ByteValue) rightValue).value);
            } else if(rightValue instanceof IntValue) {
                widget.result = new IntValue(((ShortValue) leftValue).value - ((IntValue) rightValue).value);
            } else if(rightValue instanceof LongValue) {
                widget.result = new LongValue(((ShortValue) leftValue).value - ((LongValue) rightValue).value);
            } else if(rightValue instanceof FloatValue) {
                widget.result = new FloatValue(((ShortValue) leftValue).value - ((FloatValue) rightValue).value);
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
            return;
        }

        // Reached when the left value is null or not one of the five numeric wrappers, such as a
        // BooleanValue, after both operands have been evaluated.
        throw new TypeMismatchException(leftValue, rightValue);
    }

    @Override
    public final String toString() {
        // Renders as a-b, with no spaces and no parentheses around nested operands.
        return left + "-" + right;
    }
}
