/*
 * One rule of a DIA book: its expressions and the branches that lead on to other rules.
 */


final class ScriptStep
{

	DiaFunction function;	// book the rule belongs to
	
	int id;
	boolean finished;		// finish point: the cursor stops here
	boolean passThrough;	// fired and left at once
	boolean visited;
	
	DiaExpression[] expressions;
	
	
	// Branches
	
	int branchIndex;			// branch taken last
	int[] branchIds;			// rule index each branch leads to
	DiaExpression[][] branchConditions;
	boolean[] branchFlags;		// outcome of each branch checked last
	
	
	// Dialog
	
	boolean valid;		// fired and not exited
	int count;			// number of branches
	boolean result;		// outcome of the last dry run
	
	
	
	
	ScriptStep(DiaFunction function)
	{
		this.function = function;
	}
	
	// Fires the rule
	
	final void run()
	{
		DiaExpression.executeAll(expressions);
		
		// count is the number of branches, 0 when the rule has none.
		count = (branchIds == null ? 0 : branchIds.length);
		valid = true;
	}
	
	final void enter()
	{
		run();
	}
	
	final void exit()
	{
		valid = false;
	}
	
	// Dry run: assignments are not committed, only the cached arguments change
	
	final void execute()
	{
		result = DiaExpression.checkAll(expressions);
	}
	
	final ScriptStep child(int index)
	{
		// Branch ids are rule indexes in the book, not rule ids.
		return function.getRule(branchIds[index]);
	}
	
	// Returns the rule of the first branch from the given index on whose conditions all hold, or null
	
	final ScriptStep nextStep(int from)
	{
		if (branchIds == null)
			return null;	// no branches
		
		// Only branches from `from` up to the first that holds are checked, so the other flags
		// keep their earlier values. A later branch whose conditions also hold is never taken.
		for (int i = from; i < branchIds.length; i++)
		{
			branchFlags[i] = DiaExpression.checkAll(branchConditions[i]);
			
			if (branchFlags[i])
			{
				// branchIndex changes only when a branch is taken.
				branchIndex = i;
				return child(i);
			}
		}
		
		return null;
	}
	
}
