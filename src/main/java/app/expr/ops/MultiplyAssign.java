/*
 * Compound multiplication over numeric value wrappers. Left is evaluated, then right, and each
 * result is read from widget.result before the next call replaces it. The product always keeps the
 * left operand's type. For byte, short and int lefts, a wider integer right is cast down to that
 * type first, and a float right is truncated toward zero. A long left widens narrower integer
 * rights and truncates a float right. Any pairing outside byte, short, int, long and float throws
 * TypeMismatchException after both sides have run.
 */
package app.expr.ops;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

/**
 * Compound multiply: the product is written back into the left operand's value object, and a fresh
 * copy of it is left in widget.result.
 */
public final class MultiplyAssign extends BinaryOperation {

    @Override
    public final void handle(Widget widget) {
        // The product is stored into whatever object the left operand leaves in widget.result, so
        // the assignment reaches a variable only if that object is the one the variable holds.
        this.left.handle(widget);
        Object leftValue = widget.result;
        this.right.handle(widget);
        Object rightValue = widget.result;
        if (leftValue instanceof IntValue) {
            if (rightValue instanceof IntValue) {
                ((IntValue) leftValue).value *= ((IntValue) rightValue).value;
                // A new IntValue is stored rather than leftValue itself, so later changes to the
                // result do not alias the variable.
                widget.result = new IntValue(((IntValue) leftValue).value);
            } else if (rightValue instanceof ByteValue) {
                ((IntValue) leftValue).value *= ((ByteValue) rightValue).value;
                widget.result = new IntValue(((IntValue) leftValue).value);
            } else if (rightValue instanceof ShortValue) {
                ((IntValue) leftValue).value *= ((ShortValue) rightValue).value;
                widget.result = new IntValue(((IntValue) leftValue).value);
            } else if (rightValue instanceof LongValue) {
                ((IntValue) leftValue).value *= (int) ((LongValue) rightValue).value;
                // In this branch the long right is cast to int before multiplying, keeping only
                // its low 32 bits, so a right of 0x100000002L acts as 2.
                widget.result = new IntValue(((IntValue) leftValue).value);
            } else if (rightValue instanceof FloatValue) {
                ((IntValue) leftValue).value *= (int) ((FloatValue) rightValue).value;
                // A float right is truncated toward zero before multiplying: IntValue 5 *=
                // FloatValue 2.9 gives 10, not 14.
                widget.result = new IntValue(((IntValue) leftValue).value);
            } else {
                // Only byte, short, int, long and float rights are handled for an int left;
                // anything else raises TypeMismatchException with both values in its message.
                throw new TypeMismatchException(leftValue, rightValue);
            }
        } else if (leftValue instanceof ByteValue) {
            if (rightValue instanceof ByteValue) {
                ((ByteValue) leftValue).value *= ((ByteValue) rightValue).value;
                widget.result = new ByteValue(((ByteValue) leftValue).value);
            } else if (rightValue instanceof IntValue) {
                ((ByteValue) leftValue).value *= (byte) ((IntValue) rightValue).value;
                // Wider right operands are cast to byte before multiplying, so IntValue 300 enters
                // as 44, which is (byte) 300.
                widget.result = new ByteValue(((ByteValue) leftValue).value);
            } else if (rightValue instanceof ShortValue) {
                ((ByteValue) leftValue).value *= (byte) ((ShortValue) rightValue).value;
                widget.result = new ByteValue(((ByteValue) leftValue).value);
            } else if (rightValue instanceof LongValue) {
                ((ByteValue) leftValue).value *= (byte) ((LongValue) rightValue).value;
                widget.result = new ByteValue(((ByteValue) leftValue).value);
            } else if (rightValue instanceof FloatValue) {
                ((ByteValue) leftValue).value *= (byte) ((FloatValue) rightValue).value;
                // The cast to byte truncates the float toward zero, so FloatValue 2.9 multiplies
                // as 2 and -2.9 as -2.
                widget.result = new ByteValue(((ByteValue) leftValue).value);
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
        } else if (leftValue instanceof LongValue) {
            // A long left accepts every integer right by widening, without loss; only a float
            // right is truncated, through the cast to long.
            if (rightValue instanceof LongValue) {
                ((LongValue) leftValue).value *= ((LongValue) rightValue).value;
                widget.result = new LongValue(((LongValue) leftValue).value);
            } else if (rightValue instanceof ByteValue) {
                ((LongValue) leftValue).value *= ((ByteValue) rightValue).value;
                widget.result = new LongValue(((LongValue) leftValue).value);
            } else if (rightValue instanceof ShortValue) {
                ((LongValue) leftValue).value *= ((ShortValue) rightValue).value;
                widget.result = new LongValue(((LongValue) leftValue).value);
            } else if (rightValue instanceof IntValue) {
                ((LongValue) leftValue).value *= ((IntValue) rightValue).value;
                widget.result = new LongValue(((LongValue) leftValue).value);
            } else if (rightValue instanceof FloatValue) {
                ((LongValue) leftValue).value *= (long) ((FloatValue) rightValue).value;
                widget.result = new LongValue(((LongValue) leftValue).value);
            } else {
                // The long left keeps its type even for float rights, so LongValue 7 *= FloatValue
                // 1.5 yields 7, because 1.5 is cast to 1.
                throw new TypeMismatchException(leftValue, rightValue);
            }
        } else if (leftValue instanceof ShortValue) {
            if (rightValue instanceof ShortValue) {
                ((ShortValue) leftValue).value *= ((ShortValue) rightValue).value;
                widget.result = new ShortValue(((ShortValue) leftValue).value);
            } else if (rightValue instanceof ByteValue) {
                ((ShortValue) leftValue).value *= ((ByteValue) rightValue).value;
                widget.result = new ShortValue(((ShortValue) leftValue).value);
            } else if (rightValue instanceof IntValue) {
                ((ShortValue) leftValue).value *= (short) ((IntValue) rightValue).value;
                // The int right is cast to short first, keeping its low 16 bits, so IntValue 65538
                // multiplies as 2.
                widget.result = new ShortValue(((ShortValue) leftValue).value);
            } else if (rightValue instanceof LongValue) {
                ((ShortValue) leftValue).value *= (short) ((LongValue) rightValue).value;
                widget.result = new ShortValue(((ShortValue) leftValue).value);
            } else if (rightValue instanceof FloatValue) {
                ((ShortValue) leftValue).value *= (short) ((FloatValue) rightValue).value;
                widget.result = new ShortValue(((ShortValue) leftValue).value);
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
        } else if (leftValue instanceof FloatValue) {
            // A FloatValue left accepts all five numeric right types and, unlike the other lefts,
            // applies no explicit cast to the right operand.
            if (rightValue instanceof FloatValue) {
                ((FloatValue) leftValue).value *= ((FloatValue) rightValue).value;
                widget.result = new FloatValue(((FloatValue) leftValue).value);
            } else if (rightValue instanceof ByteValue) {
                ((FloatValue) leftValue).value *= ((ByteValue) rightValue).value;
                widget.result = new FloatValue(((FloatValue) leftValue).value);
            } else if (rightValue instanceof ShortValue) {
                ((FloatValue) leftValue).value *= ((ShortValue) rightValue).value;
                widget.result = new FloatValue(((FloatValue) leftValue).value);
            } else if (rightValue instanceof IntValue) {
                ((FloatValue) leftValue).value *= ((IntValue) rightValue).value;
                widget.result = new FloatValue(((FloatValue) leftValue).value);
            } else if (rightValue instanceof LongValue) {
                ((FloatValue) leftValue).value *= ((LongValue) rightValue).value;
                widget.result = new FloatValue(((FloatValue) leftValue).value);
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
        } else {
            // A left that is not one of the five numeric wrappers is rejected here, after both
            // sides have already been evaluated.
            throw new TypeMismatchException(leftValue, rightValue);
        }
    }

    @Override
    public final String toString() {
        // Operands print with no spacing around *=, relying on each operand's own toString.
        return this.left + "*=" + this.right;
    }
}
