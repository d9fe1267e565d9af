/*
 * Implements division in the expression tree by evaluating both children through the shared
 * widget. The runtime classes of the two operands then choose both the arithmetic and the class of
 * the quotient. The order is fixed: run the left child, capture its result, run the right child,
 * capture its result, then a nested instanceof dispatch either writes one new value object into
 * widget.result or throws. Integral pairs use Java integer division, while any pair involving a
 * FloatValue divides in floating point.
 */
package app.expr.ops;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

/**
 * Binary "/" node over ByteValue, ShortValue, IntValue, LongValue and FloatValue operands. The
 * result type follows each pair in the table below rather than one widening rule, so Byte/Byte
 * stays ByteValue and Short/Byte stays ShortValue. Any other operand type, including null, ends in
 * TypeMismatchException.
 */
public final class Divide extends BinaryOperation {

    /**
     * Evaluates both children and leaves the quotient in widget.result, replacing whatever was
     * there.
     */
    @Override
    public void handle (Widget widget) {
        // The left child runs first, and its result is read from widget.result before the right
        // child runs. The right child writes to the same field, so reading leftValue later would
        // return the right operand.
        left.handle(widget);
        // Only a reference is kept, and its value field is read after the right child finishes. If
        // the right child writes to this same object, the quotient uses the changed value.
        Object leftValue = widget.result;
        right.handle(widget);
        // A null here, or any non-numeric value class, is not checked separately; it simply
        // matches no instanceof test and reaches a TypeMismatchException branch.
        Object rightValue = widget.result;
        // Integral pairs truncate toward zero: 7/2 gives 3 and -7/2 gives -3. A zero divisor in
        // these branches throws ArithmeticException from Java's own division, not
        // TypeMismatchException. When a FloatValue is involved, the integral side is promoted, so
        // Int 7 / Float 2 yields 3.5, and a zero divisor gives infinity or NaN instead of
        // throwing. Byte/Byte and Short/Short divide in int arithmetic before the constructor
        // receives the quotient, so -128 / -1 passes 128 to ByteValue. Int/Long and Short/Long
        // promote to long, which is why those branches build a LongValue.
        if (leftValue instanceof IntValue)
            if (rightValue instanceof IntValue)
                widget.result = new IntValue(((IntValue) leftValue).value / ((IntValue) rightValue).value);
            else if (rightValue instanceof ByteValue)
                widget.result = new IntValue(((IntValue) leftValue).value / ((ByteValue) rightValue).value);
            else if (rightValue instanceof ShortValue)
                widget.result = new IntValue(((IntValue) leftValue).value / ((ShortValue) rightValue).value);
            else if (rightValue instanceof LongValue)
                widget.result = new LongValue(((IntValue) leftValue).value / ((LongValue) rightValue).value);
            else if (rightValue instanceof FloatValue)
                widget.result = new FloatValue(((IntValue) leftValue).value / ((FloatValue) rightValue).value);
            else
                throw new TypeMismatchException(leftValue, rightValue);
        else if (leftValue instanceof ByteValue)
            if (rightValue instanceof ByteValue)
                widget.result = new ByteValue(((ByteValue) leftValue).value / ((ByteValue) rightValue).value);
            else if (rightValue instanceof IntValue)
                widget.result = new IntValue(((ByteValue) leftValue).value / ((IntValue) rightValue).value);
            else if (rightValue instanceof ShortValue)
                widget.result = new ShortValue(((ByteValue) leftValue).value / ((ShortValue) rightValue).value);
            else if (rightValue instanceof LongValue)
                widget.result = new LongValue(((ByteValue) leftValue).value / ((LongValue) rightValue).value);
            else if (rightValue instanceof FloatValue)
                widget.result = new FloatValue(((ByteValue) leftValue).value / ((FloatValue) rightValue).value);
            else
                throw new TypeMismatchException(leftValue, rightValue);
        else if (leftValue instanceof LongValue)
            if (rightValue instanceof LongValue)
                widget.result = new LongValue(((LongValue) leftValue).value / ((LongValue) rightValue).value);
            else if (rightValue instanceof ByteValue)
                widget.result = new LongValue(((LongValue) leftValue).value / ((ByteValue) rightValue).value);
            else if (rightValue instanceof ShortValue)
                widget.result = new LongValue(((LongValue) leftValue).value / ((ShortValue) rightValue).value);
            else if (rightValue instanceof IntValue)
                widget.result = new LongValue(((LongValue) leftValue).value / ((IntValue) rightValue).value);
            else if (rightValue instanceof FloatValue)
                widget.result = new FloatValue(((LongValue) leftValue).value / ((FloatValue) rightValue).value);
            else
                throw new TypeMismatchException(leftValue, rightValue);
        else if (leftValue instanceof ShortValue)
            if (rightValue instanceof ShortValue)
                widget.result = new ShortValue(((ShortValue) leftValue).value / ((ShortValue) rightValue).value);
            else if (rightValue instanceof ByteValue)
                widget.result = new ShortValue(((ShortValue) leftValue).value / ((ByteValue) rightValue).value);
            else if (rightValue instanceof IntValue)
                widget.result = new IntValue(((ShortValue) leftValue).value / ((IntValue) rightValue).value);
            else if (rightValue instanceof LongValue)
                widget.result = new LongValue(((ShortValue) leftValue).value / ((LongValue) rightValue).value);
            else if (rightValue instanceof FloatValue)
                widget.result = new FloatValue(((ShortValue) leftValue).value / ((FloatValue) rightValue).value);
            else
                throw new TypeMismatchException(leftValue, rightValue);
        else if (leftValue instanceof FloatValue)
            if (rightValue instanceof FloatValue)
                widget.result = new FloatValue(((FloatValue) leftValue).value / ((FloatValue) rightValue).value);
            else if (rightValue instanceof ByteValue)
                widget.result = new FloatValue(((FloatValue) leftValue).value / ((ByteValue) rightValue).value);
            else if (rightValue instanceof ShortValue)
                widget.result = new FloatValue(((FloatValue) leftValue).value / ((ShortValue) rightValue).value);
            else if (rightValue instanceof IntValue)
                widget.result = new FloatValue(((FloatValue) leftValue).value / ((IntValue) rightValue).value);
            else if (rightValue instanceof LongValue)
                widget.result = new FloatValue(((FloatValue) leftValue).value / ((LongValue) rightValue).value);
            else
                throw new TypeMismatchException(leftValue, rightValue);
        else
            throw new TypeMismatchException(leftValue, rightValue);
    }

    @Override
    public String toString() {
        // Joins the children's text around "/" with no parentheses of its own. Unless a child's
        // toString adds grouping, a/(b/c) and (a/b)/c print identically, even though integer
        // division gives different results.
        return left+"/"+right;
    }

}
