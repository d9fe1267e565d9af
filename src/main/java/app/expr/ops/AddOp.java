/*
 * Implements binary addition for expression nodes. handle evaluates the left operand and then the
 * right operand through the same Widget, and replaces widget.result with a new value object whose
 * kind depends on the runtime kinds of the two operands. For numeric pairs the result takes the
 * wider kind in the order ByteValue, ShortValue, IntValue, LongValue, FloatValue. A StringValue on
 * the left concatenates with anything, and a StringValue on the right concatenates only with a
 * left that is not numeric. Every other pairing throws TypeMismatchException. toString rebuilds
 * the expression text from the two operands.
 */
package app.expr.ops;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.FloatValue;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.ShortValue;
import app.data.value.StringValue;

public final class AddOp extends BinaryOperation
{
	@Override
	public final void handle(Widget widget)
	{
		// widget.result is shared by both operand evaluations, so the left result must be read before
		// right.handle replaces it.
		left.handle(widget);
		Object leftValue = widget.result;

		right.handle(widget);
		Object rightValue = widget.result;
		// a numeric left operand never falls through to string concatenation
		if (leftValue instanceof IntValue)
		{
			// Each matched pair returns at once, so exactly one result object is stored per call.
			if (rightValue instanceof IntValue)
			{
				widget.result = new IntValue(
					((IntValue)leftValue).value
					+ ((IntValue)rightValue).value
				);
				return;
			}
			if (rightValue instanceof ByteValue)
			{
				widget.result = new IntValue(
					((IntValue)leftValue).value
					+ ((ByteValue)rightValue).value	
				);
				return;
			}
			if (rightValue instanceof ShortValue)
			{
				widget.result = new IntValue(
					((IntValue)leftValue).value
					+ ((ShortValue)rightValue).value	
				);
				return;
			}
			if (rightValue instanceof LongValue)
			{
				// Any pairing with a LongValue widens to LongValue. For example, IntValue 2 plus
				// LongValue 5 gives LongValue 7.
				widget.result = new LongValue(
					((IntValue)leftValue).value
					+ ((LongValue)rightValue).value	
				);
				return;
			}
			if (rightValue instanceof FloatValue)
			{
				// A FloatValue on either side makes the result a FloatValue. This holds even
				// against LongValue.
				widget.result = new FloatValue(
					((IntValue)leftValue).value
					+ ((FloatValue)rightValue).value	
				);
				return;	
			}
		}
		else if (leftValue instanceof ByteValue)
		{
			if (rightValue instanceof ByteValue)	
			{
				widget.result = new ByteValue(
					((ByteValue)leftValue).value 
					+ ((ByteValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof IntValue)
			{
				widget.result = new IntValue(
					((ByteValue)leftValue).value 
					+ ((IntValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof ShortValue)
			{
				// Byte plus short gives a ShortValue, not an IntValue, and short plus byte below
				// does the same.
				widget.result = new ShortValue(
					((ByteValue)leftValue).value 
					+ ((ShortValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof LongValue)
			{
				widget.result = new LongValue(
					((ByteValue)leftValue).value 
					+ ((LongValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof FloatValue)
			{
				widget.result = new FloatValue(
					((ByteValue)leftValue).value 
					+ ((FloatValue)rightValue).value	
				);
				return;	
			}
		}
		else if (leftValue instanceof LongValue)
		{
			if (rightValue instanceof LongValue)
			{
				widget.result = new LongValue(
					((LongValue)leftValue).value
					+ ((LongValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof ByteValue)
			{
				widget.result = new LongValue(
					((LongValue)leftValue).value
					+ ((ByteValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof ShortValue)
			{
				widget.result = new LongValue(
					((LongValue)leftValue).value
					+ ((ShortValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof IntValue)
			{
				widget.result = new LongValue(
					((LongValue)leftValue).value
					+ ((IntValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof FloatValue)
			{
				widget.result = new FloatValue(
					((LongValue)leftValue).value
					+ ((FloatValue)rightValue).value
				);	
				return;
			}
		}
		else if (leftValue instanceof ShortValue)
		{
			if (rightValue instanceof ShortValue)
			{
				widget.result = new ShortValue(
					((ShortValue)leftValue).value
					+ ((ShortValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof ByteValue)
			{
				widget.result = new ShortValue(
					((ShortValue)leftValue).value
					+ ((ByteValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof IntValue)
			{
				widget.result = new IntValue(
					((ShortValue)leftValue).value
					+ ((IntValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof LongValue)
			{
				widget.result = new LongValue(
					((ShortValue)leftValue).value
					+ ((LongValue)rightValue).value
				);	
				return;
			}
			if (rightValue instanceof FloatValue)
			{
				widget.result = new FloatValue(
					((ShortValue)leftValue).value
					+ ((FloatValue)rightValue).value
				);
				return;	
			}
		}
		else if (leftValue instanceof FloatValue)
		{
			if (rightValue instanceof FloatValue)
			{
				widget.result = new FloatValue(
					((FloatValue)leftValue).value
					+ ((FloatValue)rightValue).value
				);
				return;	
			}
			if (rightValue instanceof ByteValue)
			{
				widget.result = new FloatValue(
					((FloatValue)leftValue).value
					+ ((ByteValue)rightValue).value
				);
				return;	
			}
			if (rightValue instanceof ShortValue)
			{
				widget.result = new FloatValue(
					((FloatValue)leftValue).value
					+ ((ShortValue)rightValue).value
				);
				return;	
			}
			if (rightValue instanceof IntValue)
			{	
				widget.result = new FloatValue(
					((FloatValue)leftValue).value
					+ ((IntValue)rightValue).value
				);
				return;
			}
			if (rightValue instanceof LongValue)
			{
				widget.result = new FloatValue(
					((FloatValue)leftValue).value
					+ ((LongValue)rightValue).value
				);	
				return;
			}
		}
		// special for string value
		else if (leftValue instanceof StringValue)
		{
			// append(rightValue) formats the right operand with its toString, or as the text null
			// when it is null. Any right kind is therefore accepted here, including another
			// StringValue.
			String s = String.valueOf(
					((StringValue)leftValue).getValue() 
				);
			s = new StringBuilder(s).append(rightValue).toString();
			widget.result = new StringValue(s);
			return;
		}
		else if (rightValue instanceof StringValue)
		{
			// Reached only when the left operand is neither numeric nor a StringValue, such as
			// null. The + conversion prints a null left as null, so null plus "x" gives "nullx".
			String s = leftValue + ((StringValue)rightValue).getValue();
			widget.result = new StringValue(s);
			return;	
		}
		
		// A numeric left whose right is outside the five numeric kinds ends up here. It skips the
		// remaining else-if branches, so it never reaches either string case.
		throw new TypeMismatchException(leftValue, rightValue);
	}
	
	@Override
	public final String toString()
	{
		// No spaces or parentheses are added, so the text depends only on the operands' own
		// toString output.
		return left + "+" + right;
	}

}
