package app.expr.ops;

import app.data.Widget;
import app.data.value.BooleanValue;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

/**
 * Compares two numeric operands of any mix of the five numeric kinds and leaves a BooleanValue in
 * scope.result. Booleans and any other operand kind are rejected.
 */
public final class EqualityOp extends BinaryOperation
{
	@Override
	public final void handle(final Widget scope)
	{
		// Each operand writes its result into scope.result. The left result must be read out before
		// the right side runs, or it would be overwritten.
		left.handle(scope);
		final Object
				lhs = scope.result;
		right.handle(scope);
		final Object
				rhs = scope.result;
		// Mixed kinds compare after Java's binary numeric promotion. An int paired with a float
		// compares as float, so large ints that differ can test equal once rounded.
		if (lhs instanceof IntValue)
		{
			// Every row lists all five numeric kinds on the right. Adding a kind means adding a
			// branch here and a new outer block, or that pairing falls through to
			// TypeMismatchException.
			if (rhs instanceof IntValue)
				scope.result = new BooleanValue(((IntValue)lhs).value == ((IntValue)rhs).value);
			else if (rhs instanceof ByteValue)
				scope.result = new BooleanValue(((IntValue)lhs).value == ((ByteValue)rhs).value);
			else if (rhs instanceof ShortValue)
				scope.result = new BooleanValue(((IntValue)lhs).value == ((ShortValue)rhs).value);
			else if (rhs instanceof LongValue)
				scope.result = new BooleanValue(((IntValue)lhs).value == ((LongValue)rhs).value);
			else if (rhs instanceof FloatValue)
				scope.result = new BooleanValue(((IntValue)lhs).value == ((FloatValue)rhs).value);
			else
				throw new TypeMismatchException(lhs, rhs);
		}
		else if (lhs instanceof ByteValue)
		{
			if (rhs instanceof ByteValue)
				scope.result = new BooleanValue(((ByteValue)lhs).value == ((ByteValue)rhs).value);
			else if (rhs instanceof IntValue)
				scope.result = new BooleanValue(((ByteValue)lhs).value == ((IntValue)rhs).value);
			else if (rhs instanceof ShortValue)
				scope.result = new BooleanValue(((ByteValue)lhs).value == ((ShortValue)rhs).value);
			else if (rhs instanceof LongValue)
				scope.result = new BooleanValue(((ByteValue)lhs).value == ((LongValue)rhs).value);
			else if (rhs instanceof FloatValue)
				scope.result = new BooleanValue(((ByteValue)lhs).value == ((FloatValue)rhs).value);
			else
				throw new TypeMismatchException(lhs, rhs);
		}
		else if (lhs instanceof LongValue)
		{
			if (rhs instanceof LongValue)
				scope.result = new BooleanValue(((LongValue)lhs).value == ((LongValue)rhs).value);
			else if (rhs instanceof ByteValue)
				scope.result = new BooleanValue(((LongValue)lhs).value == ((ByteValue)rhs).value);
			else if (rhs instanceof ShortValue)
				scope.result = new BooleanValue(((LongValue)lhs).value == ((ShortValue)rhs).value);
			else if (rhs instanceof IntValue)
				scope.result = new BooleanValue(((LongValue)lhs).value == ((IntValue)rhs).value);
			else if (rhs instanceof FloatValue)
				scope.result = new BooleanValue(((LongValue)lhs).value == ((FloatValue)rhs).value);
			else
				throw new TypeMismatchException(lhs, rhs);
		}
		else if (lhs instanceof ShortValue)
		{
			if (rhs instanceof ShortValue)
				scope.result = new BooleanValue(((ShortValue)lhs).value == ((ShortValue)rhs).value);
			else if (rhs instanceof ByteValue)
				scope.result = new BooleanValue(((ShortValue)lhs).value == ((ByteValue)rhs).value);
			else if (rhs instanceof IntValue)
				scope.result = new BooleanValue(((ShortValue)lhs).value == ((IntValue)rhs).value);
			else if (rhs instanceof LongValue)
				scope.result = new BooleanValue(((ShortValue)lhs).value == ((LongValue)rhs).value);
			else if (rhs instanceof FloatValue)
				scope.result = new BooleanValue(((ShortValue)lhs).value == ((FloatValue)rhs).value);
			else
				throw new TypeMismatchException(lhs, rhs);
		}
		else if (lhs instanceof FloatValue)
		{
			if (rhs instanceof FloatValue)
				scope.result = new BooleanValue(((FloatValue)lhs).value == ((FloatValue)rhs).value);
			else if (rhs instanceof ByteValue)
				scope.result = new BooleanValue(((FloatValue)lhs).value == ((ByteValue)rhs).value);
			else if (rhs instanceof ShortValue)
				scope.result = new BooleanValue(((FloatValue)lhs).value == ((ShortValue)rhs).value);
			else if (rhs instanceof IntValue)
				scope.result = new BooleanValue(((FloatValue)lhs).value == ((IntValue)rhs).value);
			else if (rhs instanceof LongValue)
				scope.result = new BooleanValue(((FloatValue)lhs).value == ((LongValue)rhs).value);
			else
				throw new TypeMismatchException(lhs, rhs);
		}
		else
			throw new TypeMismatchException(lhs, rhs);
	}

	/**
	 * Rebuilds the expression text from the operand strings with no parentheses.
	 */
	@Override
	public final String toString()
	{
		return left+"=="+right;
	}
}
