package app.expr.ops;

import app.data.Widget;
import app.data.value.BooleanValue;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

/**
 * Both operands are always evaluated, left first, and the result is a new BooleanValue in
 * widget.result.
 */
public final class NotEqual extends BinaryOperation {

    @Override
    public final void handle(Widget widget) {
        this.left.handle(widget);
        Object object1 = widget.result;
        this.right.handle(widget);
        Object object2 = widget.result;
        if(object1 instanceof IntValue) {
            if(object2 instanceof IntValue) {
                // Mixed integer types are widened by Java numeric promotion before comparing, so
                // byte 5 != int 5 is false.
                widget.result = new BooleanValue(((IntValue)object1).value != ((IntValue)object2).value);
            } else if(object2 instanceof ByteValue) {
                widget.result = new BooleanValue(((IntValue)object1).value != ((ByteValue)object2).value);
            } else if(object2 instanceof ShortValue) {
                widget.result = new BooleanValue(((IntValue)object1).value != ((ShortValue)object2).value);
            } else if(object2 instanceof LongValue) {
                // The int is widened to long, so int 1 != long 4294967297 is true.
                widget.result = new BooleanValue(((IntValue)object1).value != ((LongValue)object2).value);
            } else if(object2 instanceof FloatValue) {
                // Comparison is done in float, so large ints can round: 16777217 != 16777216.0f is
                // false.
                widget.result = new BooleanValue(((IntValue)object1).value != ((FloatValue)object2).value);
            } else {
                throw new TypeMismatchException(object1, object2);
            }
        } else if(object1 instanceof ByteValue) {
            if(object2 instanceof ByteValue) {
                widget.result = new BooleanValue(((ByteValue)object1).value != ((ByteValue)object2).value);
            } else if(object2 instanceof IntValue) {
                widget.result = new BooleanValue(((ByteValue)object1).value != ((IntValue)object2).value);
            } else if(object2 instanceof ShortValue) {
                widget.result = new BooleanValue(((ByteValue)object1).value != ((ShortValue)object2).value);
            } else if(object2 instanceof LongValue) {
                // Byte is sign-extended when widened, so byte -1 equals long -1.
                widget.result = new BooleanValue(((ByteValue)object1).value != ((LongValue)object2).value);
            } else if(object2 instanceof FloatValue) {
                widget.result = new BooleanValue(((ByteValue)object1).value != ((FloatValue)object2).value);
            } else {
                throw new TypeMismatchException(object1, object2);
            }
        } else if(object1 instanceof LongValue) {
            if(object2 instanceof LongValue) {
                widget.result = new BooleanValue(((LongValue)object1).value != ((LongValue)object2).value);
            } else if(object2 instanceof ByteValue) {
                widget.result = new BooleanValue(((LongValue)object1).value != ((ByteValue)object2).value);
            } else if(object2 instanceof ShortValue) {
                widget.result = new BooleanValue(((LongValue)object1).value != ((ShortValue)object2).value);
            } else if(object2 instanceof IntValue) {
                widget.result = new BooleanValue(((LongValue)object1).value != ((IntValue)object2).value);
            } else if(object2 instanceof FloatValue) {
                // The long is converted to float, which loses precision above 2^24 and may report
                // unequal numbers as equal.
                widget.result = new BooleanValue(((LongValue)object1).value != ((FloatValue)object2).value);
            } else {
                throw new TypeMismatchException(object1, object2);
            }
        } else if(object1 instanceof ShortValue) {
            if(object2 instanceof ShortValue) {
                widget.result = new BooleanValue(((ShortValue)object1).value != ((ShortValue)object2).value);
            } else if(object2 instanceof ByteValue) {
                widget.result = new BooleanValue(((ShortValue)object1).value != ((ByteValue)object2).value);
            } else if(object2 instanceof IntValue) {
                widget.result = new BooleanValue(((ShortValue)object1).value != ((IntValue)object2).value);
            } else if(object2 instanceof LongValue) {
                widget.result = new BooleanValue(((ShortValue)object1).value != ((LongValue)object2).value);
            } else if(object2 instanceof FloatValue) {
                widget.result = new BooleanValue(((ShortValue)object1).value != ((FloatValue)object2).value);
            } else {
                throw new TypeMismatchException(object1, object2);
            }
        } else if(object1 instanceof FloatValue) {
            if(object2 instanceof FloatValue) {
                // Float NaN is unequal to everything including itself, so NaN != NaN gives true.
                widget.result = new BooleanValue(((FloatValue)object1).value != ((FloatValue)object2).value);
            } else if(object2 instanceof ByteValue) {
                widget.result = new BooleanValue(((FloatValue)object1).value != ((ByteValue)object2).value);
            } else if(object2 instanceof ShortValue) {
                widget.result = new BooleanValue(((FloatValue)object1).value != ((ShortValue)object2).value);
            } else if(object2 instanceof IntValue) {
                widget.result = new BooleanValue(((FloatValue)object1).value != ((IntValue)object2).value);
            } else if(object2 instanceof LongValue) {
                widget.result = new BooleanValue(((FloatValue)object1).value != ((LongValue)object2).value);
            } else {
                throw new TypeMismatchException(object1, object2);
            }
        } else {
            // BooleanValue and other types on the left are not supported, even though BooleanValue
            // compares fine in principle.
            throw new TypeMismatchException(object1, object2);
        }
    }

    @Override
    public final String toString() {
        return this.left + "!=" + this.right;
    }
}
