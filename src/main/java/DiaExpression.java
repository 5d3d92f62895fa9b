/**
 * Evaluates one serialized expression in reverse polish order; each operand is a tagged int whose
 * high bits give its kind and whose low bits give its value or index.
 */
final class DiaExpression
{
	
	// Operands
	
	private int[] operands;

	// Stack
	
	private int[] stack;
	private int stackTop = 0;
	
	// Evaluation
	
	private boolean commit;
	
	// Boolean values
	
	private static final int trueValue = 1 & 0x8FFFFFFF;
	private static final int falseValue = 0 & 0x8FFFFFFF;
	
	// Result of the last DIA command call
	
	private static int lastResult;
	
	// Related function
	
	private DiaFunction function;



	/**
	 * Reads a count byte, then per expression a signed short operand count followed by that many
	 * ints. Returns null when the count is zero.
	 */
	static DiaExpression[] readExpressions(DiaFunction function)
	{
		int count = BinaryReader.readUnsignedByte();
		
		if (count <= 0)
			return null;	// no expressions

		DiaExpression[] expressions = new DiaExpression[count];

		for (int i = 0; i < count; i++)
		{
			expressions[i] = new DiaExpression();

			expressions[i].function = function;	// related function
			
			// A count of zero or a negative count leaves operands null, which evaluate() treats as
			// true without reading anything more.
			short opCount = (short)BinaryReader.readShort();	
			expressions[i].operands = null;
			
			if (opCount > 0)
			{
				expressions[i].operands = new int[opCount];
				// The stack is as long as the operand list, since no sequence can push more values
				// than it has operands.
				expressions[i].stack = new int[expressions[i].operands.length];

				if (expressions[i].operands != null)
				{
					for (int j = 0; j < expressions[i].operands.length; j++)
						expressions[i].operands[j] = BinaryReader.readInt();
				}
			}
		}
		
		return expressions;
	}


	/**
	 * Evaluates every expression with commit off, so flags and variables are left unchanged. All
	 * expressions are evaluated even after one fails, and the result is true only if none failed.
	 */
	static boolean checkAll(DiaExpression[] expressions)
	{
		if (expressions == null)
			return true;	// no prerequirements

		// Check all expressions without committing assignments
		
		boolean result = true;
	
		for (int i = 0; i < expressions.length; i++)
		{
			expressions[i].commit = false;
			
			if (!expressions[i].evaluate())
				result = false;
		}

		// True only if all expressions are valid
		
		return result;
	}
	
	/**
	 * Same as checkAll, but with commit on, so assignments write through to the function's flags
	 * and variables.
	 */
	static boolean executeAll(DiaExpression[] expressions)
	{
		if (expressions == null)
			return true;	// no prerequirements

		boolean result = true;
	
		for (int i = 0; i < expressions.length; i++)
		{
			expressions[i].commit = true;
			
			if (!expressions[i].evaluate())
				result = false;
		}

		// True only if all expressions are valid
		
		return result;
	}

	
	//
	// Expression Evaluation
	//
	
