/*
 * Implements the less-than comparison in the expression tree. It evaluates the left child, saves
 * its result, evaluates the right child, then picks one of the typed comparisons by the runtime
 * classes of both operands. Every branch stores a fresh BooleanValue, so numeric operands of any
 * supported pair come out as a truth value. Operand classes are never coerced to a common wrapper
 * first; Java's own promotion inside each comparison expression does the widening.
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
 * Binary "<" node that always yields a BooleanValue for any supported numeric pair. Operands use
 * Java's binary numeric promotion, so Byte<Long compares as long and any pair with a FloatValue
 * compares in floating point. Unsupported or null operands throw TypeMismatchException.
 */
public final class LessThan extends BinaryOperation {

    /**
     * Leaves the comparison result in widget.result, overwriting the right operand that was just
     * placed there.
     */
    @Override
    public void handle (Widget widget) {
        // The left operand must be captured before the right child runs, because both children
        // report through widget.result.
        left.handle(widget);
        // Saved before the right child runs. If it were read afterwards, both operands would be
        // the right-hand value and the comparison would always be false.
        Object leftValue = widget.result;
        // Any exception from the right child propagates before a comparison is made, leaving
        // widget.result as the right child left it.
        right.handle(widget);
        // Only the reference is kept. The value field is read when the comparison runs, after both
        // children have finished.
        Object rightValue = widget.result;
        // NaN on either side makes every floating branch yield false, so the negation of a<b is
        // not the same as b<=a for floating operands. Int or long values paired with a FloatValue
        // are converted before comparing, which can round large integers and make nearby values
        // compare as equal. Mixed integral pairs such as Short<Long widen exactly, so a short -1
        // still compares less than 0L. Booleans and null on either side reach
        // TypeMismatchException.
        if (leftValue instanceof IntValue)
            if (rightValue instanceof IntValue)
                widget.result = new BooleanValue(((IntValue) leftValue).value < ((IntValue) rightValue).value);
            else if (rightValue instanceof ByteValue)
                widget.result = new BooleanValue(((IntValue) leftValue).value < ((ByteValue) rightValue).value);
            else if (rightValue instanceof ShortValue)
                widget.result = new BooleanValue(((IntValue) leftValue).value < ((ShortValue) rightValue).value);
            else if (rightValue instanceof LongValue)
                widget.result = new BooleanValue(((IntValue) leftValue).value < ((LongValue) rightValue).value);
            else if (rightValue instanceof FloatValue)
                widget.result = new BooleanValue(((IntValue) leftValue).value < ((FloatValue) rightValue).value);
            else
                throw new TypeMismatchException(leftValue, rightValue);
        else if (leftValue instanceof ByteValue)
            if (rightValue instanceof ByteValue)
                widget.result = new BooleanValue(((ByteValue) leftValue).value < ((ByteValue) rightValue).value);
            else if (rightValue instanceof IntValue)
                widget.result = new BooleanValue(((ByteValue) leftValue).value < ((IntValue) rightValue).value);
            else if (rightValue instanceof ShortValue)
                widget.result = new BooleanValue(((ByteValue) leftValue).value < ((ShortValue) rightValue).value);
            else if (rightValue instanceof LongValue)
                widget.result = new BooleanValue(((ByteValue) leftValue).value < ((LongValue) rightValue).value);
            else if (rightValue instanceof FloatValue)
                widget.result = new BooleanValue(((ByteValue) leftValue).value < ((FloatValue) rightValue).value);
            else
                throw new TypeMismatchException(leftValue, rightValue);
        else if (leftValue instanceof LongValue)
            if (rightValue instanceof LongValue)
                widget.result = new BooleanValue(((LongValue) leftValue).value < ((LongValue) rightValue).value);
            else if (rightValue instanceof ByteValue)
                widget.result = new BooleanValue(((LongValue) leftValue).value < ((ByteValue) rightValue).value);
            else if (rightValue instanceof ShortValue)
                widget.result = new BooleanValue(((LongValue) leftValue).value < ((ShortValue) rightValue).value);
            else if (rightValue instanceof IntValue)
                widget.result = new BooleanValue(((LongValue) leftValue).value < ((IntValue) rightValue).value);
            else if (rightValue instanceof FloatValue)
                widget.result = new BooleanValue(((LongValue) leftValue).value < ((FloatValue) rightValue).value);
            else
                throw new TypeMismatchException(leftValue, rightValue);
        else if (leftValue instanceof ShortValue)
            if (rightValue instanceof ShortValue)
                widget.result = new BooleanValue(((ShortValue) leftValue).value < ((ShortValue) rightValue).value);
            else if (rightValue instanceof ByteValue)
                widget.result = new BooleanValue(((ShortValue) leftValue).value < ((ByteValue) rightValue).value);
            else if (rightValue instanceof IntValue)
                widget.result = new BooleanValue(((ShortValue) leftValue).value < ((IntValue) rightValue).value);
            else if (rightValue instanceof LongValue)
                widget.result = new BooleanValue(((ShortValue) leftValue).value < ((LongValue) rightValue).value);
            else if (rightValue instanceof FloatValue)
                widget.result = new BooleanValue(((ShortValue) leftValue).value < ((FloatValue) rightValue).value);
            else
                throw new TypeMismatchException(leftValue, rightValue);
        else if (leftValue instanceof FloatValue)
            if (rightValue instanceof FloatValue)
                widget.result = new BooleanValue(((FloatValue) leftValue).value < ((FloatValue) rightValue).value);
            else if (rightValue instanceof ByteValue)
                widget.result = new BooleanValue(((FloatValue) leftValue).value < ((ByteValue) rightValue).value);
            else if (rightValue instanceof ShortValue)
                widget.result = new BooleanValue(((FloatValue) leftValue).value < ((ShortValue) rightValue).value);
            else if (rightValue instanceof IntValue)
                widget.result = new BooleanValue(((FloatValue) leftValue).value < ((IntValue) rightValue).value);
            else if (rightValue instanceof LongValue)
                widget.result = new BooleanValue(((FloatValue) leftValue).value < ((LongValue) rightValue).value);
            else
                throw new TypeMismatchException(leftValue, rightValue);
        else
            throw new TypeMismatchException(leftValue, rightValue);
    }

    @Override
    public String toString() {
        // Joins the children's text around "<" without spaces or parentheses, so nested
        // comparisons print flat, and their grouping is visible only if the children's own
        // toString output shows it.
        return left+"<"+right;
    }

}
