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
        this.left.handle(widget);
        Object object1 = widget.result;
        this.right.handle(widget);
        Object object2 = widget.result;
        // The left operand's type always decides the result type; the right value is cast down to
        // it before multiplying.
        if (object1 instanceof IntValue) {
            if (object2 instanceof IntValue) {
                ((IntValue) object1).value *= ((IntValue) object2).value;
                // A new IntValue is stored rather than object1 itself, so later changes to the
                // result do not alias the variable.
                widget.result = new IntValue(((IntValue) object1).value);
            } else if (object2 instanceof ByteValue) {
                ((IntValue) object1).value *= ((ByteValue) object2).value;
                widget.result = new IntValue(((IntValue) object1).value);
            } else if (object2 instanceof ShortValue) {
                ((IntValue) object1).value *= ((ShortValue) object2).value;
                widget.result = new IntValue(((IntValue) object1).value);
            } else if (object2 instanceof LongValue) {
                ((IntValue) object1).value *= (int) ((LongValue) object2).value;
                widget.result = new IntValue(((IntValue) object1).value);
            } else if (object2 instanceof FloatValue) {
                ((IntValue) object1).value *= (int) ((FloatValue) object2).value;
                widget.result = new IntValue(((IntValue) object1).value);
            } else {
                throw new TypeMismatchException(object1, object2);
            }
        } else if (object1 instanceof ByteValue) {
            if (object2 instanceof ByteValue) {
                ((ByteValue) object1).value *= ((ByteValue) object2).value;
                widget.result = new ByteValue(((ByteValue) object1).value);
            } else if (object2 instanceof IntValue) {
                ((ByteValue) object1).value *= (byte) ((IntValue) object2).value;
                widget.result = new ByteValue(((ByteValue) object1).value);
            } else if (object2 instanceof ShortValue) {
                ((ByteValue) object1).value *= (byte) ((ShortValue) object2).value;
                widget.result = new ByteValue(((ByteValue) object1).value);
            } else if (object2 instanceof LongValue) {
                ((ByteValue) object1).value *= (byte) ((LongValue) object2).value;
                widget.result = new ByteValue(((ByteValue) object1).value);
            } else if (object2 instanceof FloatValue) {
                ((ByteValue) object1).value *= (byte) ((FloatValue) object2).value;
                widget.result = new ByteValue(((ByteValue) object1).value);
            } else {
                throw new TypeMismatchException(object1, object2);
            }
        } else if (object1 instanceof LongValue) {
            if (object2 instanceof LongValue) {
                ((LongValue) object1).value *= ((LongValue) object2).value;
                widget.result = new LongValue(((LongValue) object1).value);
            } else if (object2 instanceof ByteValue) {
                ((LongValue) object1).value *= ((ByteValue) object2).value;
                widget.result = new LongValue(((LongValue) object1).value);
            } else if (object2 instanceof ShortValue) {
                ((LongValue) object1).value *= ((ShortValue) object2).value;
                widget.result = new LongValue(((LongValue) object1).value);
            } else if (object2 instanceof IntValue) {
                ((LongValue) object1).value *= ((IntValue) object2).value;
                widget.result = new LongValue(((LongValue) object1).value);
            } else if (object2 instanceof FloatValue) {
                ((LongValue) object1).value *= (long) ((FloatValue) object2).value;
                widget.result = new LongValue(((LongValue) object1).value);
            } else {
                throw new TypeMismatchException(object1, object2);
            }
        } else if (object1 instanceof ShortValue) {
            if (object2 instanceof ShortValue) {
                ((ShortValue) object1).value *= ((ShortValue) object2).value;
                widget.result = new ShortValue(((ShortValue) object1).value);
            } else if (object2 instanceof ByteValue) {
                ((ShortValue) object1).value *= ((ByteValue) object2).value;
                widget.result = new ShortValue(((ShortValue) object1).value);
            } else if (object2 instanceof IntValue) {
                ((ShortValue) object1).value *= (short) ((IntValue) object2).value;
                widget.result = new ShortValue(((ShortValue) object1).value);
            } else if (object2 instanceof LongValue) {
                ((ShortValue) object1).value *= (short) ((LongValue) object2).value;
                widget.result = new ShortValue(((ShortValue) object1).value);
            } else if (object2 instanceof FloatValue) {
                ((ShortValue) object1).value *= (short) ((FloatValue) object2).value;
                widget.result = new ShortValue(((ShortValue) object1).value);
            } else {
                throw new TypeMismatchException(object1, object2);
            }
        } else if (object1 instanceof FloatValue) {
            if (object2 instanceof FloatValue) {
                ((FloatValue) object1).value *= ((FloatValue) object2).value;
                widget.result = new FloatValue(((FloatValue) object1).value);
            } else if (object2 instanceof ByteValue) {
                ((FloatValue) object1).value *= ((ByteValue) object2).value;
                widget.result = new FloatValue(((FloatValue) object1).value);
            } else if (object2 instanceof ShortValue) {
                ((FloatValue) object1).value *= ((ShortValue) object2).value;
                widget.result = new FloatValue(((FloatValue) object1).value);
            } else if (object2 instanceof IntValue) {
                ((FloatValue) object1).value *= ((IntValue) object2).value;
                widget.result = new FloatValue(((FloatValue) object1).value);
            } else if (object2 instanceof LongValue) {
                ((FloatValue) object1).value *= ((LongValue) object2).value;
                widget.result = new FloatValue(((FloatValue) object1).value);
            } else {
                throw new TypeMismatchException(object1, object2);
            }
        } else {
            // Boolean or other value types on the left are rejected.
            throw new TypeMismatchException(object1, object2);
        }
    }

    @Override
    public final String toString() {
        return this.left + "*=" + this.right;
    }
}
