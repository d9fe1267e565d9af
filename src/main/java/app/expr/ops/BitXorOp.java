package app.expr.ops;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

/**
 * Bitwise xor for the integral kinds only. FloatValue and any other operand throw
 * TypeMismatchException.
 */
public final class BitXorOp extends BinaryOperation
{
	@Override
	public final void handle(final Widget scope)
	{
		// The left result is saved before the right side overwrites scope.result.
		left.handle(scope);
		final Object
				lhs = scope.result;
		right.handle(scope);
		final Object
				rhs = scope.result;
		// The result kind is the wider of the two operands: byte < short < int < long. For
		// example, a ShortValue xor an IntValue yields an IntValue.
		if (lhs instanceof IntValue)
		{
			if (rhs instanceof IntValue)
				scope.result = new IntValue(((IntValue)lhs).value ^ ((IntValue)rhs).value);
			else if (rhs instanceof ByteValue)
				scope.result = new IntValue(((IntValue)lhs).value ^ ((ByteValue)rhs).value);
			else if (rhs instanceof ShortValue)
				scope.result = new IntValue(((IntValue)lhs).value ^ ((ShortValue)rhs).value);
			else if (rhs instanceof LongValue)
				scope.result = new LongValue(((IntValue)lhs).value ^ ((LongValue)rhs).value);
			else
				throw new TypeMismatchException(lhs, rhs);
		}
		else if (lhs instanceof ByteValue)
		{
			if (rhs instanceof ByteValue)
				scope.result = new ByteValue(((ByteValue)lhs).value ^ ((ByteValue)rhs).value);
			else if (rhs instanceof IntValue)
				scope.result = new IntValue(((ByteValue)lhs).value ^ ((IntValue)rhs).value);
			else if (rhs instanceof ShortValue)
				scope.result = new ShortValue(((ByteValue)lhs).value ^ ((ShortValue)rhs).value);
			else if (rhs instanceof LongValue)
				scope.result = new LongValue(((ByteValue)lhs).value ^ ((LongValue)rhs).value);
			else
				throw new TypeMismatchException(lhs, rhs);
		}
		else if (lhs instanceof LongValue)
		{
			if (rhs instanceof LongValue)
				scope.result = new LongValue(((LongValue)lhs).value ^ ((LongValue)rhs).value);
			else if (rhs instanceof ByteValue)
				scope.result = new LongValue(((LongValue)lhs).value ^ ((ByteValue)rhs).value);
			else if (rhs instanceof ShortValue)
				scope.result = new LongValue(((LongValue)lhs).value ^ ((ShortValue)rhs).value);
			else if (rhs instanceof IntValue)
				scope.result = new LongValue(((LongValue)lhs).value ^ ((IntValue)rhs).value);
			else
				throw new TypeMismatchException(lhs, rhs);
		}
		else if (lhs instanceof ShortValue)
		{
			if (rhs instanceof ShortValue)
				scope.result = new ShortValue(((ShortValue)lhs).value ^ ((ShortValue)rhs).value);
			else if (rhs instanceof ByteValue)
				scope.result = new ShortValue(((ShortValue)lhs).value ^ ((ByteValue)rhs).value);
			else if (rhs instanceof IntValue)
				scope.result = new IntValue(((ShortValue)lhs).value ^ ((IntValue)rhs).value);
			else if (rhs instanceof LongValue)
				scope.result = new LongValue(((ShortValue)lhs).value ^ ((LongValue)rhs).value);
			else
				throw new TypeMismatchException(lhs, rhs);
		}
		else
			throw new TypeMismatchException(lhs, rhs);
	}

	@Override
	public final String toString()
	{
		return left+"^"+right;
	}
}