	private boolean evaluate()
	{
		int op, value;
		
		// Check for no operands
		
		if (operands == null)
			return true;	// no prerequirements
		
		// Evaluate dialogue expression in reverse polish notation (scan from left to right)
		
		stackTop = 0;	// empty stack
		
		for (int i = 0; i < operands.length; i++)
		{
			op = operands[i];
			
			if (!isOperator(op))
			{
				// Operand
				
				push(op);
			}
			else
			{
				// Operator
				
				if (isFuncCall(op))
				{
					// DIA command call
					
					int arg;
					// Arguments were pushed left to right, so they are popped into the array from
					// the last slot back to the first.
					int[] args = new int[getArgCount(op)];

					for (arg = args.length - 1; arg >= 0; arg--)
						args[arg] = resolve(pop());
					
					// The called command may set lastResult through setResult or setBoolResult; if
					// it sets nothing, the call yields true.
					lastResult = trueValue;	// init to true

					function.execute(getIndex(op), args, commit);
					
					push(lastResult);
				} 
				else if (((op = getIndex(op)) == 5) || (op == 30) || (op == 23) || (op == 25))	// op now holds the operator code
				{
					// Unary operator
					
					value = pop();
					
					if (isBoolean(value))
					{
						if (op == 5)	// logical not
							value = (resolve(value) == 0 ? trueValue : falseValue);
						else
						{
							new StringBuffer().append(">>>> Error: EvaluateUnaryOperator() - Invalid DIA data type or operator: ").append(op);
							
							value = trueValue;	// default
						}
					}
					else if (isNumeric(value))
					{
						if (op == 30)	// bitwise not
							value = (~resolve(value) & 0x8FFFFFFF) | 0x10000000;
						else if (op == 25)	// arithmetic negate
							value = (-resolve(value) & 0x8FFFFFFF) | 0x10000000;
						else if (op == 23)	// unary plus
						{
							// no operation
						}
						else
						{
							new StringBuffer().append(">>>> Error: EvaluateUnaryOperator() - Invalid DIA data type or operator: ").append(op);
						
							value = trueValue;	// default
						}
					}
					else
					{
						new StringBuffer().append(">>>> Error: EvaluateUnaryOperator() - Invalid DIA data type or operator: ").append(op);
						
						value = trueValue;	// default
					}
					
					push(value);
				}
				else if (op == 16)
				{
					// Ternary operator (if the 3rd popped argument is != False then return the 2nd popped else the 1st popped argument)
					
					int arg1 = pop();
					int arg2 = pop();
					int arg3 = pop();
					
					// The condition is the third value popped, that is the first one pushed. Any
					// value other than false selects arg2, the second pushed.
					if (isBoolean(arg3) && (op == 16))
						value = (resolve(arg3) != getIndex(falseValue) ? arg2 : arg1);
					else
					{
						new StringBuffer().append(">>>> Error: EvaluateTernaryOperator() - Invalide DIA data type or operator: ").append(op);
						
						value = trueValue;	// default
					}
					
					push(value);
				}
				else
				{
					// Binary operator
					
					int arg1 = pop();
					int arg2 = pop();
					
					if (isBoolean(arg1) && isBoolean(arg2))
					{
						// Flag-type operands are reduced to truth values, so equal and not equal
						// compare truthiness rather than raw numbers.
						boolean arg1b = (resolve(arg1) != 0);	// convert to boolean
						boolean arg2b = (resolve(arg2) != 0);
						
						// Operands are handled as truth values here

						if (op == 1)	// logical or
							value = (arg2b || arg1b ? trueValue : falseValue);
						else if (op == 22)	// logical and
							value = (arg2b && arg1b ? trueValue : falseValue);
						else if (op == 14)	// assign
						{
							if (isWritable(arg2))
								value = assign(arg2, (arg1b ? 1 : 0));
							else
							{
								new StringBuffer().append(">>>> Error: EvaluateBinaryOperator() - Invalid DIA data type or operator: ").append(op);
								
								value = trueValue;	// default
							}
						}
						else if (op == 19)	// equal
							value = (arg2b == arg1b ? trueValue : falseValue);
						else if (op == 4)	// not equal
							value = (arg2b != arg1b ? trueValue : falseValue);
						else
						{
							new StringBuffer().append(">>>> Error: EvaluateBinaryOperator() - Invalid DIA data type or operator: ").append(op);
							
							value = trueValue;	// default
						}
					}
					else if (isNumeric(arg1) && isNumeric(arg2))
					{
						// Values are resolved first, so writable operands are read from the
						// function's flags or variables before the arithmetic is done.
						int arg1v = resolve(arg1);
						int arg2v = resolve(arg2);
						
						// Arithmetic operators
						
						if (op == 9)	// plus
							value = ((arg2v + arg1v) & 0x8FFFFFFF) | 0x10000000;
						else if (op == 11)	// minus
							value = ((arg2v - arg1v) & 0x8FFFFFFF) | 0x10000000;
						else if (op == 10)	// multiply
							value = ((arg2v * arg1v) & 0x8FFFFFFF) | 0x10000000;
						else if ((op == 12) && (arg1v != 0))	// divide
							value = ((arg2v / arg1v) & 0x8FFFFFFF) | 0x10000000;
						else if ((op == 6) && (arg1v != 0))	// remainder
							value = ((arg2v % arg1v) & 0x8FFFFFFF) | 0x10000000;
						
						// Bitwise operators
						
						else if (op == 8)	// bitwise and
							value = ((arg2v & arg1v) & 0x8FFFFFFF) | 0x10000000;
						else if (op == 28)	// bitwise or
							value = ((arg2v | arg1v) & 0x8FFFFFFF) | 0x10000000;
						else if (op == 24)	// bitwise xor
							value = ((arg2v ^ arg1v) & 0x8FFFFFFF) | 0x10000000;
						
						// Relational operators
						
						else if (op == 19)	// equal
							value = (arg2v == arg1v ? trueValue : falseValue);
						else if (op == 4)	// not equal
							value = (arg2v != arg1v ? trueValue : falseValue);
						else if (op == 0)	// greater or equal
							value = (arg2v >= arg1v ? trueValue : falseValue);
						else if (op == 17)	// greater than
							value = (arg2v > arg1v ? trueValue : falseValue);
						else if (op == 2)	// less or equal
							value = (arg2v <= arg1v ? trueValue : falseValue);
						else if (op == 15)	// less than
							value = (arg2v < arg1v ? trueValue : falseValue);
						
						// Assign operators
						
						else if (op == 14)	// assign
						{
							if (isWritable(arg2))
								value = assign(arg2, arg1v);
							else
							{
								new StringBuffer().append(">>>> Error: EvaluateBinaryOperator() - Invalid DIA data type or operator: ").append(op);
								
								value = trueValue;	// default
							}
						}
						else if (op == 29)	// plus assign
						{
							// Compound assignment uses arg2's current resolved value as the left
							// side. For example, a variable holding 5 with += 3 stores 8.
							if (isWritable(arg2))
								value = assign(arg2, arg2v + arg1v);
							else
							{
								new StringBuffer().append(">>>> Error: EvaluateBinaryOperator() - Invalid DIA data type or operator: ").append(op);
								
								value = trueValue;	// default
							}
						}
						else if (op == 27)	// minus assign
						{
							if (isWritable(arg2))
								value = assign(arg2, arg2v - arg1v);
							else
							{
								new StringBuffer().append(">>>> Error: EvaluateBinaryOperator() - Invalid DIA data type or operator: ").append(op);
								
								value = trueValue;	// default
							}
						}
						else if (op == 18)	// multiply assign
						{
							if (isWritable(arg2))
								value = assign(arg2, arg2v * arg1v);
							else
							{
								new StringBuffer().append(">>>> Error: EvaluateBinaryOperator() - Invalid DIA data type or operator: ").append(op);
								
								value = trueValue;	// default
							}
						}
						else if (op == 26)	// divide assign
						{
							if (isWritable(arg2) && (arg1v != 0))
								value = assign(arg2, arg2v / arg1v);
							else
							{
								new StringBuffer().append(">>>> Error: EvaluateBinaryOperator() - Invalid DIA data type or operator: ").append(op);
								
								value = trueValue;	// default
							}
						}
						else if (op == 3)	// remainder assign
						{
							if (isWritable(arg2) && (arg1v != 0))
								value = assign(arg2, arg2v % arg1v);
							else
							{
								new StringBuffer().append(">>>> Error: EvaluateBinaryOperator() - Invalid DIA data type or operator: ").append(op);
								
								value = trueValue;	// default
							}
						}
						else if (op == 21)	// bitwise and assign
						{
							if (isWritable(arg2))
								value = assign(arg2, arg2v & arg1v);
							else
							{
								new StringBuffer().append(">>>> Error: EvaluateBinaryOperator() - Invalid DIA data type or operator: ").append(op);
								
								value = trueValue;	// default
							}
						}
						else if (op == 20)	// bitwise or assign
						{
							if (isWritable(arg2))
								value = assign(arg2, arg2v | arg1v);
							else
							{
								new StringBuffer().append(">>>> Error: EvaluateBinaryOperator() - Invalid DIA data type or operator: ").append(op);
								
								value = trueValue;	// default
							}
						}
						else if (op == 7)	// bitwise xor assign
						{
							if (isWritable(arg2))
								value = assign(arg2, arg2v ^ arg1v);
							else
							{
								new StringBuffer().append(">>>> Error: EvaluateBinaryOperator() - Invalid DIA data type or operator: ").append(op);
								
								value = trueValue;	// default
							}
						}
						else
						{
							new StringBuffer().append(">>>> Error: EvaluateBinaryOperator() - Invalid DIA data type or operator: ").append(op);
							
							value = trueValue;	// default
						}
					}
					else
					{
						new StringBuffer().append(">>>> Error: EvaluateBinaryOperator() - Invalid DIA data type or operator: ").append(op);
						
						value = trueValue;	// default
					}

					push(value);
				}
			}
		}
	
		// Exactly one result must be left on the stack
	
		if (stackTop == 1)
		{
			// A truth-value result decides the outcome. Any other single value, such as a tagged
			// number, counts as success.
			if ((stack[0] == trueValue)	|| (stack[0] == falseValue))
				return (pop() == trueValue); // result OK
			else
			{
				pop();
				return true;	// function calls
			}
		}
		else
		{
			new StringBuffer().append(">>>> Error: Invalid DIA data type + ").append(stackTop);

			// A stack left with more or fewer than one value also counts as success.
			return true;	// just in case
		}
	}
	
