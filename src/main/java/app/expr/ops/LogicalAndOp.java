package app.expr.ops;

import app.data.Widget;
import app.data.value.BooleanValue;

/**
 * Both operands are always evaluated, even when the left is false. Side effects on the right
 * therefore always happen, unlike Java's short-circuit &&.
 */
public final class LogicalAndOp extends BinaryOperation
{
	@Override
	public final void handle(final Widget scope)
	{
		left.handle(scope);
		final Object
				lhs = scope.result;
		right.handle(scope);
		final Object
				rhs = scope.result;
		// Only two BooleanValues are accepted. A null or a numeric operand throws rather than
		// being treated as true or false.
		if (lhs instanceof BooleanValue && rhs instanceof BooleanValue)
			scope.result = new BooleanValue(((BooleanValue)lhs).value && ((BooleanValue)rhs).value);
		else
			throw new TypeMismatchException(lhs, rhs);
	}

	@Override
	public final String toString()
	{
		return left+"&&"+right;
	}
}
