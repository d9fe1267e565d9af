package app.expr.ops;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

/**
 * Bitwise AND over integer types only; any FloatValue or BooleanValue operand raises
 * TypeMismatchException.
 */
public final class BitwiseAnd extends BinaryOperation {

    @Override
    public final void handle(Widget widget) {
        this.left.handle(widget);
        Object object1 = widget.result;
        this.right.handle(widget);
        Object object2 = widget.result;
        // The result takes the wider operand type, except that a byte/short pair stays short and a
        // byte/int pair becomes int.
        if (object1 instanceof IntValue) {
            if (object2 instanceof IntValue) {
                widget.result = new IntValue(((IntValue) object1).value & ((IntValue) object2).value);
            } else if (object2 instanceof ByteValue) {
                // Byte and short are sign-extended first, so int 0x1FF & byte -1 gives 0x1FF.
                widget.result = new IntValue(((IntValue) object1).value & ((ByteValue) object2).value);
            } else if (object2 instanceof ShortValue) {
                widget.result = new IntValue(((IntValue) object1).value & ((ShortValue) object2).value);
            } else if (object2 instanceof LongValue) {
                // Operands are swapped here but AND is commutative, so the result matches left &
                // right.
                widget.result = new LongValue(((LongValue) object2).value & (long) ((IntValue) object1).value);
            } else {
                throw new TypeMismatchException(object1, object2);
            }
        } else if (object1 instanceof ByteValue) {
            if (object2 instanceof ByteValue) {
                // The int result of promotion is handed to ByteValue; both inputs fit a byte, so
                // the AND does too.
                widget.result = new ByteValue(((ByteValue) object1).value & ((ByteValue) object2).value);
            } else if (object2 instanceof IntValue) {
                widget.result = new IntValue(((ByteValue) object1).value & ((IntValue) object2).value);
            } else if (object2 instanceof ShortValue) {
                widget.result = new ShortValue(((ByteValue) object1).value & ((ShortValue) object2).value);
            } else if (object2 instanceof LongValue) {
                // A negative byte sign-extends to all ones in the upper 56 bits, keeping those
                // bits of the long.
                widget.result = new LongValue(((LongValue) object2).value & (long) ((ByteValue) object1).value);
            } else {
                throw new TypeMismatchException(object1, object2);
            }
        } else if (object1 instanceof LongValue) {
            if (object2 instanceof LongValue) {
                widget.result = new LongValue(((LongValue) object1).value & ((LongValue) object2).value);
            } else if (object2 instanceof ByteValue) {
                widget.result = new LongValue(((LongValue) object1).value & (long) ((ByteValue) object2).value);
            } else if (object2 instanceof ShortValue) {
                widget.result = new LongValue(((LongValue) object1).value & (long) ((ShortValue) object2).value);
            } else if (object2 instanceof IntValue) {
                widget.result = new LongValue(((LongValue) object1).value & (long) ((IntValue) object2).value);
            } else {
                throw new TypeMismatchException(object1, object2);
            }
        } else if (object1 instanceof ShortValue) {
            if (object2 instanceof ShortValue) {
                // The AND of two sign-extended shorts always fits in a short, so no bits are lost.
                widget.result = new ShortValue(((ShortValue) object1).value & ((ShortValue) object2).value);
            } else if (object2 instanceof ByteValue) {
                widget.result = new ShortValue(((ShortValue) object1).value & ((ByteValue) object2).value);
            } else if (object2 instanceof IntValue) {
                // Widens to int because the int operand may have bits above 16.
                widget.result = new IntValue(((ShortValue) object1).value & ((IntValue) object2).value);
            } else if (object2 instanceof LongValue) {
                widget.result = new LongValue(((LongValue) object2).value & (long) ((ShortValue) object1).value);
            } else {
                throw new TypeMismatchException(object1, object2);
            }
        } else {
            throw new TypeMismatchException(object1, object2);
        }

    }

    @Override
    public final String toString() {
        return this.left + "&" + this.right;
    }
}
