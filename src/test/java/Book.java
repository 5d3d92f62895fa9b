/*
 * Builds a data file in the layout that DiaFunction.load reads and opens it with
 * BinaryReader.open, for the tests.
 */

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;


final class Book
{

	// Operands of DiaExpression
	
	static final int TRUE = 1;
	static final int FALSE = 0;
	
	static int number(int value)
	{
		// The top four bits tag the operand: 1 number, 2 flag, 3 variable, 4 operator, 6 call.
		// number keeps the sign bit and clears bits 28 to 30, so -5 becomes 0x9FFFFFFB.
		return (value & 0x8FFFFFFF) | 0x10000000;
	}
	
	static int flag(int index)
	{
		return 0x20000000 | index;
	}
	
	static int variable(int index)
	{
		return 0x30000000 | index;
	}
	
	static int operator(int code)
	{
		return 0x40000000 | code;
	}
	
	static int call(int id, int argCount)
	{
		// The argument count goes from bit 16 up and the id in the low 16 bits: call(30, 2) is
		// 0x6002001E.
		return 0x60000000 | (argCount << 16) | id;
	}
	
	
	private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private DataOutputStream out = new DataOutputStream(bytes);
	
	
	
	
	Book(int ruleCount) throws IOException
	{
		// Layout: the rule count as a short, then the rules, then the start rule and the entries,
		// all big-endian as BinaryReader reads them.
		out.writeShort(ruleCount);
	}
	
	// A rule; branch j leads to rule branchIds[j] when conditions[j] hold
	
	Book rule(int id, boolean finished, boolean passThrough, int[][] expressions, int[] branchIds, int[][][] conditions) throws IOException
	{
		// Per rule: the id as a short, then finished and passThrough bytes, the expressions, a
		// branch count byte, and each branch's rule index and conditions. Counts are written as
		// one byte, so more than 255 wrap.
		out.writeShort(id);
		out.writeByte(finished ? 1 : 0);
		out.writeByte(passThrough ? 1 : 0);
		expressions(expressions);
		out.writeByte(branchIds.length);
		
		for (int j = 0; j < branchIds.length; j++)
		{
			out.writeShort(branchIds[j]);
			expressions(conditions[j]);
		}
		
		return this;
	}
	
	private void expressions(int[][] expressions) throws IOException
	{
		out.writeByte(expressions.length);
		
		for (int i = 0; i < expressions.length; i++)
		{
			// Each expression is a token count short, then its tokens as ints.
			out.writeShort(expressions[i].length);
			
			for (int j = 0; j < expressions[i].length; j++)
				out.writeInt(expressions[i][j]);
		}
	}
	
	// The start rule index, then the entries as pairs of entry point and rule index
	
	void open(int startRule, int[] entries) throws IOException
	{
		out.writeShort(startRule);
		// entries holds pairs, so its length must be even. An odd length throws in the loop below.
		out.writeByte(entries.length / 2);
		
		for (int i = 0; i < entries.length; i += 2)
		{
			out.writeInt(entries[i]);
			out.writeShort(entries[i + 1]);
		}
		
		// The temp file is deleted when the JVM exits. BinaryReader keeps the bytes in memory
		// after open.
		File file = File.createTempFile("book", ".dat");
		file.deleteOnExit();
		FileOutputStream stream = new FileOutputStream(file);
		stream.write(bytes.toByteArray());
		stream.close();
		BinaryReader.open(file.getPath());
	}
	
}
