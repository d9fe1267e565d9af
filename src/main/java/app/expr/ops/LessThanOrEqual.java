package app.expr.ops;

import app.data.Widget;
import app.data.value.BooleanValue;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

/**
 * Evaluates `left<=right` across the numeric value types and produces a BooleanValue. Pairs
 * without a branch throw TypeMismatchException.
 */
public final class LessThanOrEqual extends BinaryOperation {
    @Override
    public final void handle(Widget output) {
        // The right side overwrites output.result, so the left result is captured first.
        left.handle(output);
        final Object a = output.result;
        right.handle(output);
        final Object b = output.result;
        if (a instanceof IntValue) {
            if (b instanceof IntValue) {
                final boolean value = ((IntValue) a).value <= ((IntValue) b).value;
                output.result = new BooleanValue(value);
                return;
            } else if (b instanceof ByteValue) {
                final boolean value = ((IntValue) a).value <= ((ByteValue) b).value;
                output.result = new BooleanValue(value);
                return;
            } else if (b instanceof ShortValue) {
                final boolean value = ((IntValue) a).value <= ((ShortValue) b).value;
                output.result = new BooleanValue(value);
                return;
            } else if (b instanceof LongValue) {
                // The int is widened to long, so this comparison is exact for all values.
                final boolean value = ((IntValue) a).value <= ((LongValue) b).value;
                output.result = new BooleanValue(value);
                return;
            } else if (b instanceof FloatValue) {
                // The int is converted to float before comparing, and ints above 2^24 may round.
                // For example, 16777217 <= 16777216.0f is true, because 16777217 rounds to
                // 16777216.0f.
                final boolean value = ((IntValue) a).value <= ((FloatValue) b).value;
                output.result = new BooleanValue(value);
                return;
            }
        } else if (a instanceof ByteValue) {
            if (b instanceof ByteValue) {
                final boolean value = ((ByteValue) a).value <= ((ByteValue) b).value;
                output.result = new BooleanValue(value);
                return;
            } else if (b instanceof IntValue) {
                final boolean value = ((ByteValue) a).value <= ((IntValue) b).value;
                output.result = new BooleanValue(value);
                return;
            } else if (b instanceof ShortValue) {
                final boolean value = ((ByteValue) a).value <= ((ShortValue) b).value;
                output.result = new BooleanValue(value);
                return;
            } else if (b instanceof LongValue) {
                final boolean value = ((ByteValue) a).value <= ((LongValue) b).value;
                output.result = new BooleanValue(value);
                return;
            } else if (b instanceof FloatValue) {
                final boolean value = ((ByteValue) a).value <= ((FloatValue) b).value;
                output.result = new BooleanValue(value);
                return;
            }
        } else if (a instanceof LongValue) {
            if (b instanceof LongValue) {
                final boolean value = ((LongValue) a).value <= ((LongValue) b).value;
                output.result = new BooleanValue(value);
                return;
            } else if (b instanceof ByteValue) {
                final boolean value = ((LongValue) a).value <= ((ByteValue) b).value;
                output.result = new BooleanValue(value);
                return;
            } else if (b instanceof ShortValue) {
                final boolean value = ((LongValue) a).value <= ((ShortValue) b).value;
                output.result = new BooleanValue(value);
                return;
            } else if (b instanceof IntValue) {
                final boolean value = ((LongValue) a).value <= ((IntValue) b).value;
                output.result = new BooleanValue(value);
                return;
            } else if (b instanceof FloatValue) {
                // The long is converted to float, so large longs compare after rounding and
                // distinct longs can appear equal.
                final boolean value = ((LongValue) a).value <= ((FloatValue) b).value;
                output.result = new BooleanValue(value);
                return;
            }
        } else if (a instanceof ShortValue) {
            if (b instanceof ShortValue) {
                final boolean value = ((ShortValue) a).value <= ((ShortValue) b).value;
                output.result = new BooleanValue(value);
                return;
            } else if (b instanceof ByteValue) {
                final boolean value = ((ShortValue) a).value <= ((ByteValue) b).value;
                output.result = new BooleanValue(value);
                return;
            } else if (b instanceof IntValue) {
                final boolean value = ((ShortValue) a).value <= ((IntValue) b).value;
                output.result = new BooleanValue(value);
                return;
            } else if (b instanceof LongValue) {
                final boolean value = ((ShortValue) a).value <= ((LongValue) b).value;
                output.result = new BooleanValue(value);
                return;
            } else if (b instanceof FloatValue) {
                final boolean value = ((ShortValue) a).value <= ((FloatValue) b).value;
                output.result = new BooleanValue(value);
                return;
            }
        } else if (a instanceof FloatValue) {
            if (b instanceof FloatValue) {
                // If either float is NaN the result is false. That makes `<=` differ from `!(>)`
                // for NaN.
                final boolean value = ((FloatValue) a).value <= ((FloatValue) b).value;
                output.result = new BooleanValue(value);
                return;
            } else if (b instanceof ByteValue) {
                final boolean value = ((FloatValue) a).value <= ((ByteValue) b).value;
                output.result = new BooleanValue(value);
                return;
            } else if (b instanceof ShortValue) {
                final boolean value = ((FloatValue) a).value <= ((ShortValue) b).value;
                output.result = new BooleanValue(value);
                return;
            } else if (b instanceof IntValue) {
                final boolean value = ((FloatValue) a).value <= ((IntValue) b).value;
                output.result = new BooleanValue(value);
                return;
            } else if (b instanceof LongValue) {
                final boolean value = ((FloatValue) a).value <= ((LongValue) b).value;
                output.result = new BooleanValue(value);
                return;
            }
        }
        // Reached for any unlisted pair, such as booleans, strings or null.
        throw new TypeMismatchException(a, b);
    }
    @Override
    public final String toString() {
        return left + "<=" + right;
    }
}
