/*
 * Applies Java's unsigned right shift to two operands. left and then right are evaluated through
 * the shared Widget, and a new value object replaces widget.result. LongValue and FloatValue shift
 * distances are always cast to int first. The result kind follows the wider operand, as in the
 * other binary operations. FloatValue is accepted only on the right, so a FloatValue left, a
 * StringValue or any unlisted pairing throws TypeMismatchException.
 */
package app.expr.ops;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;

public final class UnsignedShiftRightOp extends BinaryOperation
{
	@Override
	public final void handle(Widget widget)
	{
		// The left result is captured before the right operand is evaluated, because both results
		// land in widget.result.
		left.handle(widget);
		Object leftValue = widget.result;
		
		right.handle(widget);
		Object rightValue = widget.result;
			
		// Java uses only the low five bits of the distance when the shifted value promotes to int,
		// and the low six bits for long. A distance of 33 on an int therefore shifts by 1.
		if (leftValue instanceof IntValue)
		{
			if (rightValue instanceof IntValue)
			{
				widget.result = new IntValue(
					((IntValue)leftValue).value
					>>> ((IntValue)rightValue).value	
				);
				return;
			}
			if (rightValue instanceof ByteValue)
			{
				widget.result = new IntValue(
					((IntValue)leftValue).value
					>>> ((ByteValue)rightValue).value	
				);
				return;	
			}
			if (rightValue instanceof ShortValue)
			{
				widget.result = new IntValue(
					((IntValue)leftValue).value
					>>> ((ShortValue)rightValue).value	
				);
				return;	
			}
			if (rightValue instanceof LongValue)
			{
				// The long distance keeps only its low 32 bits when cast to int. The shifted
				// result is then wrapped in a LongValue.
				widget.result = new LongValue(
					((IntValue)leftValue).value
					>>> (int)((LongValue)rightValue).value	
				);
				return;	
			}
			if (rightValue instanceof FloatValue)
			{
				// The float distance is truncated toward zero, so 3.9 shifts by 3. The integral
				// shift result is then stored in a FloatValue.
				widget.result = new FloatValue(
					((IntValue)leftValue).value
					>>> (int)((FloatValue)rightValue).value	
				);
				return;	
			}
		}
		if (leftValue instanceof ByteValue)
		{
			if (rightValue instanceof ByteValue)	
			{
				widget.result = new ByteValue(
					((ByteValue)leftValue).value 
					>>> ((ByteValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof IntValue)
			{
				widget.result = new IntValue(
					((ByteValue)leftValue).value 
					>>> ((IntValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof ShortValue)
			{
				widget.result = new ShortValue(
					((ByteValue)leftValue).value 
					>>> ((ShortValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof LongValue)
			{
				widget.result = new LongValue(
					((ByteValue)leftValue).value 
					>>> (int)((LongValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof FloatValue)
			{
				widget.result = new FloatValue(
					((ByteValue)leftValue).value 
					>>> (int)((FloatValue)rightValue).value	
				);
				return;	
			}
		}
		if (leftValue instanceof LongValue)
		{
			if (rightValue instanceof LongValue)
			{
				// The distance must be an int here as well. Its low six bits then pick the actual
				// shift for a long value.
				widget.result = new LongValue(
					((LongValue)leftValue).value
					>>> (int)((LongValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof ByteValue)
			{
				widget.result = new LongValue(
					((LongValue)leftValue).value
					>>> ((ByteValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof ShortValue)
			{
				widget.result = new LongValue(
					((LongValue)leftValue).value
					>>> ((ShortValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof IntValue)
			{
				widget.result = new LongValue(
					((LongValue)leftValue).value
					>>> ((IntValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof FloatValue)
			{
				// A LongValue shifted by a float distance still produces a FloatValue, which
				// matches the widening used everywhere else.
				widget.result = new FloatValue(
					((LongValue)leftValue).value
					>>> (int)((FloatValue)rightValue).value
				);	
				return;
			}
		}
		if (leftValue instanceof ShortValue)
		{
			if (rightValue instanceof ShortValue)
			{
				widget.result = new ShortValue(
					((ShortValue)leftValue).value
					>>> ((ShortValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof ByteValue)
			{
				widget.result = new ShortValue(
					((ShortValue)leftValue).value
					>>> ((ByteValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof IntValue)
			{
				widget.result = new IntValue(
					((ShortValue)leftValue).value
					>>> ((IntValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof LongValue)
			{
				widget.result = new LongValue(
					((ShortValue)leftValue).value
					>>> (int)((LongValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof FloatValue)
			{
				widget.result = new FloatValue(
					((ShortValue)leftValue).value
					>>> (int)((FloatValue)rightValue).value
				);
				return;	
			}
		}
		// Reached for a FloatValue left, which has no group here, and for any right outside the
		// five numeric kinds.
		throw new TypeMismatchException(leftValue, rightValue);
	}
	
	
	
			
	@Override
	public final String toString()
	{
		// The operands are joined around >>> with no spacing or grouping.
		return left + ">>>" + right;
	}

}
