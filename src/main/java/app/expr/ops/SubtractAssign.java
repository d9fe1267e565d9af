/*
 * Implements compound subtraction by changing the value field of the object that the left operand
 * placed in widget.result. Because that object is mutated in place, any other code that holds it
 * sees the new number. handle evaluates the left operand and then the right one, then dispatches
 * on both runtime classes. The result wrapper always has the left value's type, because Java's -=
 * casts the difference back to the field's type. A non-numeric or null value on either side raises
 * TypeMismatchException and leaves the field unchanged.
 */
package app.expr.ops;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

/**
 * Holds no state of its own; the operands come from BinaryOperation, and the mutated object is
 * whatever the left operand produced.
 */
public final class SubtractAssign extends BinaryOperation {
    @Override
    public final void handle(Widget widget) {
        // Both operands are evaluated left to right, and each value is captured from widget.result
        // before the next evaluation overwrites it.
        left.handle(widget);
        Object leftValue = widget.result;
        right.handle(widget);
        Object rightValue = widget.result;

        // The difference is stored back into the left operand and also returned as a new value.
        if(leftValue instanceof IntValue) {
            // A compound assignment's value is the stored, already-narrowed field value, so the
            // new wrapper and the mutated left object hold the same number.
            if(rightValue instanceof IntValue) {
                widget.result = new IntValue(((IntValue) leftValue).value -= ((IntValue) rightValue).value);
            } else if(rightValue instanceof ByteValue) {
                widget.result = new IntValue(((IntValue) leftValue).value -= ((ByteValue) rightValue).value);
            } else if(rightValue instanceof ShortValue) {
                widget.result = new IntValue(((IntValue) leftValue).value -= ((ShortValue) rightValue).value);
            } else if(rightValue instanceof LongValue) {
                // The long is cast to int before subtracting, which keeps only its low 32 bits.
                // With an int field, IntValue 10 minus LongValue 4294967298 subtracts 2 and stores
                // 8.
                widget.result = new IntValue(((IntValue) leftValue).value -= (int) (((LongValue) rightValue).value));
            } else if(rightValue instanceof FloatValue) {
                // Truncating the float first changes the outcome: IntValue 10 minus FloatValue 2.5
                // subtracts 2 and stores 8, whereas subtracting 2.5 and then narrowing would give
                // 7.
                widget.result = new IntValue(((IntValue) leftValue).value -= (int) (((FloatValue) rightValue).value));
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
            return;
        } else if(leftValue instanceof ByteValue) {
            if(rightValue instanceof ByteValue) {
                // Byte subtraction wraps silently when -= narrows the result. With a byte field,
                // ByteValue 0 minus IntValue 200 computes -200 and stores 56.
                widget.result = new ByteValue(((ByteValue) leftValue).value -= ((ByteValue) rightValue).value);
            } else if(rightValue instanceof IntValue) {
                widget.result = new ByteValue(((ByteValue) leftValue).value -= ((IntValue) rightValue).value);
            } else if(rightValue instanceof ShortValue) {
                widget.result = new ByteValue(((ByteValue) leftValue).value -= ((ShortValue) rightValue).value);
            } else if(rightValue instanceof LongValue) {
                widget.result = new ByteValue(((ByteValue) leftValue).value -= (int) (((LongValue) rightValue).value));
            } else if(rightValue instanceof FloatValue) {
                widget.result = new ByteValue(((ByteValue) leftValue).value -= (int) (((FloatValue) rightValue).value));
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
            return;
        } else if(leftValue instanceof LongValue) {
            if(rightValue instanceof LongValue) {
                widget.result = new LongValue(((LongValue) leftValue).value -= ((LongValue) rightValue).value);
            } else if(rightValue instanceof ByteValue) {
                widget.result = new LongValue(((LongValue) leftValue).value -= ((ByteValue) rightValue).value);
            } else if(rightValue instanceof ShortValue) {
                widget.result = new LongValue(((LongValue) leftValue).value -= ((ShortValue) rightValue).value);
            } else if(rightValue instanceof IntValue) {
                widget.result = new LongValue(((LongValue) leftValue).value -= ((IntValue) rightValue).value);
            } else if(rightValue instanceof FloatValue) {
                // The (long) cast drops the fraction before subtracting, so LongValue 10 minus
                // FloatValue 2.9 stores 8.
                widget.result = new LongValue(((LongValue) leftValue).value -= (long) (((FloatValue) rightValue).value));
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
            return;
        } else if(leftValue instanceof FloatValue) {
            if(rightValue instanceof FloatValue) {
                // The left field keeps its floating type, and integral right values are converted
                // to that type before subtracting.
                widget.result = new FloatValue(((FloatValue) leftValue).value -= ((FloatValue) rightValue).value);
            } else if(rightValue instanceof ByteValue) {
                widget.result = new FloatValue(((FloatValue) leftValue).value -= ((ByteValue) rightValue).value);
            } else if(rightValue instanceof ShortValue) {
                widget.result = new FloatValue(((FloatValue) leftValue).value -= ((ShortValue) rightValue).value);
            } else if(rightValue instanceof IntValue) {
                widget.result = new FloatValue(((FloatValue) leftValue).value -= ((IntValue) rightValue).value);
            } else if(rightValue instanceof LongValue) {
                // A large LongValue may round when it is converted to the floating type, before
                // the subtraction happens.
                widget.result = new FloatValue(((FloatValue) leftValue).value -= ((LongValue) rightValue).value);
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
            return;
        } else if(leftValue instanceof ShortValue) {
            if(rightValue instanceof ShortValue) {
                // Short results narrow in the same way as bytes. With a short field, ShortValue
                // -32768 minus ShortValue 1 stores 32767.
                widget.result = new ShortValue(((ShortValue) leftValue).value -= ((ShortValue) rightValue).value);
            } else if(rightValue instanceof ByteValue) {
                widget.result = new ShortValue(((ShortValue) leftValue).value -= ((ByteValue) rightValue).value);
            } else if(rightValue instanceof IntValue) {
                widget.result = new ShortValue(((ShortValue) leftValue).value -= ((IntValue) rightValue).value);
            } else if(rightValue instanceof LongValue) {
                widget.result = new ShortValue(((ShortValue) leftValue).value -= (int) (((LongValue) rightValue).value));
            } else if(rightValue instanceof FloatValue) {
                widget.result = new ShortValue(((ShortValue) leftValue).value -= (int) (((FloatValue) rightValue).value));
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
            return;
        }

        // Reached when the left value is null or not a numeric wrapper. No field is changed,
        // although both operand expressions have already run.
        throw new TypeMismatchException(leftValue, rightValue);
    }

    @Override
    public final String toString() {
        // Renders as a-=b, with no spaces or parentheses.
        return left + "-=" + right;
    }
}
