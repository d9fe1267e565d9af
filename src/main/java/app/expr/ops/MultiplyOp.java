package app.expr.ops;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

/**
 * Multiplies any two numeric kinds. The result kind is the wider operand, with float ranked above
 * long, except where noted. Neither operand object is modified.
 */
public final class MultiplyOp extends BinaryOperation
{
	@Override
	public final void handle(final Widget scope)
	{
		// Both sides report through scope.result, so lhs is captured before right runs.
		left.handle(scope);
		final Object
				lhs = scope.result;
		right.handle(scope);
		final Object
				rhs = scope.result;
		if (lhs instanceof IntValue)
		{
			// Products of int-sized operands are computed in 32 bits and wrap silently. For
			// example, 65536 * 65536 gives 0.
			if (rhs instanceof IntValue)
				scope.result = new IntValue(((IntValue)lhs).value * ((IntValue)rhs).value);
			else if (rhs instanceof ByteValue)
				scope.result = new IntValue(((IntValue)lhs).value * ((ByteValue)rhs).value);
			else if (rhs instanceof ShortValue)
				scope.result = new IntValue(((IntValue)lhs).value * ((ShortValue)rhs).value);
			else if (rhs instanceof LongValue)
				scope.result = new LongValue(((IntValue)lhs).value * ((LongValue)rhs).value);
			else if (rhs instanceof FloatValue)
				scope.result = new FloatValue(((IntValue)lhs).value * ((FloatValue)rhs).value);
			else
				throw new TypeMismatchException(lhs, rhs);
		}
		else if (lhs instanceof ByteValue)
		{
			if (rhs instanceof ByteValue)
				scope.result = new ByteValue(((ByteValue)lhs).value * ((ByteValue)rhs).value);
			else if (rhs instanceof IntValue)
				scope.result = new IntValue(((ByteValue)lhs).value * ((IntValue)rhs).value);
			else if (rhs instanceof ShortValue)
				scope.result = new ShortValue(((ByteValue)lhs).value * ((ShortValue)rhs).value);
			else if (rhs instanceof LongValue)
				scope.result = new LongValue(((ByteValue)lhs).value * ((LongValue)rhs).value);
			else if (rhs instanceof FloatValue)
				scope.result = new FloatValue(((ByteValue)lhs).value * ((FloatValue)rhs).value);
			else
				throw new TypeMismatchException(lhs, rhs);
		}
		else if (lhs instanceof LongValue)
		{
			if (rhs instanceof LongValue)
				scope.result = new LongValue(((LongValue)lhs).value * ((LongValue)rhs).value);
			else if (rhs instanceof ByteValue)
				scope.result = new LongValue(((LongValue)lhs).value * ((ByteValue)rhs).value);
			else if (rhs instanceof ShortValue)
				scope.result = new LongValue(((LongValue)lhs).value * ((ShortValue)rhs).value);
			else if (rhs instanceof IntValue)
				scope.result = new LongValue(((LongValue)lhs).value * ((IntValue)rhs).value);
			else if (rhs instanceof FloatValue)
				scope.result = new FloatValue(((LongValue)lhs).value * ((FloatValue)rhs).value);
			else
				throw new TypeMismatchException(lhs, rhs);
		}
		else if (lhs instanceof ShortValue)
		{
			if (rhs instanceof ShortValue)
				scope.result = new ShortValue(((ShortValue)lhs).value * ((ShortValue)rhs).value);
			else if (rhs instanceof ByteValue)
				scope.result = new ShortValue(((ShortValue)lhs).value * ((ByteValue)rhs).value);
			else if (rhs instanceof IntValue)
				scope.result = new IntValue(((ShortValue)lhs).value * ((IntValue)rhs).value);
			else if (rhs instanceof LongValue)
				scope.result = new LongValue(((ShortValue)lhs).value * ((LongValue)rhs).value);
			else if (rhs instanceof FloatValue)
				scope.result = new FloatValue(((ShortValue)lhs).value * ((FloatValue)rhs).value);
			else
				throw new TypeMismatchException(lhs, rhs);
		}
		else if (lhs instanceof FloatValue)
		{
			if (rhs instanceof FloatValue)
				scope.result = new FloatValue(((FloatValue)lhs).value * ((FloatValue)rhs).value);
			else if (rhs instanceof ByteValue)
				scope.result = new FloatValue(((FloatValue)lhs).value * ((ByteValue)rhs).value);
			else if (rhs instanceof ShortValue)
				scope.result = new FloatValue(((FloatValue)lhs).value * ((ShortValue)rhs).value);
			else if (rhs instanceof IntValue)
				scope.result = new FloatValue(((FloatValue)lhs).value * ((IntValue)rhs).value);
			else if (rhs instanceof LongValue)
				scope.result = new FloatValue(((FloatValue)lhs).value * ((LongValue)rhs).value);
			else
				throw new TypeMismatchException(lhs, rhs);
		}
		else
			throw new TypeMismatchException(lhs, rhs);
	}

	@Override
	public final String toString()
	{
		return left+"*"+right;
	}
}
