/*
 * Tests DialogScript on small books that Book writes to a temporary file and opens through
 * BinaryReader; load(0) reads each book from the start of that file. The tests cover how jump and
 * next walk pass-through, branching and finished rules, books with no rules or no matching entry,
 * a dry run with execute against a real run, commands that write BinaryReader's static state, and
 * listing and choosing a rule's children.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.Test;


public class DialogScriptTest
{

	/**
	 * NONE is a rule with no expressions or, as a branch's conditions, a branch with nothing to
	 * check; such a branch is taken when reached.
	 */
	private static final int[][] NONE = new int[0][];
	private static final int[] NO_BRANCHES = new int[0];
	private static final int[][][] NO_CONDITIONS = new int[0][][];
	
	
	private static DialogScript load()
	{
		DialogScript script = new DialogScript();
		script.load(0);
		return script;
	}
	
	@Test
	public void jumpRunsPassThroughStepsAndNextFollowsTheFirstBranchThatHolds() throws IOException
	{
		// Rule indexes run from 0 in the order written; open(0, {0, 1}) makes rule 10 the start
		// rule and maps entry point 0 to rule 11.
		new Book(6)
			.rule(10, false, false, new int[][] {{Book.variable(1), Book.number(3), Book.operator(14)}}, NO_BRANCHES, NO_CONDITIONS)
			.rule(11, false, true, new int[][] {{Book.variable(2), Book.number(4), Book.operator(29)}}, new int[] {2}, new int[][][] {NONE})
			.rule(12, false, false, NONE, new int[] {3, 4}, new int[][][] {{{Book.variable(1), Book.number(5), Book.operator(17)}}, NONE})
			.rule(13, true, false, NONE, NO_BRANCHES, NO_CONDITIONS)
			.rule(14, false, true, NONE, new int[] {5}, new int[][][] {NONE})
			.rule(15, true, false, NONE, NO_BRANCHES, NO_CONDITIONS)
			.open(0, new int[] {0, 1});
		DialogScript script = load();
		
		// After jump, both rule 10's and rule 11's expressions have run, and the cursor stays on
		// 11 even though it is pass-through.
		script.jump(0, true);
		assertEquals(3, script.getValue(1));
		assertEquals(4, script.getValue(2));
		assertEquals(11, script.getCurrentId());
		
		assertTrue(script.next());
		assertEquals(12, script.getCurrentId());
		
		// Rule 12's first branch fails with variable 1 at 3, so its second branch leads to
		// pass-through rule 14, which hands on to finished rule 15; rule 13 is never reached.
		assertTrue(script.next());
		assertEquals(15, script.getCurrentId());
		assertFalse(script.getRule(2).branchFlags[0]);
		assertEquals(1, script.getRule(2).branchIndex);
		
		assertFalse(script.next());
		assertEquals(15, script.getCurrentId());
	}
	
	@Test
	public void bookWithoutRulesOrMatchingEntriesEndsAtOnce() throws IOException
	{
		// Start rule -1 and an entry pointing at rule 0 of an empty book: jump leaves no current
		// rule, id -1.
		new Book(0).open(-1, new int[] {5, 0});
		DialogScript script = load();
		
		script.jump(5, true);
		assertEquals(-1, script.getCurrentId());
		assertFalse(script.next());
		
		// Entry point 9 has no entry, and the second book has no entries at all; both end at once.
		script.jump(9, true);
		assertFalse(script.next());
		
		new Book(0).open(-1, new int[0]);
		script = load();
		script.jump(5, true);
		assertFalse(script.next());
	}
	
	@Test
	public void expressionsAreOnlyWrittenWhenExecuted() throws IOException
	{
		new Book(1)
			.rule(1, false, false, new int[][] {
				{Book.variable(1), Book.number(2), Book.number(3), Book.number(4), Book.operator(10), Book.operator(9), Book.operator(14)},
				{Book.variable(2), Book.number(10), Book.operator(14)},
				{Book.variable(2), Book.number(4), Book.operator(27)},
				{Book.variable(5), Book.number(3), Book.number(5), Book.operator(11), Book.operator(14)},
				{Book.flag(1), Book.variable(1), Book.number(10), Book.operator(17), Book.operator(14)},
				{Book.flag(2), Book.flag(1), Book.variable(2), Book.number(7), Book.operator(19), Book.operator(5), Book.operator(22), Book.operator(14)},
				{Book.variable(3), Book.flag(1), Book.number(7), Book.number(8), Book.operator(16), Book.operator(14)},
				{Book.variable(6), Book.number(9), Book.operator(14)},
				{Book.variable(6), Book.variable(7), Book.operator(26)},
				{Book.number(1), Book.variable(7), Book.operator(12)},
				{Book.number(42), Book.call(28, 1)},
				{Book.variable(4), Book.call(27, 0), Book.operator(14)}}, NO_BRANCHES, NO_CONDITIONS)
			.open(-1, new int[] {0, 0});
		DialogScript script = load();
		
		// execute only checks the expressions, so no variable or flag changes before the rule is
		// entered.
		script.getRule(0).execute();
		assertEquals(0, script.getValue(1));
		assertEquals(0, script.getValue(2));
		assertFalse(script.getFlag(1));
		
		script.jump(0, true);
		assertTrue(script.next());
		// Expressions write in turn: variable 2 is set to 10 and then rewritten to 6 by the next
		// expression, and variable 4 reads back 42, the number passed to command 28 just before.
		assertEquals(14, script.getValue(1));
		assertEquals(6, script.getValue(2));
		assertEquals(-2, script.getValue(5));
		assertTrue(script.getFlag(1));
		assertTrue(script.getFlag(2));
		assertEquals(7, script.getValue(3));
		assertEquals(42, script.getValue(4));
		assertEquals(9, script.getValue(6));
	}
	
	@Test
	public void commandsChangeTheGameState() throws IOException
	{
		new Book(2)
			.rule(1, false, true, new int[][] {
				{Book.number(95), Book.call(21, 1)},
				{Book.number(10), Book.call(20, 1)},
				{Book.number(7), Book.number(5), Book.call(30, 2)},
				{Book.number(8), Book.number(1), Book.call(30, 2)},
				{Book.number(7), Book.number(9), Book.call(11, 2)},
				{Book.number(2), Book.number(5), Book.call(22, 2)},
				{Book.number(2), Book.number(3), Book.call(14, 2)},
				{Book.variable(1), Book.number(2), Book.call(26, 1), Book.operator(14)},
				{Book.number(3), Book.call(10, 1)},
				{Book.number(4), Book.call(13, 1)},
				{Book.call(18, 0)},
				{Book.number(5), Book.call(8, 1)},
				{Book.number(5), Book.call(31, 1)}}, new int[] {1}, new int[][][] {NONE})
			.rule(2, false, false, new int[][] {{Book.number(-5), Book.call(21, 1)}}, NO_BRANCHES, NO_CONDITIONS)
			.open(-1, new int[] {0, 0});
		DialogScript script = load();
		
		script.getRule(0).execute();
		assertEquals(0, BinaryReader.levels[0]);
		assertEquals(0, BinaryReader.currentPhase);
		
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			script.jump(0, true);
		}
		finally
		{
			System.setOut(out);
		}
		// Slots are handed out in order of first use, so id 7 takes slot 0 and id 8 slot 1; the
		// second write to id 7 reuses slot 0 and leaves 9 there.
		assertEquals(100, BinaryReader.levels[0]);
		assertEquals(1, BinaryReader.findSlot(8));
		assertEquals(9, BinaryReader.slotValues[BinaryReader.findSlot(7)]);
		assertEquals(8, BinaryReader.tables[2]);
		assertEquals(8, script.getValue(1));
		assertEquals(3, BinaryReader.currentPhase);
		assertEquals(4, BinaryReader.currentMap);
		assertTrue(BinaryReader.done);
		// The captured output is one play and one stop, both for sound 5.
		assertEquals("sound 5\nstop sound 5", printed.toString().trim());
		
		// Rule 1 is pass-through, so next moves on to rule 2, whose command leaves levels[0] at 0.
		assertTrue(script.next());
		assertEquals(0, BinaryReader.levels[0]);
	}
	
	@Test
	public void optionsListTheChildrenAndSelectChildEntersOne() throws IOException
	{
		new Book(3)
			.rule(20, false, false, new int[][] {{Book.number(7), Book.call(3, 1)}}, new int[] {1, 2}, new int[][][] {NONE, NONE})
			.rule(21, false, false, new int[][] {
				{Book.number(1), Book.number(11), Book.call(24, 2)},
				{Book.number(5), Book.number(99), Book.call(34, 2)}}, NO_BRANCHES, NO_CONDITIONS)
			.rule(22, false, false, new int[][] {
				{Book.number(2), Book.call(24, 1)},
				{Book.variable(1), Book.number(5), Book.operator(17)}}, NO_BRANCHES, NO_CONDITIONS)
			.open(-1, new int[] {0, 0});
		DialogScript script = load();
		
		script.jump(0, true);
		assertTrue(script.next());
		assertEquals(2, script.getCount());
		// The 1, 11 and 2 are the numbers rules 21 and 22 pass to command 24, in child order;
		// collectValues keeps one per child.
		assertArrayEquals(new int[] {1, 11, 2}, script.collectAllValues(script.getCurrentId()));
		assertArrayEquals(new int[] {1, 2}, script.collectValues(24, script.getCurrentId()));
		assertArrayEquals(new boolean[] {true, false}, script.getFlags());
		// Selection reads 7, the number rule 20 passes to command 3.
		assertEquals(7, script.getSelection());
		
		// Indexes outside 0..count-1 are refused and leave the cursor on rule 20.
		assertFalse(script.selectChild(2));
		assertFalse(script.selectChild(-1));
		assertEquals(20, script.getCurrentId());
		
		assertTrue(script.selectChild(0));
		assertEquals(21, script.getCurrentId());
		// After entering rule 21, result 0 holds the 5 it passed to command 34 and result 1 stays
		// -1.
		assertEquals(5, script.getResult(0));
		assertEquals(-1, script.getResult(1));
		assertEquals(11, script.getCacheValue(24, 1));
	}
	
}
