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
	public final void handle(Widget unit)
	{
		// unit.result is shared by both operand evaluations, so the left result must be read before
		// right.handle replaces it.
		left.handle(unit);
		Object firstVal = unit.result;

		right.handle(unit);
		Object secondVal = unit.result;
		// a numeric left operand never falls through to string concatenation
		if (firstVal instanceof IntValue)
		{
			if (secondVal instanceof IntValue)
			{
				// Integer addition wraps on overflow, so Integer.MAX_VALUE + 1 yields
				// Integer.MIN_VALUE. No exception is raised.
				unit.result = new IntValue(
					((IntValue)firstVal).value
					+ ((IntValue)secondVal).value
				);
				return;
			}
			if (secondVal instanceof ByteValue)
			{
				unit.result = new IntValue(
					((IntValue)firstVal).value
					+ ((ByteValue)secondVal).value	
				);
				return;
			}
			if (secondVal instanceof ShortValue)
			{
				unit.result = new IntValue(
					((IntValue)firstVal).value
					+ ((ShortValue)secondVal).value	
				);
				return;
			}
			if (secondVal instanceof LongValue)
			{
				// The int is widened to long first, so int + long cannot overflow at int range.
				unit.result = new LongValue(
					((IntValue)firstVal).value
					+ ((LongValue)secondVal).value	
				);
				return;
			}
			if (secondVal instanceof FloatValue)
			{
				// A float has a 24-bit mantissa, so adding a large int may round it. For example,
				// 16777217 + 0.0f gives 16777216.
				unit.result = new FloatValue(
					((IntValue)firstVal).value
					+ ((FloatValue)secondVal).value	
				);
				return;	
			}
		}
		else if (firstVal instanceof ByteValue)
		{
			if (secondVal instanceof ByteValue)	
			{
				// Both bytes are promoted to int, so 100 + 100 is computed as 200 before ByteValue
				// receives it.
				unit.result = new ByteValue(
					((ByteValue)firstVal).value 
					+ ((ByteValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof IntValue)
			{
				unit.result = new IntValue(
					((ByteValue)firstVal).value 
					+ ((IntValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof ShortValue)
			{
				unit.result = new ShortValue(
					((ByteValue)firstVal).value 
					+ ((ShortValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof LongValue)
			{
				unit.result = new LongValue(
					((ByteValue)firstVal).value 
					+ ((LongValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof FloatValue)
			{
				unit.result = new FloatValue(
					((ByteValue)firstVal).value 
					+ ((FloatValue)secondVal).value	
				);
				return;	
			}
		}
		else if (firstVal instanceof LongValue)
		{
			if (secondVal instanceof LongValue)
			{
				unit.result = new LongValue(
					((LongValue)firstVal).value
					+ ((LongValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof ByteValue)
			{
				unit.result = new LongValue(
					((LongValue)firstVal).value
					+ ((ByteValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof ShortValue)
			{
				unit.result = new LongValue(
					((LongValue)firstVal).value
					+ ((ShortValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof IntValue)
			{
				unit.result = new LongValue(
					((LongValue)firstVal).value
					+ ((IntValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof FloatValue)
			{
				unit.result = new FloatValue(
					((LongValue)firstVal).value
					+ ((FloatValue)secondVal).value
				);	
				return;
			}
		}
		else if (firstVal instanceof ShortValue)
		{
			if (secondVal instanceof ShortValue)
			{
				unit.result = new ShortValue(
					((ShortValue)firstVal).value
					+ ((ShortValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof ByteValue)
			{
				unit.result = new ShortValue(
					((ShortValue)firstVal).value
					+ ((ByteValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof IntValue)
			{
				unit.result = new IntValue(
					((ShortValue)firstVal).value
					+ ((IntValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof LongValue)
			{
				unit.result = new LongValue(
					((ShortValue)firstVal).value
					+ ((LongValue)secondVal).value
				);	
				return;
			}
			if (secondVal instanceof FloatValue)
			{
				unit.result = new FloatValue(
					((ShortValue)firstVal).value
					+ ((FloatValue)secondVal).value
				);
				return;	
			}
		}
		else if (firstVal instanceof FloatValue)
		{
			if (secondVal instanceof FloatValue)
			{
				unit.result = new FloatValue(
					((FloatValue)firstVal).value
					+ ((FloatValue)secondVal).value
				);
				return;	
			}
			if (secondVal instanceof ByteValue)
			{
				unit.result = new FloatValue(
					((FloatValue)firstVal).value
					+ ((ByteValue)secondVal).value
				);
				return;	
			}
			if (secondVal instanceof ShortValue)
			{
				unit.result = new FloatValue(
					((FloatValue)firstVal).value
					+ ((ShortValue)secondVal).value
				);
				return;	
			}
			if (secondVal instanceof IntValue)
			{	
				unit.result = new FloatValue(
					((FloatValue)firstVal).value
					+ ((IntValue)secondVal).value
				);
				return;
			}
			if (secondVal instanceof LongValue)
			{
				unit.result = new FloatValue(
					((FloatValue)firstVal).value
					+ ((LongValue)secondVal).value
				);	
				return;
			}
		}
		// special for string value
		else if (firstVal instanceof StringValue)
		{
			// When the left operand is a string, the right operand can be anything.
			// StringBuilder.append(Object) renders a null right operand as "null".
			String s = String.valueOf(
					((StringValue)firstVal).getValue() 
				);
			s = new StringBuilder(s).append(secondVal).toString();
			unit.result = new StringValue(s);
			return;
		}
		else if (secondVal instanceof StringValue)
		{
			// Reached only when the left operand is not one of the numeric types and not a string.
			// The left operand is rendered with its own toString, and a null left operand becomes
			// "null".
			String s = firstVal + ((StringValue)secondVal).getValue();
			unit.result = new StringValue(s);
			return;	
		}
		
		// A numeric left operand combined with a string right operand ends up here. The else-if
		// chain skips the string branch once a numeric branch has matched.
		throw new TypeMismatchException(firstVal, secondVal);
	}
	
	@Override
	public final String toString()
	{
		return left + "+" + right;
	}

}
