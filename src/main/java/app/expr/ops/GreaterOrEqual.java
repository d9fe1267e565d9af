/*
 * Evaluates a greater-or-equal comparison between the two operand expressions held by
 * BinaryOperation and leaves a BooleanValue in widget.result. handle runs the left operand and
 * then the right one against the shared Widget, reading each value back from widget.result. It
 * then dispatches on the runtime classes of both values across five numeric wrappers: IntValue,
 * ByteValue, LongValue, FloatValue and ShortValue. Any other pairing raises TypeMismatchException,
 * including a BooleanValue or null on either side. toString renders the expression as text.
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
 * Holds no fields of its own: the operands come from BinaryOperation, and the evaluation result
 * travels through the Widget passed to handle.
 */
public final class GreaterOrEqual extends BinaryOperation {
    @Override
    public final void handle(Widget widget) {
        // The operands are evaluated in order. The left result is captured before the right result
        // replaces widget.result.
        left.handle(widget);
        Object leftValue = widget.result;
        right.handle(widget);
        Object rightValue = widget.result;

        // The outer branch picks the left value's wrapper class and each inner chain then tests
        // the right value. Mixed pairs rely on Java's binary numeric promotion, which widens the
        // narrower value before comparing, so IntValue 5 against LongValue 5 compares 5 with 5 and
        // yields BooleanValue(true).
        if(leftValue instanceof IntValue) {
            if(rightValue instanceof IntValue) {
                widget.result = new BooleanValue(((IntValue) leftValue).value >= ((IntValue) rightValue).value);
            } else if(rightValue instanceof ByteValue) {
                widget.result = new BooleanValue(((IntValue) leftValue).value >= ((ByteValue) rightValue).value);
            } else if(rightValue instanceof ShortValue) {
                widget.result = new BooleanValue(((IntValue) leftValue).value >= ((ShortValue) rightValue).value);
            } else if(rightValue instanceof LongValue) {
                widget.result = new BooleanValue(((IntValue) leftValue).value >= ((LongValue) rightValue).value);
            } else if(rightValue instanceof FloatValue) {
                widget.result = new BooleanValue(((IntValue) leftValue).value >= ((FloatValue) rightValue).value);
            } else {
                // Reached when the left value is an IntValue but the right value is not one of the
                // five numeric wrappers, such as a BooleanValue. Both operands have already been
                // evaluated, so any side effects of the right expression happen before this throw.
                throw new TypeMismatchException(leftValue, rightValue);
            }
            // Each outer branch returns after its inner chain so that it never falls through to
            // the final throw at the end of the method.
            return;
        } else if(leftValue instanceof ByteValue) {
            if(rightValue instanceof ByteValue) {
                widget.result = new BooleanValue(((ByteValue) leftValue).value >= ((ByteValue) rightValue).value);
            } else if(rightValue instanceof IntValue) {
                widget.result = new BooleanValue(((ByteValue) leftValue).value >= ((IntValue) rightValue).value);
            } else if(rightValue instanceof ShortValue) {
                widget.result = new BooleanValue(((ByteValue) leftValue).value >= ((ShortValue) rightValue).value);
            } else if(rightValue instanceof LongValue) {
                widget.result = new BooleanValue(((ByteValue) leftValue).value >= ((LongValue) rightValue).value);
            } else if(rightValue instanceof FloatValue) {
                widget.result = new BooleanValue(((ByteValue) leftValue).value >= ((FloatValue) rightValue).value);
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
            return;
        } else if(leftValue instanceof LongValue) {
            if(rightValue instanceof LongValue) {
                widget.result = new BooleanValue(((LongValue) leftValue).value >= ((LongValue) rightValue).value);
            } else if(rightValue instanceof ByteValue) {
                widget.result = new BooleanValue(((LongValue) leftValue).value >= ((ByteValue) rightValue).value);
            } else if(rightValue instanceof ShortValue) {
                widget.result = new BooleanValue(((LongValue) leftValue).value >= ((ShortValue) rightValue).value);
            } else if(rightValue instanceof IntValue) {
                widget.result = new BooleanValue(((LongValue) leftValue).value >= ((IntValue) rightValue).value);
            } else if(rightValue instanceof FloatValue) {
                widget.result = new BooleanValue(((LongValue) leftValue).value >= ((FloatValue) rightValue).value);
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
            return;
        } else if(leftValue instanceof FloatValue) {
            if(rightValue instanceof FloatValue) {
                widget.result = new BooleanValue(((FloatValue) leftValue).value >= ((FloatValue) rightValue).value);
            } else if(rightValue instanceof ByteValue) {
                widget.result = new BooleanValue(((FloatValue) leftValue).value >= ((ByteValue) rightValue).value);
            } else if(rightValue instanceof ShortValue) {
                widget.result = new BooleanValue(((FloatValue) leftValue).value >= ((ShortValue) rightValue).value);
            } else if(rightValue instanceof IntValue) {
                widget.result = new BooleanValue(((FloatValue) leftValue).value >= ((IntValue) rightValue).value);
            } else if(rightValue instanceof LongValue) {
                widget.result = new BooleanValue(((FloatValue) leftValue).value >= ((LongValue) rightValue).value);
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
            return;
        } else if(leftValue instanceof ShortValue) {
            // Two shorts are both promoted to int before comparing, as with the byte pairs.
            if(rightValue instanceof ShortValue) {
                widget.result = new BooleanValue(((ShortValue) leftValue).value >= ((ShortValue) rightValue).value);
            } else if(rightValue instanceof ByteValue) {
                widget.result = new BooleanValue(((ShortValue) leftValue).value >= ((ByteValue) rightValue).value);
            } else if(rightValue instanceof IntValue) {
                widget.result = new BooleanValue(((ShortValue) leftValue).value >= ((IntValue) rightValue).value);
            } else if(rightValue instanceof LongValue) {
                widget.result = new BooleanValue(((ShortValue) leftValue).value >= ((LongValue) rightValue).value);
            } else if(rightValue instanceof FloatValue) {
                widget.result = new BooleanValue(((ShortValue) leftValue).value >= ((FloatValue) rightValue).value);
            } else {
                throw new TypeMismatchException(leftValue, rightValue);
            }
            return;
        }

        // Reached when the left value is none of the five numeric wrappers, and also when it is
        // null, because instanceof is false for null. The right operand has still been evaluated.
        throw new TypeMismatchException(leftValue, rightValue);
    }

    @Override
    public final String toString() {
        // Joins the operands' own string forms with no spaces and no added parentheses, so
        // operands a and b print as a>=b.
        return left + ">=" + right;
    }
}
