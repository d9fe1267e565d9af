package app.expr.ops;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

/**
 * Evaluates left then right, each leaving its result in widget.link, and picks the result type
 * from the operand pair.
 */
public final class ShiftLeft extends BinaryOperation {

    @Override
    public final void handle(Widget widget) {
        this.left.handle(widget);
        Object object1 = widget.link;
        this.right.handle(widget);
        Object object2 = widget.link;
        if(object1 instanceof IntValue) {
            if(object2 instanceof IntValue) {
                widget.link = new IntValue(((IntValue)object1).value << ((IntValue)object2).value);
            } else if(object2 instanceof ByteValue) {
                widget.link = new IntValue(((IntValue)object1).value << ((ByteValue)object2).value);
            } else if(object2 instanceof ShortValue) {
                widget.link = new IntValue(((IntValue)object1).value << ((ShortValue)object2).value);
            } else if(object2 instanceof LongValue) {
                // The shift is done in int arithmetic before widening, so bits shifted past 31 are
                // lost: 1 << 32 gives 1, not 4294967296.
                widget.link = new LongValue((long) (((IntValue)object1).value << (int)((LongValue)object2).value));
            } else if(object2 instanceof FloatValue) {
                // The float shift count is truncated toward zero, so 1 << 2.9 gives 4.0 as a
                // FloatValue.
                widget.link = new FloatValue(((IntValue) object1).value << (int) ((FloatValue) object2).value);
            } else {
                throw new TypeMismatchException(object1, object2);
            }
        } else if(!(object1 instanceof ByteValue)) {
            if(object1 instanceof LongValue) {
                if(object2 instanceof LongValue) {
                    // For long shifts Java uses only the low six bits of the count, so a count of
                    // 64 shifts by 0.
                    widget.link = new LongValue(((LongValue)object1).value << (int)((LongValue)object2).value);
                } else if(object2 instanceof ByteValue) {
                    widget.link = new LongValue(((LongValue)object1).value << ((ByteValue)object2).value);
                } else if(object2 instanceof ShortValue) {
                    widget.link = new LongValue(((LongValue)object1).value << ((ShortValue)object2).value);
                } else if(object2 instanceof IntValue) {
                    widget.link = new LongValue(((LongValue)object1).value << ((IntValue)object2).value);
                } else if(object2 instanceof FloatValue) {
                    widget.link = new FloatValue(((LongValue) object1).value << (int) ((FloatValue) object2).value);
                } else {
                    throw new TypeMismatchException(object1, object2);
                }
            } else if(object1 instanceof ShortValue) {
                if(object2 instanceof ShortValue) {
                    // The int result of the shift is passed on as is; whatever ShortValue does
                    // with bits beyond 16 decides the stored value.
                    widget.link = new ShortValue(((ShortValue)object1).value << ((ShortValue)object2).value);
                } else if(object2 instanceof ByteValue) {
                    widget.link = new ShortValue(((ShortValue)object1).value << ((ByteValue)object2).value);
                } else if(object2 instanceof IntValue) {
                    widget.link = new IntValue(((ShortValue)object1).value << ((IntValue)object2).value);
                } else if(object2 instanceof LongValue) {
                    widget.link = new LongValue(((ShortValue)object1).value << (int)((LongValue)object2).value);
                } else if(object2 instanceof FloatValue) {
                    widget.link = new FloatValue(((ShortValue) object1).value << (int) ((FloatValue) object2).value);
                } else {
                    throw new TypeMismatchException(object1, object2);
                }
            } else {
                throw new TypeMismatchException(object1, object2);
            }
        } else if(object2 instanceof ByteValue) {
            // Java masks int shift counts to five bits, so a byte count of 33 shifts by 1.
            widget.link = new ByteValue(((ByteValue)object1).value << ((ByteValue)object2).value);
        } else if(object2 instanceof IntValue) {
            widget.link = new IntValue(((ByteValue)object1).value << ((IntValue)object2).value);
        } else if(object2 instanceof ShortValue) {
            widget.link = new ShortValue(((ByteValue)object1).value << ((ShortValue)object2).value);
        } else if(object2 instanceof LongValue) {
            widget.link = new LongValue(((ByteValue)object1).value << (int)((LongValue)object2).value);
        } else if(object2 instanceof FloatValue) {
            widget.link = new FloatValue(((ByteValue) object1).value << (int) ((FloatValue) object2).value);
        } else {
            throw new TypeMismatchException(object1, object2);
        }

    }

    @Override
    public final String toString() {
        return this.left + "<<" + this.right;
    }
}
