package app.expr.ops;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

/**
 * Divides in place. The compound assignment writes the quotient back into the lhs value object's
 * field, and a new value of the lhs kind is also placed in scope.result. Anything else holding that
 * lhs object sees the change.
 */
public final class DivideAssignOp extends BinaryOperation
{
	@Override
	public final void handle(final Widget scope)
	{
		// The lhs is captured before the right side runs, because both sides report through
		// scope.result.
		left.handle(scope);
		final Object
				lhs = scope.result;
		right.handle(scope);
		final Object
				rhs = scope.result;
		// The result always keeps the lhs kind. The right operand is narrowed to it where needed,
		// so the lhs is divided by the narrowed value rather than the full one.
		if (lhs instanceof IntValue)
		{
			// Integer division truncates toward zero, for example 7 / 2 gives 3 and -7 / 2 gives
			// -3. A zero divisor throws ArithmeticException, and the lhs is left unchanged.
			if (rhs instanceof IntValue)
				scope.result = new IntValue(((IntValue)lhs).value /= ((IntValue)rhs).value);
			else if (rhs instanceof ByteValue)
				scope.result = new IntValue(((IntValue)lhs).value /= ((ByteValue)rhs).value);
			else if (rhs instanceof ShortValue)
				scope.result = new IntValue(((IntValue)lhs).value /= ((ShortValue)rhs).value);
			else if (rhs instanceof LongValue)
				scope.result = new IntValue(((IntValue)lhs).value /= (int)((LongValue)rhs).value);
			else if (rhs instanceof FloatValue)
				scope.result = new IntValue(((IntValue)lhs).value /= (int)((FloatValue)rhs).value);
			else
				throw new TypeMismatchException(lhs, rhs);
		}
		else if (lhs instanceof ByteValue)
		{
			if (rhs instanceof ByteValue)
				scope.result = new ByteValue(((ByteValue)lhs).value /= ((ByteValue)rhs).value);
			else if (rhs instanceof IntValue)
				scope.result = new ByteValue(((ByteValue)lhs).value /= (byte)((IntValue)rhs).value);
			else if (rhs instanceof ShortValue)
				scope.result = new ByteValue(((ByteValue)lhs).value /= (byte)((ShortValue)rhs).value);
			else if (rhs instanceof LongValue)
				scope.result = new ByteValue(((ByteValue)lhs).value /= (byte)(int)((LongValue)rhs).value);
			else if (rhs instanceof FloatValue)
				scope.result = new ByteValue(((ByteValue)lhs).value /= (byte)(int)((FloatValue)rhs).value);
			else
				throw new TypeMismatchException(lhs, rhs);
		}
		else if (lhs instanceof LongValue)
		{
			if (rhs instanceof LongValue)
				scope.result = new LongValue(((LongValue)lhs).value /= ((LongValue)rhs).value);
			else if (rhs instanceof ByteValue)
				scope.result = new LongValue(((LongValue)lhs).value /= ((ByteValue)rhs).value);
			else if (rhs instanceof ShortValue)
				scope.result = new LongValue(((LongValue)lhs).value /= ((ShortValue)rhs).value);
			else if (rhs instanceof IntValue)
				scope.result = new LongValue(((LongValue)lhs).value /= ((IntValue)rhs).value);
			else if (rhs instanceof FloatValue)
				scope.result = new LongValue(((LongValue)lhs).value /= (long)((FloatValue)rhs).value);
			else
				throw new TypeMismatchException(lhs, rhs);
		}
		else if (lhs instanceof ShortValue)
		{
			if (rhs instanceof ShortValue)
				scope.result = new ShortValue(((ShortValue)lhs).value /= ((ShortValue)rhs).value);
			else if (rhs instanceof ByteValue)
				scope.result = new ShortValue(((ShortValue)lhs).value /= ((ByteValue)rhs).value);
			else if (rhs instanceof IntValue)
				scope.result = new ShortValue(((ShortValue)lhs).value /= (short)((IntValue)rhs).value);
			else if (rhs instanceof LongValue)
				scope.result = new ShortValue(((ShortValue)lhs).value /= (short)(int)((LongValue)rhs).value);
			else if (rhs instanceof FloatValue)
				scope.result = new ShortValue(((ShortValue)lhs).value /= (short)(int)((FloatValue)rhs).value);
			else
				throw new TypeMismatchException(lhs, rhs);
		}
		else if (lhs instanceof FloatValue)
		{
			// Float division by zero throws nothing. It yields Infinity, or NaN for 0/0.
			if (rhs instanceof FloatValue)
				scope.result = new FloatValue(((FloatValue)lhs).value /= ((FloatValue)rhs).value);
			else if (rhs instanceof ByteValue)
				scope.result = new FloatValue(((FloatValue)lhs).value /= ((ByteValue)rhs).value);
			else if (rhs instanceof ShortValue)
				scope.result = new FloatValue(((FloatValue)lhs).value /= ((ShortValue)rhs).value);
			else if (rhs instanceof IntValue)
				scope.result = new FloatValue(((FloatValue)lhs).value /= ((IntValue)rhs).value);
			else if (rhs instanceof LongValue)
				scope.result = new FloatValue(((FloatValue)lhs).value /= ((LongValue)rhs).value);
			else
				throw new TypeMismatchException(lhs, rhs);
		}
		else
			throw new TypeMismatchException(lhs, rhs);
	}

	@Override
	public final String toString()
	{
		return left+"/="+right;
	}
}
