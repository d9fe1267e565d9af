/*
 * Implements assignment in the expression tree: it evaluates the left child, then the right, and
 * dispatches on the runtime classes of the pair with nested instanceof checks. The stored value is
 * converted to the left operand's own class, narrowing with Java casts where needed, so the
 * target's type never changes. Both children report through the same widget.result slot, which is
 * why each operand is copied into a local right after its child runs. Any pair outside the five
 * numeric value classes ends in TypeMismatchException.
 */
package app.expr.ops;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

/**
 * Binary "=" node. The left child must evaluate to a value object whose value field can be
 * written. The right operand's value is stored into that object, so any holder sharing it sees the
 * change. widget.result then gets a new object of the left operand's type, not the left object
 * itself.
 */
public final class Assign extends BinaryOperation {

    /**
     * Left must be evaluated before right. If the right side writes to the same target object,
     * that write happens before the store below and is then overwritten by it.
     */
    @Override
    public void handle (Widget widget) {
        left.handle(widget);
        // Captured now because running the right child replaces widget.result. The reference kept
        // here is the object whose value field is written below.
        Object leftValue = widget.result;
        right.handle(widget);
        // The right operand is only read, never written, so its own holder is left unchanged by
        // the assignment.
        Object rightValue = widget.result;
        // Each branch wraps the value of the inner assignment expression, which is the already
        // converted value, so the result always matches what was stored. Example: a ByteValue
        // target given an IntValue of 300 stores (byte) 300, which is 44, and widget.result
        // becomes a new ByteValue holding 44, not 300. Floating sources are truncated toward zero,
        // so 3.9 into an IntValue gives 3. Long-to-int keeps only the low 32 bits, and a long
        // stored into a FloatValue may round large values. A null or BooleanValue on either side
        // falls through to TypeMismatchException, after both children have already run.
        if (leftValue instanceof IntValue)
            if (rightValue instanceof IntValue)
                widget.result = new IntValue(((IntValue) leftValue).value = ((IntValue) rightValue).value);
            else if (rightValue instanceof ByteValue)
                widget.result = new IntValue(((IntValue) leftValue).value = ((ByteValue) rightValue).value);
            else if (rightValue instanceof ShortValue)
                widget.result = new IntValue(((IntValue) leftValue).value = ((ShortValue) rightValue).value);
            else if (rightValue instanceof LongValue)
                widget.result = new IntValue(((IntValue) leftValue).value = (int) ((LongValue) rightValue).value);
            else if (rightValue instanceof FloatValue)
                widget.result = new IntValue(((IntValue) leftValue).value = (int) ((FloatValue) rightValue).value);
            else
                throw new TypeMismatchException(leftValue, rightValue);
        else if (leftValue instanceof ByteValue)
            if (rightValue instanceof ByteValue)
                widget.result = new ByteValue(((ByteValue) leftValue).value = ((ByteValue) rightValue).value);
            else if (rightValue instanceof IntValue)
                widget.result = new ByteValue(((ByteValue) leftValue).value = (byte) ((IntValue) rightValue).value);
            else if (rightValue instanceof ShortValue)
                widget.result = new ByteValue(((ByteValue) leftValue).value = (byte) ((ShortValue) rightValue).value);
            else if (rightValue instanceof LongValue)
                widget.result = new ByteValue(((ByteValue) leftValue).value = (byte) ((LongValue) rightValue).value);
            else if (rightValue instanceof FloatValue)
                widget.result = new ByteValue(((ByteValue) leftValue).value = (byte) ((FloatValue) rightValue).value);
            else
                throw new TypeMismatchException(leftValue, rightValue);
        else if (leftValue instanceof LongValue)
            if (rightValue instanceof LongValue)
                widget.result = new LongValue(((LongValue) leftValue).value = ((LongValue) rightValue).value);
            else if (rightValue instanceof ByteValue)
                widget.result = new LongValue(((LongValue) leftValue).value = ((ByteValue) rightValue).value);
            else if (rightValue instanceof ShortValue)
                widget.result = new LongValue(((LongValue) leftValue).value = ((ShortValue) rightValue).value);
            else if (rightValue instanceof IntValue)
                widget.result = new LongValue(((LongValue) leftValue).value = ((IntValue) rightValue).value);
            else if (rightValue instanceof FloatValue)
                widget.result = new LongValue(((LongValue) leftValue).value = (long) ((FloatValue) rightValue).value);
            else
                throw new TypeMismatchException(leftValue, rightValue);
        else if (leftValue instanceof ShortValue)
            if (rightValue instanceof ShortValue)
                widget.result = new ShortValue(((ShortValue) leftValue).value = ((ShortValue) rightValue).value);
            else if (rightValue instanceof ByteValue)
                widget.result = new ShortValue(((ShortValue) leftValue).value = ((ByteValue) rightValue).value);
            else if (rightValue instanceof IntValue)
                widget.result = new ShortValue(((ShortValue) leftValue).value = (short) ((IntValue) rightValue).value);
            else if (rightValue instanceof LongValue)
                widget.result = new ShortValue(((ShortValue) leftValue).value = (short) ((LongValue) rightValue).value);
            else if (rightValue instanceof FloatValue)
                widget.result = new ShortValue(((ShortValue) leftValue).value = (short) ((FloatValue) rightValue).value);
            else
                throw new TypeMismatchException(leftValue, rightValue);
        else if (leftValue instanceof FloatValue)
            if (rightValue instanceof FloatValue)
                widget.result = new FloatValue(((FloatValue) leftValue).value = ((FloatValue) rightValue).value);
            else if (rightValue instanceof ByteValue)
                widget.result = new FloatValue(((FloatValue) leftValue).value = ((ByteValue) rightValue).value);
            else if (rightValue instanceof ShortValue)
                widget.result = new FloatValue(((FloatValue) leftValue).value = ((ShortValue) rightValue).value);
            else if (rightValue instanceof IntValue)
                widget.result = new FloatValue(((FloatValue) leftValue).value = ((IntValue) rightValue).value);
            else if (rightValue instanceof LongValue)
                widget.result = new FloatValue(((FloatValue) leftValue).value = ((LongValue) rightValue).value);
            else
                throw new TypeMismatchException(leftValue, rightValue);
        else
            throw new TypeMismatchException(leftValue, rightValue);
    }

    @Override
    public String toString() {
        // Joins the children's text around "=" with no spaces or parentheses of its own, so any
        // grouping shown depends entirely on what the children's toString adds.
        return left+"="+right;
    }

}