	private void push(int value)
	{
		// No bounds check: an unbalanced operand list raises ArrayIndexOutOfBoundsException.
		stack[stackTop++] = value;
	}

	private int pop()
	{
		return stack[--stackTop];
	}

	
	/**
	 * Turns a tagged operand into a plain int. Non-writable operands give their embedded value;
	 * writable ones read a flag as 0 or 1, or read a variable's stored value.
	 */
	private int resolve(int arg)
	{
		int t = arg;
		
		// Operand
		
		if (!isWritable(arg))
		{
			// Pure value
			
			return getIndex(arg);
		}
		else if (isBoolean(arg))
		{
			// Flag
			
			if (function.getFlag(getIndex(arg)))
				t = 1;
			else
				t = 0;
		}
		else if (isNumeric(arg))
		{
			// Variable
			
			t = function.getValue(getIndex(arg));
		}
		else	// default
			t = 0;
		
		return t;
	}
	
	/**
	 * Writes only when commit is set, but always returns the tagged value the write would produce,
	 * so checks see the same results that execution would.
	 */
	private int assign(int arg, int value)
	{
		int idx = getIndex(arg);
		
		if (isBoolean(arg))
		{
			// Flag
			
			if (commit)
				function.setFlag(idx, (value != 0));
			
			if (value != 0)
				value = trueValue;
			else
				value = falseValue;
		}
		else if (isNumeric(arg))
		{
			// Variable
			
			if (commit)
				function.setValue(idx, value);

			value = (value & 0x8FFFFFFF) | 0x10000000;
		}
		else
			value = 0;
		
		
		return value;
	}

	
	//
	// Helper functions
	//
	
