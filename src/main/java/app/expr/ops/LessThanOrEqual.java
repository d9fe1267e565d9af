/*
 * Evaluates a less-than-or-equal test between numeric value wrappers and stores the answer as a
 * new BooleanValue. handle evaluates the left operand and then the right through widget.result,
 * then branches on the pair of runtime classes covering byte, short, int, long and float. Both
 * operands are read and never modified. Any null, non-numeric or untested class leads to
 * TypeMismatchException. Because a comparison involving NaN is false, this result is not always
 * the negation of GreaterThan's for the same operands.
 */
package app.expr.ops;

import app.data.Widget;
import app.data.value.BooleanValue;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

public final class LessThanOrEqual extends BinaryOperation {
    @Override
    public final void handle(Widget widget) {
        // The right side overwrites widget.result, so the left result is captured first.
        left.handle(widget);
        final Object leftValue = widget.result;
        right.handle(widget);
        final Object rightValue = widget.result;
        // Each inner branch compares after binary numeric promotion and returns at once. Only
        // pairs that match none of them reach the throw at the end.
        if (leftValue instanceof IntValue) {
            if (rightValue instanceof IntValue) {
                final boolean value = ((IntValue) leftValue).value <= ((IntValue) rightValue).value;
                widget.result = new BooleanValue(value);
                return;
            } else if (rightValue instanceof ByteValue) {
                final boolean value = ((IntValue) leftValue).value <= ((ByteValue) rightValue).value;
                widget.result = new BooleanValue(value);
                return;
            } else if (rightValue instanceof ShortValue) {
                final boolean value = ((IntValue) leftValue).value <= ((ShortValue) rightValue).value;
                widget.result = new BooleanValue(value);
                return;
            } else if (rightValue instanceof LongValue) {
                // The int widens exactly to long, so Integer.MAX_VALUE <= 2147483648L gives true.
                final boolean value = ((IntValue) leftValue).value <= ((LongValue) rightValue).value;
                widget.result = new BooleanValue(value);
                return;
            } else if (rightValue instanceof FloatValue) {
                // The int is converted to float first, so 16777217 <= 16777216f gives true after
                // rounding.
                final boolean value = ((IntValue) leftValue).value <= ((FloatValue) rightValue).value;
                widget.result = new BooleanValue(value);
                return;
            }
        } else if (leftValue instanceof ByteValue) {
            if (rightValue instanceof ByteValue) {
                final boolean value = ((ByteValue) leftValue).value <= ((ByteValue) rightValue).value;
                widget.result = new BooleanValue(value);
                return;
            } else if (rightValue instanceof IntValue) {
                final boolean value = ((ByteValue) leftValue).value <= ((IntValue) rightValue).value;
                widget.result = new BooleanValue(value);
                return;
            } else if (rightValue instanceof ShortValue) {
                final boolean value = ((ByteValue) leftValue).value <= ((ShortValue) rightValue).value;
                widget.result = new BooleanValue(value);
                return;
            } else if (rightValue instanceof LongValue) {
                final boolean value = ((ByteValue) leftValue).value <= ((LongValue) rightValue).value;
                widget.result = new BooleanValue(value);
                return;
            } else if (rightValue instanceof FloatValue) {
                // The byte converts exactly to float, so -128 <= -128.5f gives false.
                final boolean value = ((ByteValue) leftValue).value <= ((FloatValue) rightValue).value;
                widget.result = new BooleanValue(value);
                return;
            }
        } else if (leftValue instanceof LongValue) {
            if (rightValue instanceof LongValue) {
                final boolean value = ((LongValue) leftValue).value <= ((LongValue) rightValue).value;
                widget.result = new BooleanValue(value);
                return;
            } else if (rightValue instanceof ByteValue) {
                final boolean value = ((LongValue) leftValue).value <= ((ByteValue) rightValue).value;
                widget.result = new BooleanValue(value);
                return;
            } else if (rightValue instanceof ShortValue) {
                final boolean value = ((LongValue) leftValue).value <= ((ShortValue) rightValue).value;
                widget.result = new BooleanValue(value);
                return;
            } else if (rightValue instanceof IntValue) {
                final boolean value = ((LongValue) leftValue).value <= ((IntValue) rightValue).value;
                widget.result = new BooleanValue(value);
                return;
            } else if (rightValue instanceof FloatValue) {
                // The long is rounded to float, so large longs can compare equal to a nearby float
                // and give true.
                final boolean value = ((LongValue) leftValue).value <= ((FloatValue) rightValue).value;
                widget.result = new BooleanValue(value);
                return;
            }
        } else if (leftValue instanceof ShortValue) {
            if (rightValue instanceof ShortValue) {
                final boolean value = ((ShortValue) leftValue).value <= ((ShortValue) rightValue).value;
                widget.result = new BooleanValue(value);
                return;
            } else if (rightValue instanceof ByteValue) {
                final boolean value = ((ShortValue) leftValue).value <= ((ByteValue) rightValue).value;
                widget.result = new BooleanValue(value);
                return;
            } else if (rightValue instanceof IntValue) {
                final boolean value = ((ShortValue) leftValue).value <= ((IntValue) rightValue).value;
                widget.result = new BooleanValue(value);
                return;
            } else if (rightValue instanceof LongValue) {
                final boolean value = ((ShortValue) leftValue).value <= ((LongValue) rightValue).value;
                widget.result = new BooleanValue(value);
                return;
            } else if (rightValue instanceof FloatValue) {
                final boolean value = ((ShortValue) leftValue).value <= ((FloatValue) rightValue).value;
                widget.result = new BooleanValue(value);
                return;
            }
        } else if (leftValue instanceof FloatValue) {
            if (rightValue instanceof FloatValue) {
                // Equal floats give true, including 0f <= -0f, since the two zeros compare as
                // equal. NaN on either side gives false, so NaN <= NaN is false.
                final boolean value = ((FloatValue) leftValue).value <= ((FloatValue) rightValue).value;
                widget.result = new BooleanValue(value);
                return;
            } else if (rightValue instanceof ByteValue) {
                final boolean value = ((FloatValue) leftValue).value <= ((ByteValue) rightValue).value;
                widget.result = new BooleanValue(value);
                return;
            } else if (rightValue instanceof ShortValue) {
                final boolean value = ((FloatValue) leftValue).value <= ((ShortValue) rightValue).value;
                widget.result = new BooleanValue(value);
                return;
            } else if (rightValue instanceof IntValue) {
                final boolean value = ((FloatValue) leftValue).value <= ((IntValue) rightValue).value;
                widget.result = new BooleanValue(value);
                return;
            } else if (rightValue instanceof LongValue) {
                final boolean value = ((FloatValue) leftValue).value <= ((LongValue) rightValue).value;
                widget.result = new BooleanValue(value);
                return;
            }
        }
        // Reached only when no branch matched. That covers a null, a non-numeric value, or an
        // untested class on either side.
        throw new TypeMismatchException(leftValue, rightValue);
    }
    @Override
    public final String toString() {
        // Renders both operands through their own toString with "<=" between them.
        return left + "<=" + right;
    }
}
