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
	public final void handle(final Widget widget)
	{
		// The left result is saved before the right side overwrites widget.link.
		left.handle(widget);
		final Object
				lhs = widget.link;
		right.handle(widget);
		final Object
				rhs = widget.link;
		// The result kind is the wider of the two operands: byte < short < int < long. For
		// example, a ShortValue xor an IntValue yields an IntValue.
		if (lhs instanceof IntValue)
		{
			if (rhs instanceof IntValue)
				widget.link = new IntValue(((IntValue)lhs).value ^ ((IntValue)rhs).value);
			else if (rhs instanceof ByteValue)
				widget.link = new IntValue(((IntValue)lhs).value ^ ((ByteValue)rhs).value);
			else if (rhs instanceof ShortValue)
				widget.link = new IntValue(((IntValue)lhs).value ^ ((ShortValue)rhs).value);
			else if (rhs instanceof LongValue)
				widget.link = new LongValue(((IntValue)lhs).value ^ ((LongValue)rhs).value);
			else
				throw new TypeMismatchException(lhs, rhs);
		}
		else if (lhs instanceof ByteValue)
		{
			if (rhs instanceof ByteValue)
				widget.link = new ByteValue(((ByteValue)lhs).value ^ ((ByteValue)rhs).value);
			else if (rhs instanceof IntValue)
				widget.link = new IntValue(((ByteValue)lhs).value ^ ((IntValue)rhs).value);
			else if (rhs instanceof ShortValue)
				widget.link = new ShortValue(((ByteValue)lhs).value ^ ((ShortValue)rhs).value);
			else if (rhs instanceof LongValue)
				widget.link = new LongValue(((ByteValue)lhs).value ^ ((LongValue)rhs).value);
			else
				throw new TypeMismatchException(lhs, rhs);
		}
		else if (lhs instanceof LongValue)
		{
			if (rhs instanceof LongValue)
				widget.link = new LongValue(((LongValue)lhs).value ^ ((LongValue)rhs).value);
			else if (rhs instanceof ByteValue)
				widget.link = new LongValue(((LongValue)lhs).value ^ ((ByteValue)rhs).value);
			else if (rhs instanceof ShortValue)
				widget.link = new LongValue(((LongValue)lhs).value ^ ((ShortValue)rhs).value);
			else if (rhs instanceof IntValue)
				widget.link = new LongValue(((LongValue)lhs).value ^ ((IntValue)rhs).value);
			else
				throw new TypeMismatchException(lhs, rhs);
		}
		else if (lhs instanceof ShortValue)
		{
			if (rhs instanceof ShortValue)
				widget.link = new ShortValue(((ShortValue)lhs).value ^ ((ShortValue)rhs).value);
			else if (rhs instanceof ByteValue)
				widget.link = new ShortValue(((ShortValue)lhs).value ^ ((ByteValue)rhs).value);
			else if (rhs instanceof IntValue)
				widget.link = new IntValue(((ShortValue)lhs).value ^ ((IntValue)rhs).value);
			else if (rhs instanceof LongValue)
				widget.link = new LongValue(((ShortValue)lhs).value ^ ((LongValue)rhs).value);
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