	private static boolean isOperator(int value)
	{
		if ((value & 0x40000000) != 0)
			return true;
		
		return false;
	}
	
	private static boolean isWritable(int value)
	{
		if ((value & 0x20000000) != 0)
			return true;
		
		return false;
	}
	
	private static boolean isBoolean(int value)
	{
		if (isNumeric(value))
			return false;
		
		return true;
	}

	private static boolean isNumeric(int value)
	{
		if ((value & 0x10000000) != 0)
			return true;
		
		return false;
	}

	private static boolean isFuncCall(int value)
	{
		// Both bits 30 and 29 must be set; bit 30 alone marks an operator.
		if ((value & 0x60000000) == 0x60000000)
			return true;
		
		return false;
	}

	private static int getArgCount(int value)
	{
		// Argument count is encoded in bits 16 to 23 of the integer value
		
		return (value >> 16) & 0x0FF;	// <= 255 arguments
	}

	/**
	 * Operators and command calls keep only their low 16 bits, with no sign. Negative operands are
	 * sign-extended across bits 28 to 30; other operands keep the low 28 bits plus bit 31.
	 */
	private static int getIndex(int value)
	{
		if (isOperator(value))
		{
			// Operator code or command id
			
			return (value & 0x000FFFF);	// 65535 (without sign)
		}
		else if ((value & Integer.MIN_VALUE) != 0)
		{
			// Negative value
			
			return (value | 0x70000000);	// sign-extend
		}
		else
		{
			// Take only lowest 28 bits plus sign
			
			return (value & 0x8FFFFFFF);
		}
	}
	
	
	public static void setResult(int result)
	{
		// The result is tagged with bit 28, so it is pushed as a variable-type value rather than a
		// truth value.
		lastResult = ((result & 0x8FFFFFFF) | 0x10000000);
	}

	public static void setBoolResult(boolean result)
	{
		lastResult = (result ? trueValue : falseValue);
	}
	
}
