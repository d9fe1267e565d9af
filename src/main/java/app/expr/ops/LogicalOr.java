package app.expr.ops;

import app.data.Widget;
import app.data.value.BooleanValue;

/**
 * Short-circuit OR: the right operand is evaluated only when the left yields false, and the result
 * is always a new BooleanValue written to widget.result.
 */
public final class LogicalOr extends BinaryOperation {

    @Override
    public final void handle(Widget widget) {
        this.left.handle(widget);
        Object leftValue = widget.result;
        if(leftValue instanceof BooleanValue) {
            if(((BooleanValue)leftValue).value) {
                widget.result = new BooleanValue(true);
            } else {
                this.right.handle(widget);
                // Unchecked cast: a non-BooleanValue right result throws ClassCastException here,
                // not TypeMismatchException.
                if(((BooleanValue)widget.result).value) {
                    widget.result = new BooleanValue(true);
                } else {
                    widget.result = new BooleanValue(false);
                }
            }

        } else {
            // The right operand was never evaluated, so the second type is reported as null.
            throw new TypeMismatchException(leftValue, null);
        }
    }

    @Override
    public final String toString() {
        return this.left + "||" + this.right;
    }
}
