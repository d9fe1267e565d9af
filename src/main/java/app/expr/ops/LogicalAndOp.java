/*
 * Evaluates both operands and combines two BooleanValue results with &&, throwing
 * TypeMismatchException for any other pair.
 */
package app.expr.ops;

import app.data.Widget;
import app.data.value.BooleanValue;

public final class LogicalAndOp extends BinaryOperation
{
	@Override
	public final void handle(final Widget widget)
	{
		left.handle(widget);
		final Object
				leftValue = widget.result;
		// The right side always runs, even when the left is false, because both are evaluated
		// before the && is applied.
		right.handle(widget);
		final Object
				rightValue = widget.result;
		if (leftValue instanceof BooleanValue && rightValue instanceof BooleanValue)
			widget.result = new BooleanValue(((BooleanValue)leftValue).value && ((BooleanValue)rightValue).value);
		else
			throw new TypeMismatchException(leftValue, rightValue);
	}

	@Override
	public final String toString()
	{
		return left+"&&"+right;
	}
}
