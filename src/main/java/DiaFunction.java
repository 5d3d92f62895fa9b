/*
 * Represents a DIA library.
 * It contains a book of rules, entry points, flags and variables.
 */


public class DiaFunction
{

	// Book of Rules
	
	private ScriptStep[] rules;
	protected ScriptStep current;
	
	private ScriptStep startRule;	// rule entered or exited when jumping to an entry point
	
	
	// Entry points to this library
	
	private ScriptCursor[] entries;
	private ScriptCursor currentEntry;
	
	private int pendingIndex;

	
	// Flags and variables
	
	private boolean[] flags;
	private int[] values;
	
	
	// enabled state of function
	private boolean enabled = true;

	
	
	
	/**
	 * Space for 256 flags and 256 variables.
	 */
	DiaFunction()
	{
		flags = new boolean[256];
		values = new int[256];
	}
	
	void reset()
	{
		rules = null;
		entries = null;

		current = null;
		currentEntry = null;
		// -1 means no jump is pending. jump() and next() test this field for it.
		pendingIndex = -1;
	}

	/**
	 * Reads rules, the start rule index, then the entries, in that order, from the given file
	 * offset; the read order must match the file layout.
	 */
	final void load(int fileOffset)
	{
		// Reset current subscription and rules
		
		reset();
		
		BinaryReader.seek(fileOffset);
		
		
		// Rules
		
		
		int count = (short)BinaryReader.readShort();
		
		if (count <= 0)
			rules = null;	// no rules
		else
		{
			rules = new ScriptStep[count];
			
			// Create rules

			for (int i = 0; i < count; i++)
				rules[i] = new ScriptStep(this);
			
			// Load rules

			for (int i = 0; i < count; i++)
			{
				rules[i].id = (short)BinaryReader.readShort();
				
				rules[i].finished = (BinaryReader.readUnsignedByte() != 0);	// not readByte() !
				rules[i].passThrough = (BinaryReader.readUnsignedByte() != 0);	// not readByte() !

				rules[i].expressions = DiaExpression.readExpressions(rules[i].function);

				
				// Branches
				
				int branchCount = BinaryReader.readUnsignedByte();
				
				// Rules with no branches keep branchIds and branchConditions unset.
				if (branchCount > 0)
				{
					rules[i].branchIndex = 0;	// default
					rules[i].branchIds = new int[branchCount];

					rules[i].branchConditions = new DiaExpression[branchCount][];
					rules[i].branchFlags = new boolean[branchCount];
					
					// Load branch expression rule indexes

					for (int j = 0; j < branchCount; j++)
					{
						rules[i].branchIds[j] = (short)BinaryReader.readShort();
						rules[i].branchConditions[j] = DiaExpression.readExpressions(rules[i].function);
					}
				}
			}
		}
		
		
		// Start rule
		
		short startIndex = (short)BinaryReader.readShort();
		
		// An index that is out of range, including a negative one, gives no start rule.
		startRule = getRule(startIndex);
		
		
		// Entries
		
		count = BinaryReader.readUnsignedByte();
		
		if (count <= 0)
			entries = null;				// no entries
		else
		{
			entries = new ScriptCursor[count];
			
			// Load entries

			for (int i = 0; i < count; i++)
			{
				entries[i] = new ScriptCursor();
				entries[i].point = BinaryReader.readInt();
				entries[i].ruleIndex = (short)BinaryReader.readShort();
				entries[i].parent = this;
			}
		}
	}

	
	final void setFlag(int index, boolean state)
	{
		flags[index] = state;
	}
	
	final boolean getFlag(int index)
	{
		return flags[index];
	}
	
	final void setValue(int index, int value)
	{
		values[index] = value;
	}

	final int getValue(int index)
	{
		return values[index];
	}

	
	// Access to current rule
	
	final int getCurrentId()
	{
		if (current == null)
			return -1;
		
		return current.id;
	}

	final void setCurrent(ScriptStep rule)
	{
		current = rule;
	}

	final ScriptStep getCurrent()
	{
		return current;
	}

	
	//
	// Related to DIA library
	//
	

	// Specifies an entry point to the book
	
	void jump(int point, boolean enter)
	{
		// Enter or exit the start rule, if no jump is pending
		
		if ((startRule != null) && (pendingIndex < 0))
		{
			if (enter)
				startRule.enter();
			else
				startRule.exit();
		}
		
		// Search corresponding entry, if there is any
		
		currentEntry = null;	// default
		
		for (int i = 0; (entries != null) && (i < entries.length); i++)
		{
			if (point == entries[i].point)
			{
				currentEntry = entries[i];
				break;
			}
		}
		
		
		// Jump to cursor and run its pass through steps
		
		current = null;	// default
		
		ScriptStep step = (currentEntry == null) ? null : currentEntry.getCurrent();
		
		while ((step != null) && step.passThrough)
		{
			current = step;
			current.run();	// fire
			
			// Pass-through steps chain on through branch 0 until a stopping step or the end is
			// reached; current is left at the last pass-through step run.
			step = current.nextStep(0);
		}
		
		pendingIndex = -1;	// No pending point
	}
	
	
	// Next pointer subscription
	
	final boolean next()
	{
		// Mark current node visited, if such node exists
		
		if (current != null)
			current.visited = true;
		
		// Find target node by testing the currently active subscription
		
		ScriptCursor cursor = currentEntry;
		
		if (cursor == null)
			return false;
		
		while (true)
		{
			if (current == null)
			{
				current = cursor.getCurrent();
				
				if (current == null)
					return false;
			}
			else
			{
				if (current.finished)	// has the cursor reached finish point?
					return false;
				
				ScriptStep step = current.nextStep(0);
				
				if (step == null)
				{
					if (pendingIndex < 0)
						return false;
					else
						jump(pendingIndex, true);
				}
				else
					current = step;
			}

			current.run();	// fire
			
			if (!current.passThrough)	// Passing point?
				break;
		}
		
		return true;
	}

	
	// Returns the rule at the given index or null
	
	final ScriptStep getRule(int index)
	{
		if ((rules == null) || (index < 0) || (index >= rules.length))
			return null;
		
		return rules[index];
	}
 
	

	// DIA commands
	
	public final void execute(int id, int[] args, boolean commit)
	{
		// Check if function is enabled
		
		if (!enabled)
			return;
		else
			executeFunction(id, args, commit);
	}

	// Internal ID redirection for derived functions
	
	void executeFunction(int id, int[] args, boolean commit)
	{
		new StringBuffer().append(">>>> Error: ExecuteFunction() - Missing Function Definition for ID: ").append(id);
	}
	
}
